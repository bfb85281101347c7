/*
 * Stand-in for the maker's web API (interfaces/NetApi): a small working replacement on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 and run by the start command and the tests, which
 * point the app's base URL (system property timetools.api.url, read in NetWorkUtils) at it.
 * It checks "sign" the way NetWorkUtils.getSign makes it, issues tokens that later calls must
 * carry, serves the background pictures and music tracks it ships under stubs/apiserver/data,
 * logs guests in per phoneId, stores feedback and verification codes, and answers the latest
 * version from data/api.properties. Its state lives in memory until stop().
 */
package com.zy.timetools.apiserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer sServer;
    private static File sDataDir;
    private static Properties sConfig;
    private static final Set<String> sTokens = ConcurrentHashMap.newKeySet();
    private static final Map<String, Map<String, Object>> sUsers = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> sFeedback = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> sCodes = new ConcurrentHashMap<>();
    private static final AtomicInteger sNextUserId = new AtomicInteger(10000);

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        sDataDir = new File(System.getProperty("apiserver.data", "stubs/apiserver/data"));
        sConfig = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(sDataDir, "api.properties")), StandardCharsets.UTF_8)) {
            sConfig.load(reader);
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sServer.createContext("/Api/", ApiServer::handle);
        sServer.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        }));
        sServer.start();
        return sServer.getAddress().getPort();
    }

    /** Stops the server and forgets its state (tokens, guests, feedback, codes). */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
        sTokens.clear();
        sUsers.clear();
        sFeedback.clear();
        sCodes.clear();
    }

    /** Stored feedback, each with "question", "contact", "phone_model", "ver", "system_version". */
    public static List<Map<String, String>> getFeedback() {
        synchronized (sFeedback) {
            return new ArrayList<>(sFeedback);
        }
    }

    /** Verification codes issued so far, by phone number. */
    public static Map<String, String> getCodes() {
        return new HashMap<>(sCodes);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/Api/".length());
            if (path.startsWith("files/")) {
                sendFile(exchange, path.substring("files/".length()));
                return;
            }
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/Api/files/";
            Map<String, Object> reply;
            if (!sign(query).equalsIgnoreCase(String.valueOf(query.get("sign")))) {
                reply = fail("签名错误");
            } else if ("ApiToken".equals(path)) {
                reply = token(query);
            } else if (!sTokens.contains(String.valueOf(query.get("token")))) {
                reply = fail("token无效，请重新获取");
            } else {
                switch (path) {
                    case "ApiBg/getList": reply = ok(bgList(base)); break;
                    case "ApiInfo/bgm": reply = ok(bgmList(base)); break;
                    case "ApiLogin": reply = login(query, base); break;
                    case "ApiFeedBack/add": reply = feedback(query); break;
                    case "ApiVerifyCode/get": reply = code(query); break;
                    case "ApiVersion": reply = ok(version()); break;
                    case "ApiBg/getGoogleAdInfoTwo": reply = ok(adInfo()); break;
                    default:
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                        return;
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The same rule as NetWorkUtils.getSign: values in key order, token last, MD5 in hex. */
    static String sign(Map<String, String> query) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(query).entrySet()) {
            if (!"token".equals(entry.getKey()) && !"sign".equals(entry.getKey())) {
                builder.append(entry.getValue());
            }
        }
        String token = query.get("token");
        if (token != null && !token.isEmpty()) builder.append(token);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> token(Map<String, String> query) {
        if (!sConfig.getProperty("app_id").equals(query.get("app_id"))
                || !sConfig.getProperty("app_secret").equals(query.get("app_secret"))) {
            return fail("应用信息错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sTokens.add(token);
        return ok(token);
    }

    private static List<Map<String, Object>> bgList(String base) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] names = new File(sDataDir, "files/bg").list((dir, name) -> name.endsWith(".png"));
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", i + 1);
            item.put("img", base + "bg/" + names[i]);
            item.put("little", base + "bg/" + names[i]);
            list.add(item);
        }
        return list;
    }

    private static Map<String, Object> bgmList(String base) throws IOException {
        List<Map<String, String>> tracks;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(sDataDir, "bgm.json")), StandardCharsets.UTF_8)) {
            tracks = GSON.fromJson(reader, new TypeToken<List<Map<String, String>>>() {}.getType());
        }
        List<String> urls = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Map<String, String> track : tracks) {
            urls.add(base + "bgm/" + track.get("file"));
            names.add(track.get("name"));
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("0", urls);
        list.put("zhcn", names);
        return Collections.singletonMap("list", list);
    }

    private static Map<String, Object> login(Map<String, String> query, String base) {
        String phoneId = query.get("phoneId");
        if (!"1000".equals(query.get("loginType")) || phoneId == null || phoneId.isEmpty()) {
            return fail("不支持的登录方式");
        }
        Map<String, Object> user = sUsers.computeIfAbsent(phoneId, id -> {
            Map<String, Object> created = new LinkedHashMap<>();
            int userId = sNextUserId.incrementAndGet();
            created.put("user_id", userId);
            created.put("username", "游客" + userId);
            created.put("head_img_url", base + "avatar.png");
            return created;
        });
        return ok(user);
    }

    private static Map<String, Object> feedback(Map<String, String> query) {
        String question = query.get("question");
        if (question == null || question.trim().isEmpty()) {
            return fail("请填写您遇到的问题");
        }
        Map<String, String> item = new LinkedHashMap<>();
        for (String key : new String[]{"question", "contact", "phone_model", "ver", "system_version"}) {
            item.put(key, query.get(key));
        }
        sFeedback.add(item);
        Map<String, Object> reply = ok(null);
        reply.put("message", "反馈成功");
        return reply;
    }

    private static Map<String, Object> code(Map<String, String> query) {
        String phone = query.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sCodes.put(phone, code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("phone", phone);
        data.put("code", code);
        return ok(data);
    }

    private static Map<String, Object> version() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version_code", Integer.parseInt(sConfig.getProperty("version_code")));
        data.put("version_name", sConfig.getProperty("version_name"));
        data.put("content", sConfig.getProperty("version_content"));
        data.put("url", sConfig.getProperty("version_url"));
        return data;
    }

    private static Map<String, Object> adInfo() {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : new String[]{"banner_id", "interstitial_id", "reward_id", "native_id"}) {
            String ids = sConfig.getProperty("ad_" + key, "");
            data.put(key, ids.isEmpty() ? Collections.emptyList() : Arrays.asList(ids.split(",")));
        }
        return data;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("is_success", true);
        reply.put("message", "");
        if (data != null) reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("is_success", false);
        reply.put("message", message);
        return reply;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void sendFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(sDataDir, "files"), name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
