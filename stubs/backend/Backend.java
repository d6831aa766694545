/*
 * Stand-in for the app's backend: a small HTTP server with in-memory state (users, codes, tokens,
 * live rooms, VR videos and their comments, feedback, uploaded files), seeded from seed.json, where
 * {base} stands for its own address. It answers every call of net.HttpHelper as
 * {"error":0,"msg":..,"data":..}, takes the uploads of the Qiniu stand-in at /upload and serves
 * them under /files/.
 * Run alone: java -cp <classes and gson> backend.Backend [port]; tests call Backend.start(port).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Backend {
    static final int PAGE_SIZE = 6;

    static class User {
        String phone, password, name = "", sex = "", intro = "", avatar = "", hobby = "";
        int education;
    }

    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new HashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> uploadTokens = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    final Map<String, List<Object>> comments = new HashMap<>();
    final List<Object> rooms = new ArrayList<>();
    final List<Object> videos = new ArrayList<>();
    int nextChannel = 2000;

    public static HttpServer start(int port) throws IOException {
        Backend backend = new Backend();
        String seed = new String(Backend.class.getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8);
        JsonObject data = backend.gson.fromJson(seed.replace("{base}", "http://localhost:" + port + "/"), JsonObject.class);
        data.getAsJsonArray("live").forEach(backend.rooms::add);
        data.getAsJsonArray("vr").forEach(backend.videos::add);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("files/")) {
            byte[] file = files.get(path.substring(6));
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (path.equals("upload")) {
            if (!uploadTokens.contains(params.get("token"))) {
                send(exchange, 401, "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = UUID.randomUUID() + ".jpg";
            files.put(name, body);
            send(exchange, 200, gson.toJson(Map.of("key", name, "url", base + "files/" + name)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        Object reply = answer(path, params, sessions.get(params.get("token")));
        send(exchange, reply == null ? 404 : 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    Object answer(String path, Map<String, String> p, User user) {
        String phone = p.get("phone");
        switch (path) {
            case "live/list":
                return ok("", page(rooms, p));
            case "vr/list":
                return ok("", page(videos, p));
            case "vr/comments":
                return ok("", page(comments.getOrDefault(p.get("vrId"), new ArrayList<>()), p));
            case "user/code":
                if (phone == null || !phone.matches("\\d{11}")) return error("手机号格式错误");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                return ok("验证码已发送", Map.of("proving", code));
            case "user/register":
                if (!p.getOrDefault("code", "").equals(codes.get(phone))) return error("验证码错误");
                if (users.containsKey(phone)) return error("该手机号已注册");
                if (p.getOrDefault("password", "").isEmpty()) return error("请输入密码");
                User created = new User();
                created.phone = phone;
                created.password = p.get("password");
                users.put(phone, created);
                codes.remove(phone);
                return login(created);
            case "user/login":
                if (!users.containsKey(phone)) return error("该手机号未注册");
                if (!users.get(phone).password.equals(p.get("password"))) return error("密码错误");
                return login(users.get(phone));
            case "user/login_code":
                if (!p.getOrDefault("code", "").equals(codes.get(phone))) return error("验证码错误");
                if (!users.containsKey(phone)) return error("该手机号未注册");
                codes.remove(phone);
                return login(users.get(phone));
            case "feedback":
                feedback.add(p.get("content"));
                return ok("提交成功", null);
        }
        if (user == null) {
            return path.equals("upload/token") ? Map.of("status", 1, "msg", "请先登录") : error("请先登录");
        }
        switch (path) {
            case "user/info":
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("phone", user.phone);
                info.put("have_pass", !user.password.isEmpty());
                info.put("name", user.name);
                info.put("sex", user.sex.equals("1") ? "男" : user.sex.equals("2") ? "女" : "");
                info.put("intro", user.intro);
                info.put("avatar", user.avatar);
                info.put("hobby", user.hobby);
                info.put("education", user.education);
                info.put("invitation_code", false);
                return ok("", info);
            case "user/update":
                user.name = p.getOrDefault("name", user.name);
                user.avatar = p.getOrDefault("avatar", user.avatar);
                user.sex = p.getOrDefault("sex", user.sex);
                user.hobby = p.getOrDefault("hobby", user.hobby);
                user.intro = p.getOrDefault("intro", user.intro);
                if (p.containsKey("education")) user.education = Integer.parseInt(p.get("education"));
                return ok("修改成功", null);
            case "user/phone":
                if (phone == null || !phone.matches("\\d{11}")) return error("手机号格式错误");
                if (!p.getOrDefault("code", "").equals(codes.get(phone))) return error("验证码错误");
                if (users.containsKey(phone)) return error("该手机号已被绑定");
                codes.remove(phone);
                users.remove(user.phone);
                user.phone = phone;
                users.put(phone, user);
                return ok("绑定成功", null);
            case "upload/token":
                String uploadToken = UUID.randomUUID().toString();
                uploadTokens.add(uploadToken);
                return Map.of("status", 0, "data", Map.of("token", uploadToken));
            case "vr/comment":
                Map<String, Object> comment = new LinkedHashMap<>();
                comment.put("stu_name", user.name.isEmpty() ? user.phone : user.name);
                comment.put("stu_avatar", user.avatar);
                comment.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                comment.put("comment", p.get("comment"));
                comment.put("scort", Float.parseFloat(p.getOrDefault("score", "0")));
                comments.computeIfAbsent(p.get("vrId"), k -> new ArrayList<>()).add(0, comment);
                return ok("评论成功", null);
            case "live/manage":
                if (!"1".equals(p.get("type"))) return error("不支持的操作");
                Map<String, Object> room = new LinkedHashMap<>();
                room.put("channel_id", String.valueOf(nextChannel++));
                room.put("title", p.get("name"));
                room.put("introImageUrl", p.getOrDefault("thumbnail", ""));
                room.put("play_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                rooms.add(0, room);
                return ok("创建成功", Map.of("channel_id", room.get("channel_id")));
        }
        return null;
    }

    Object login(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return ok("登录成功", Map.of("token", token));
    }

    static List<Object> page(List<Object> list, Map<String, String> p) {
        int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * PAGE_SIZE;
        return list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()));
    }

    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", 0);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    static Map<String, Object> error(String msg) {
        return Map.of("error", 1, "msg", msg);
    }

    static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
