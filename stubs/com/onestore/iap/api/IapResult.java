package com.onestore.iap.api;

/**
 * Stand-in of ONE store IAP API v5's result of a failed call: a code and its description.
 */
public class IapResult {

    private final int code;
    private final String description;

    public IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public boolean equalCode(int code) {
        return this.code == code;
    }

    @Override
    public String toString() {
        return "IapResult: " + code + ", " + description;
    }
}
