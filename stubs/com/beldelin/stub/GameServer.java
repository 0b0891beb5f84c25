/*
 * Keeps orders and push reports in memory, in public fields that tests read and seed. Order ids
 * count up from order1. /verify accepts only a known, unpaid order whose ext goodsId equals the
 * purchase's productId, and answers 1, 2 or 3 otherwise.
 */
package com.beldelin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in of the platform's game server, on 127.0.0.1: orders, purchase verification and push
 * receipts. Calls are form posts to /order, /verify and /push/report; answers are
 * {"code":..,"msg":..,"data":{..}}. Alone: java -cp CLASSPATH com.beldelin.stub.GameServer PORT
 */
public class GameServer implements HttpHandler {

    public final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

    private final AtomicInteger lastOrder = new AtomicInteger();
    private final HttpServer server;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("beldelin.server: " + new GameServer(Integer.parseInt(args[0])).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
        }
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), params).toString();
        } catch (JSONException e) {
            answer = "{\"code\":400,\"msg\":" + JSONObject.quote(e.getMessage()) + ",\"data\":{}}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String call, Map<String, String> params) throws JSONException {
        JSONObject data = new JSONObject();
        if (call.equals("/order")) {
            String orderId = "order" + lastOrder.incrementAndGet();
            orders.put(orderId, new JSONObject().put("channel", params.get("channel")).put("pid", params.get("pid"))
                    .put("ext", new JSONObject(params.get("ext"))).put("paid", false));
            return reply(0, "ok", data.put("order_id", orderId));
        }
        if (call.equals("/verify")) {
            JSONObject order = orders.get(String.valueOf(params.get("order_id")));
            if (order == null) {
                return reply(1, "unknown order", data);
            }
            if (order.getBoolean("paid")) {
                return reply(2, "order already paid", data);
            }
            String productId = new JSONObject(params.get("purchase")).optString("productId");
            if (!productId.equals(order.getJSONObject("ext").optString("goodsId"))) {
                return reply(3, "product " + productId + " is not the order's", data);
            }
            order.put("paid", true);
            return reply(0, "ok", data.put("order_id", params.get("order_id")));
        }
        if (call.equals("/push/report")) {
            reports.add(params);
            return reply(0, "ok", data);
        }
        return reply(404, "no such call: " + call, data);
    }

    private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }
}
