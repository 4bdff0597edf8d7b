// Stand-in for the game's own account, payment and tracking server, which can't be had here.
// It keeps its state in memory, reads apps, keys, products and real-name settings from
// settings.json beside it (class path resource /gameserver/settings.json), answers every request
// from the request and its state, and prints one line per request. Like any billing stand-in it
// never marks an order paid: only test code does that, through the public orders map.
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {

    private static final String PREFIX = "/api/game/v1/";
    private static final long TOKEN_SECONDS = 7 * 24 * 3600;

    /** Signed names per path for the YHBaseRequest subclasses, copied from their params(). */
    private static final Map<String, String[]> SIGNED_PARAMS = Map.of(
            "account/create", new String[]{"app", "os", "imei", "aid", "mac", "third_open_id", "third_part",
                    "timestamp", "gaid", "oaid", "uuid", "client_os", "client_platform", "track_id"},
            "token/validate", new String[]{"app", "token", "uuid", "timestamp", "client_os", "client_platform", "track_id"},
            "smscode/send", new String[]{"app", "phoneNumber", "uuid", "timestamp", "client_os", "client_platform", "track_id"},
            "account/smsLogin", new String[]{"app", "phoneNumber", "smsCode", "uuid", "timestamp"},
            "account/bindPhone", new String[]{"app", "phoneNumber", "smsCode", "timestamp"},
            "config/realName", new String[]{"app", "timestamp"});

    /** An error reply: HTTP 200 with this code and message. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Account {
        final String id;
        String phone;
        boolean verified;
        boolean adult;
        String lastUuid; // the device that logged in last

        Account(String id) {
            this.id = id;
        }
    }

    /** One login: expire is in epoch seconds. */
    private record Session(Account account, String token, String sid, long expire) {
    }

    public final JsonObject settings;
    public final Map<String, JsonObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<>());

    /** Accounts by "device:uuid|aid|imei", "third:part|openId" or "phone:number". */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final int port;
    private int accountSeq = 100000;
    private int orderSeq = 0;
    private HttpServer server;
    private ExecutorService executor;

    public GameServer(int port) {
        this.port = port;
        try (InputStream in = GameServer.class.getResourceAsStream("/gameserver/settings.json")) {
            if (in == null) {
                throw new IllegalStateException("/gameserver/settings.json is not on the class path");
            }
            settings = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public GameServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        synchronized (this) {
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    throw new Fail(405, "only POST is served");
                }
                JsonObject request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                JsonElement data = answer(path, request, exchange.getRequestHeaders().getFirst("token"));
                reply.addProperty("code", 0);
                reply.addProperty("msg", "ok");
                reply.add("data", data);
            } catch (RuntimeException e) {
                reply.addProperty("code", e instanceof Fail ? ((Fail) e).code : 10000);
                reply.addProperty("msg", e instanceof Fail ? e.getMessage() : "bad request: " + e);
                // Answers that are objects keep that type on errors (an object answer can't be
                // read from null); a failed order carries none.
                reply.add("data", path.endsWith("/order/acc_query") || path.endsWith("/account/bindPhone")
                        || path.endsWith("/order/create") ? null : new JsonObject());
            }
        }
        System.out.println("[game-server] " + path + " " + body.replaceAll("\\s*\\R\\s*", " ") + " -> " + reply);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String path, JsonObject req, String token) {
        String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        switch (name) {
            case "account/create": return createAccount(req);
            case "token/validate": return validateToken(req);
            case "smscode/send": return sendSms(req);
            case "account/smsLogin": return smsLogin(req);
            case "account/bindPhone": return bindPhone(req, token);
            case "config/realName": return checkSigned(name, req).get("real_name").deepCopy();
            case "account/realNameVerify": return realNameVerify(req, token);
            case "payment/payConfig": return payConfig(req);
            case "payment/order/create": return createOrder(req, token);
            case "payment/order/acc_query": return queryOrders(req, token);
            case "payment/order/acc_consume": return consumeOrder(req, token);
            case "payment/verify/client_verify": return verifyOrder(req);
            case "heartbeat/getinterval": return interval(req);
            case "event/track": return trackEvent(req);
            default: throw new Fail(404, "unknown path " + path);
        }
    }

    // ---- accounts ----

    private JsonElement createAccount(JsonObject req) {
        checkSigned("account/create", req);
        String thirdPart = str(req, "third_part");
        String thirdOpenId = str(req, "third_open_id");
        String key = !isEmpty(thirdPart) && !isEmpty(thirdOpenId)
                ? "third:" + thirdPart + "|" + thirdOpenId
                : "device:" + str(req, "uuid") + "|" + str(req, "aid") + "|" + str(req, "imei");
        return login(accounts.computeIfAbsent(key, k -> new Account(String.valueOf(++accountSeq))), str(req, "uuid"));
    }

    private JsonElement validateToken(JsonObject req) {
        checkSigned("token/validate", req);
        return login(session(str(req, "token")).account(), str(req, "uuid"));
    }

    private JsonElement sendSms(JsonObject req) {
        checkSigned("smscode/send", req);
        String phone = phone(req);
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[game-server] SMS to " + phone + ": code " + code);
        JsonObject data = new JsonObject();
        data.addProperty("phoneNumber", phone);
        return data;
    }

    private JsonElement smsLogin(JsonObject req) {
        checkSigned("account/smsLogin", req);
        String phone = phone(req);
        checkSmsCode(phone, str(req, "smsCode"));
        Account account = accounts.computeIfAbsent("phone:" + phone, k -> new Account(String.valueOf(++accountSeq)));
        account.phone = phone;
        return login(account, str(req, "uuid"));
    }

    private JsonElement bindPhone(JsonObject req, String token) {
        checkSigned("account/bindPhone", req);
        Account account = session(token).account();
        String phone = phone(req);
        if (account.phone != null) {
            throw new Fail(11001, "phone already bound");
        }
        Account owner = accounts.get("phone:" + phone);
        if (owner != null && owner != account) {
            throw new Fail(11002, "phone belongs to another account");
        }
        checkSmsCode(phone, str(req, "smsCode"));
        account.phone = phone;
        accounts.put("phone:" + phone, account);
        return new JsonPrimitive(phone);
    }

    private JsonElement realNameVerify(JsonObject req, String token) {
        app(req, "appId");
        Session session = session(token);
        String realName = str(req, "realName");
        String idNumber = str(req, "idNumber");
        if (realName == null || realName.trim().length() < 2) {
            throw new Fail(10006, "real name must have at least 2 characters");
        }
        if (idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            throw new Fail(10006, "id number must be 17 digits and a digit or X");
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            throw new Fail(10006, "id number has no valid birth date");
        }
        session.account().verified = true;
        session.account().adult = !birth.plusYears(18).isAfter(LocalDate.now());
        return loginData(session);
    }

    /** Logs the account in with a new token; online_terminal names the device that logged in before. */
    private JsonObject login(Account account, String uuid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String sid = UUID.randomUUID().toString().substring(0, 8);
        Session session = new Session(account, token, sid, now() + TOKEN_SECONDS);
        sessions.put(token, session);
        JsonObject data = loginData(session);
        if (account.lastUuid != null) {
            JsonObject terminal = new JsonObject();
            terminal.addProperty("uuid", account.lastUuid);
            data.add("online_terminal", terminal);
        }
        if (!isEmpty(uuid)) {
            account.lastUuid = uuid;
        }
        return data;
    }

    private JsonObject loginData(Session session) {
        Account account = session.account();
        JsonObject data = new JsonObject();
        data.addProperty("account_id", account.id);
        data.addProperty("token", session.token());
        data.addProperty("bind", account.phone != null);
        data.addProperty("expire", session.expire());
        data.addProperty("is_adult", account.adult);
        data.addProperty("is_real_name_verified", account.verified);
        if (account.phone != null) {
            data.addProperty("phone", account.phone);
        }
        data.addProperty("sid", session.sid());
        return data;
    }

    private Session session(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expire() <= now()) {
            throw new Fail(10003, "bad or expired token");
        }
        return session;
    }

    private String phone(JsonObject req) {
        String phone = str(req, "phoneNumber");
        if (isEmpty(phone)) {
            throw new Fail(10005, "phoneNumber missing");
        }
        return phone;
    }

    /** A right code is used up. */
    private void checkSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw new Fail(10004, "wrong sms code");
        }
        smsCodes.remove(phone);
    }

    // ---- payment ----

    private JsonElement payConfig(JsonObject req) {
        JsonObject app = app(req, "app");
        checkSign(app, req, plain(req, "app") + plain(req, "timestamp"));
        return app.get("pay_config").deepCopy();
    }

    private JsonElement createOrder(JsonObject req, String token) {
        JsonObject app = app(req, "app");
        checkSign(app, req, plain(req, "app") + plain(req, "channel_id") + plain(req, "extra") + plain(req, "payload")
                + plain(req, "product_id") + plain(req, "timestamp") + plain(req, "version"));
        Account account = session(token).account();
        String channelId = str(req, "channel_id");
        String productId = str(req, "product_id");
        JsonObject payments = app.getAsJsonObject("pay_config").getAsJsonObject("payments");
        if (channelId == null || !payments.has(channelId)) {
            throw new Fail(20004, "unknown payment channel " + channelId);
        }
        JsonObject products = payments.getAsJsonObject(channelId).getAsJsonObject("products");
        if (productId == null || !products.has(productId)) {
            throw new Fail(20001, "unknown product " + productId);
        }
        JsonObject known = products.getAsJsonObject(productId);
        boolean consumable = req.has("is_consumable") && req.get("is_consumable").getAsBoolean();
        boolean isTest = app.get("is_test").getAsBoolean();

        JsonObject product = new JsonObject();
        product.addProperty("product_id", productId);
        product.addProperty("name", str(known, "name"));
        product.addProperty("price", str(known, "price"));
        JsonObject order = new JsonObject();
        order.addProperty("app_id", str(req, "app"));
        order.addProperty("create_time", now());
        order.addProperty("status", "0");
        order.addProperty("consume_type", consumable ? "CONSUMABLE" : "NON_CONSUMABLE");
        order.addProperty("order_id", "YH" + now() + String.format("%04d", ++orderSeq));
        if (str(req, "payload") != null) {
            order.addProperty("payload", str(req, "payload"));
        }
        order.add("product", product);
        order.addProperty("consumed", false);
        order.addProperty("channel_id", channelId);
        order.addProperty("is_test", isTest);
        order.addProperty("account", account.id);
        orders.put(str(order, "order_id"), order);

        JsonObject data = new JsonObject();
        data.addProperty("order_id", str(order, "order_id"));
        data.addProperty("product_id", productId);
        data.addProperty("product_name", str(product, "name"));
        data.addProperty("price", str(product, "price"));
        data.addProperty("consume_type", str(order, "consume_type"));
        data.addProperty("is_test", isTest);
        data.add("extra", jsonObjectOrEmpty(str(req, "extra")));
        return data;
    }

    private JsonElement queryOrders(JsonObject req, String token) {
        Account account = session(token).account();
        List<String> ids = new ArrayList<>();
        if (req.has("order_ids") && req.get("order_ids").isJsonArray()) {
            for (JsonElement id : req.getAsJsonArray("order_ids")) {
                if (!id.isJsonNull() && !id.getAsString().isEmpty()) {
                    ids.add(id.getAsString());
                }
            }
        }
        String status = str(req, "status");
        String consumeType = str(req, "consume_type");
        String consumed = str(req, "consumed");
        JsonArray result = new JsonArray();
        synchronized (orders) {
            for (JsonObject order : orders.values()) {
                boolean match = account.id.equals(str(order, "account"))
                        && (ids.isEmpty() || ids.contains(str(order, "order_id")))
                        && (isEmpty(status) || status.equals(str(order, "status")))
                        && (isEmpty(consumeType) || consumeType.equals(str(order, "consume_type")))
                        && (isEmpty(consumed) || "1".equals(consumed) == order.get("consumed").getAsBoolean());
                if (match) {
                    result.add(withoutAccount(order));
                }
            }
        }
        return result;
    }

    private JsonElement consumeOrder(JsonObject req, String token) {
        Account account = session(token).account();
        JsonObject order = findOrder(req);
        if (!account.id.equals(str(order, "account"))) {
            throw new Fail(20002, "order not found: " + str(order, "order_id"));
        }
        requirePaid(order).addProperty("consumed", true);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", str(order, "order_id"));
        data.addProperty("consumed", true);
        return data;
    }

    private JsonElement verifyOrder(JsonObject req) {
        app(req, "app_id");
        JsonObject order = requirePaid(findOrder(req));
        JsonObject data = new JsonObject();
        data.addProperty("order_id", str(order, "order_id"));
        data.addProperty("status", "1");
        return data;
    }

    private JsonObject findOrder(JsonObject req) {
        String orderId = str(req, "order_id");
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            throw new Fail(20002, "order not found: " + orderId);
        }
        return order;
    }

    private static JsonObject requirePaid(JsonObject order) {
        if (!"1".equals(str(order, "status"))) {
            throw new Fail(20003, "order not paid: " + str(order, "order_id"));
        }
        return order;
    }

    private static JsonObject withoutAccount(JsonObject order) {
        JsonObject copy = order.deepCopy();
        copy.remove("account");
        return copy;
    }

    private static JsonObject jsonObjectOrEmpty(String text) {
        try {
            JsonElement parsed = text == null ? null : JsonParser.parseString(text);
            return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    // ---- tracking ----

    private JsonElement interval(JsonObject req) {
        JsonObject data = new JsonObject();
        data.add("interval", app(req, "app").get("heartbeat_interval").deepCopy());
        return data;
    }

    private JsonElement trackEvent(JsonObject req) {
        app(req, "app");
        if (isEmpty(str(req, "event"))) {
            throw new Fail(10000, "event name missing");
        }
        events.add(req);
        System.out.println("[game-server] event " + str(req, "event") + " track_id " + str(req, "track_id") + " params " + req.get("params"));
        JsonObject data = new JsonObject();
        data.addProperty("count", events.size());
        return data;
    }

    // ---- apps and signatures ----

    /** The settings of the app named by the request's field. */
    private JsonObject app(JsonObject req, String field) {
        String appId = str(req, field);
        JsonObject apps = settings.getAsJsonObject("apps");
        if (appId == null || !apps.has(appId)) {
            throw new Fail(10002, "unknown app " + appId);
        }
        return apps.getAsJsonObject(appId);
    }

    /** YHBaseRequest rule: values of the sorted params() names that are present, then the key. */
    private JsonObject checkSigned(String path, JsonObject req) {
        JsonObject app = app(req, "app");
        String[] names = SIGNED_PARAMS.get(path).clone();
        Arrays.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (str(req, name) != null) {
                text.append(str(req, name));
            }
        }
        checkSign(app, req, text.toString());
        return app;
    }

    private void checkSign(JsonObject app, JsonObject req, String text) {
        if (!sha1(text + str(app, "key")).equals(str(req, "sign"))) {
            throw new Fail(10001, "bad sign");
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    /** A field as a string, or null when it is absent or JSON null. */
    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** As the client's StringBuilder.append does: a missing value reads "null". */
    private static String plain(JsonObject object, String name) {
        return String.valueOf(str(object, name));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
