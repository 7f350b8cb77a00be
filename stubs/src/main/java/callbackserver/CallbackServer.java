/*
 * Stand-in for the maker's callback server, which can't be had here. It places no call: it holds the
 * accounts and callback line numbers of accounts.txt and a call log in memory, and answers the three
 * form posts the apps make: /call, /mobile_calllog and /icallApi.php. The apps' URLs name the maker's
 * hosts; runs and tests reach this server through the JVM's http.proxyHost/http.proxyPort.
 * Run: java callbackserver.CallbackServer [port], 8899 by default.
 */
package callbackserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class CallbackServer {
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    private final Map<String, String[]> accounts = new HashMap<>(); // uid -> phone, pwd, balance, rate
    private final Map<String, List<Map<String, String>>> calls = new HashMap<>(); // uid -> call log
    private String callbackLines = "";
    private final HttpServer server;

    public CallbackServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                CallbackServer.class.getResourceAsStream("/accounts.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (line.startsWith("#") || f.length < 2) {
                    continue;
                }
                if (f[0].equals("lines")) {
                    callbackLines = f[1];
                } else {
                    accounts.put(f[0], Arrays.copyOfRange(f, 1, 5));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handle("/call", this::call);
        handle("/mobile_calllog", this::callLog);
        handle("/icallApi.php", this::callbackNum);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized Map<String, Object> call(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        if (!md5(uid + SIGN_SALT).equals(p.get("sign"))) {
            return result(-6);
        }
        String[] account = accounts.get(uid);
        if (account == null) {
            return result(-1);
        }
        if (!account[1].equals(p.get("pwd"))) {
            return result(-2);
        }
        String called = p.getOrDefault("called", "");
        if (!called.matches("\\d+")) {
            return result(-3);
        }
        if (Double.parseDouble(account[2]) <= 0) {
            return result(-9);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, String> record = new LinkedHashMap<>();
        record.put("raw_to_number", called);
        record.put("start_time", now);
        record.put("end_time", now);
        record.put("billing_time", "0");
        record.put("field_fee", "0");
        record.put("field_rate", account[3]);
        calls.computeIfAbsent(uid, k -> new ArrayList<>()).add(record);
        return result(0);
    }

    private synchronized Map<String, Object> callLog(Map<String, String> p) {
        String phone = p.get("phone"), uid = p.get("uid"), start = p.get("start"), lines = p.get("lines");
        for (String value : new String[]{phone, uid, start, lines}) {
            if (value == null || value.isEmpty()) {
                return result(-1);
            }
        }
        String[] account = accounts.get(uid);
        if (account == null) {
            return result(-2);
        }
        if (!account[0].equals(phone)) {
            return result(-3);
        }
        if (!start.matches("\\d{1,9}") || !lines.matches("\\d{1,9}")) {
            return result(-4);
        }
        List<Map<String, String>> log = calls.getOrDefault(uid, new ArrayList<>());
        int from = Math.min(Integer.parseInt(start), log.size());
        Map<String, Object> answer = result(0);
        answer.put("data", new ArrayList<>(log.subList(from, Math.min(log.size(), from + Integer.parseInt(lines)))));
        return answer;
    }

    private Map<String, Object> callbackNum(Map<String, String> p) {
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean known = "CALLBACK_NUM".equals(p.get("action"));
        answer.put("code", known ? 1 : 0);
        if (known) {
            answer.put("data", callbackLines);
        }
        return answer;
    }

    private static Map<String, Object> result(int code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", code);
        return answer;
    }

    private void handle(String path, Function<Map<String, String>, Map<String, Object>> action) {
        server.createContext(path, exchange -> {
            byte[] body = new Gson().toJson(action.apply(form(exchange))).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        CallbackServer server = new CallbackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("callback server stand-in on 127.0.0.1:" + server.port());
    }
}
