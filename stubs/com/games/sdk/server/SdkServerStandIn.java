/*
 * Stand-in for the SDK's account and payment server, which cannot be had. It answers the
 * operations AccountApi sends (POST <base>/api/<game_code>?a=<area>&m=<operation>, form body,
 * client-info and player-token headers) from memory, computing each answer from the requests it
 * has seen: accounts and passwords, device accounts, bound accounts, verification codes it issued,
 * orders, purchase verification and delivery, payment logs, the sandbox packages and recharge and
 * the uploaded events. It also serves the SDK's web pages under <base>/page/<name>.
 *
 * Answer shape: {"code": 0 | server code, "msg": text, "data": value}; a rejected player token is
 * answered with HTTP 401. Without a delivery URL sandbox recharges answer -10203.
 */
package com.games.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs a loopback HTTP server for tests that plays the SDK's account and payment backend. handle()
 * sends /page/ requests to fixed HTML pages and /api/<game> requests, chosen by the a and m query
 * parameters, to operation(), which runs under the instance lock so requests never interleave on
 * the maps. Accounts, login keys, sessions, issued codes, products and orders live only in this
 * object, so a new instance rejects every earlier player token. Tests set it up through
 * addProduct, setDeliveryUrl, setTokenLifetime, putEventToken and setRefundState, and read back
 * issuedCode, uploadedEvents and pushTokens.
 */
public class SdkServerStandIn implements HttpHandler {

    // Server codes the SDK's callers branch on.
    public static final int WRONG_ACCOUNT_OR_PASSWORD = -10100;
    public static final int ACCOUNT_EXISTS = -10101;
    public static final int BAD_FIELD = -10102;
    public static final int NO_ACCOUNT = -10105;
    public static final int PASSWORD_REFUSED = -34;
    public static final int CODE_WRONG = -61;
    public static final int CODE_EXPIRED = -66;
    public static final int PLATFORM_TOKEN_REJECTED = -12;
    public static final int PLATFORM_BOUND = -20;
    public static final int NO_PRODUCT = 100001;
    public static final int REFUND_BLOCK = 1100004;
    public static final int NOT_PAID = 2000001;
    public static final int NOT_DELIVERED = 2000002;
    public static final int SANDBOX_NOT_LOGGED_IN = -10201;
    public static final int SANDBOX_NO_PRODUCT = -10202;
    public static final int SANDBOX_NO_DELIVERY_URL = -10203;
    public static final int SANDBOX_DELIVERY_UNREACHABLE = -10204;
    public static final int SANDBOX_DELIVERY_FAILED = -10205;
    // Purchase verification results (sent as the data of a successful answer).
    public static final String VERIFIED = "1000000";
    public static final String ALREADY_VERIFIED = "1000002";
    public static final String NOT_VERIFIED = "1000004";
    public static final String VERIFIED_NOT_DELIVERED = "1000006";

    static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    /** A player token that expires sooner than this is renewed by the answer to pay/countries. */
    static final long TOKEN_RENEWAL_MS = 10 * 60 * 1000L;

    private final HttpServer http;
    private final String orderSecret;
    private final SecureRandom random = new SecureRandom();
    private final String tokenKey = Long.toHexString(new SecureRandom().nextLong());

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** "email:x", "phone:ccN", "device:id", "<platform>:id" to uid. */
    private final Map<String, String> logins = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new LinkedHashMap<>();
    private final List<Map<String, Object>> products = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> eventTokens = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<String> pushTokens = new ArrayList<>();
    private String deliveryUrl = "";
    private long tokenLifetimeMs = TOKEN_LIFETIME_MS;
    private int serial;

    static class Account {
        String uid;
        String password;
        int refundState;
        /** kind ("email", "phone", "facebook", ...) to {platform, username, nickname}. */
        final Map<String, String[]> bindings = new LinkedHashMap<>();
    }

    static class Session {
        String uid;
        String platform;
        long expiresAt;
    }

    static class Order {
        String id;
        String uid;
        String game;
        Map<String, Object> product;
        String ext;
        String serverId;
        String channel = "";
        String proof;
        long paidAt;
        long deliveredAt;
    }

    /** A rejected player token. */
    static class Rejected extends Exception {
    }

    public SdkServerStandIn(int port, String orderVerificationSecret) throws IOException {
        orderSecret = orderVerificationSecret;
        // Listens on the loopback address only. A port of 0 picks a free port, which port()
        // reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ------------------------------------------------------------------ settings of the game

    /**
     * Offers a product in a country through the given channels (e.g. "google", "samsung").
     * type is "package", "prop" or "rss".
     */
    public synchronized void addProduct(String country, String type, String productId, String amountId,
                                        String price, String currency, int coins, int reward, String... channels) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("country", country);
        p.put("type", type);
        p.put("product_id", productId);
        p.put("amount_id", amountId);
        p.put("price", price);
        p.put("currency", currency);
        p.put("virtual_goods", coins);
        p.put("virtual_goods_reward", reward);
        List<Object> list = new ArrayList<>();
        for (String c : channels) {
            list.add(c);
        }
        p.put("channels", list);
        products.add(p);
    }

    /** The game server's delivery address; delivery posts the order to it. */
    public synchronized void setDeliveryUrl(String url) {
        deliveryUrl = url == null ? "" : url;
    }

    /** How long the player tokens issued from now on last. */
    public synchronized void setTokenLifetime(long ms) {
        tokenLifetimeMs = ms;
    }

    public synchronized void putEventToken(String event, String token) {
        eventTokens.put(event, token);
    }

    public synchronized void setRefundState(String uid, int state) {
        accounts.get(uid).refundState = state;
    }

    /** The verification code last issued to the account ("email:x" or "phone:ccN"), or null. */
    public synchronized String issuedCode(String key) {
        String[] c = codes.get(key);
        return c == null ? null : c[0];
    }

    public synchronized List<String> uploadedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized List<String> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/page/")) {
                page(ex, path.substring(6), q);
                return;
            }
            if (!path.startsWith("/api/") || path.length() <= 5) {
                send(ex, 404, "text/plain", "no such path");
                return;
            }
            String body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = type != null && type.contains("json") ? new LinkedHashMap<String, String>() : form(body);
            Map<String, Object> answer;
            synchronized (this) {
                answer = operation(q.get("a") + "/" + q.get("m"), path.substring(5), p, body, ex);
            }
            send(ex, 200, "application/json; charset=utf-8", json(answer));
        } catch (Rejected e) {
            send(ex, 401, "application/json; charset=utf-8", json(answer(-401, "player token rejected", null)));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private Map<String, Object> operation(String op, String game, Map<String, String> p, String body,
                                          HttpExchange ex) throws Rejected {
        switch (op) {
            case "account/login":
                return login(p, ex);
            case "account/register":
                return register(p);
            case "account/auto_login": {
                Session s = session(p.get("token"));
                return userAnswer(accounts.get(s.uid), s.platform);
            }
            case "account/tokens":
                return answer(0, "", new LinkedHashMap<String, Object>(eventTokens));
            case "account/ip": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("ip", ex.getRemoteAddress().getAddress().getHostAddress());
                d.put("country", countryOf(ex));
                return answer(0, "", d);
            }
            case "account/modify_password":
                return modifyPassword(account(ex), p);
            case "account/reset_password":
                return resetPassword(account(ex), p);
            case "account/bound_accounts":
                return boundAccounts(ex);
            case "account/send_code":
                return sendCode(p);
            case "account/bind":
                return bind(ex, p);
            case "account/push":
                if (empty(p.get("token"))) {
                    return answer(BAD_FIELD, "token is empty", null);
                }
                pushTokens.add(p.get("token"));
                return answer(0, "", null);
            case "pay/countries": {
                Map<String, Object> reply = answer(0, "", payCountries());
                Session s = sessions.get(ex.getRequestHeaders().getFirst("player-token"));
                long now = System.currentTimeMillis();
                if (s != null && s.expiresAt >= now && s.expiresAt < now + TOKEN_RENEWAL_MS) {
                    reply.put("token", token(accounts.get(s.uid), s.platform));
                }
                return reply;
            }
            case "pay/create_order":
                return createOrder(account(ex), game, p);
            case "pay/order_detail": {
                Order o = orders.get(p.get("sdk_order_id"));
                if (o == null || !o.uid.equals(account(ex).uid)) {
                    return answer(NO_ACCOUNT, "no such order", null);
                }
                return answer(0, "", placed(o));
            }
            case "pay/delivery":
                return delivery(account(ex), p.get("order_id"));
            case "pay/logs":
                return payLogs(account(ex), p);
            case "pay/google_verify":
                return answer(0, "", verifyGoogle(p));
            case "pay/google_error":
                events.add("purchase_error " + p.get("err_code") + " " + p.get("google_order_id"));
                return answer(0, "", null);
            case "pay/samsung_verify":
                return verifySamsung(game, p);
            case "sandbox/packages":
                return answer(0, "", sandboxPackages());
            case "sandbox/recharge":
                return recharge(ex, game, p);
            case "log/mdata":
                try {
                    parse(body);
                } catch (RuntimeException e) {
                    return answer(BAD_FIELD, "malformed event", null);
                }
                events.add(body);
                return answer(0, "", null);
            case "log/function":
            case "log/info":
                if (empty(p.get("event"))) {
                    return answer(BAD_FIELD, "event is empty", null);
                }
                events.add(p.get("event") + " " + p.get("content"));
                return answer(0, "", null);
            default:
                return answer(BAD_FIELD, "unknown operation " + op, null);
        }
    }

    // ------------------------------------------------------------------ accounts

    private Map<String, Object> login(Map<String, String> p, HttpExchange ex) {
        if ("1".equals(p.get("type"))) {
            String device = String.valueOf(parseObject(ex.getRequestHeaders().getFirst("client-info")).get("device_id"));
            if (empty(device) || "null".equals(device)) {
                return answer(BAD_FIELD, "device id is empty", null);
            }
            String uid = logins.get("device:" + device);
            Account a = uid == null ? newAccount("device:" + device) : accounts.get(uid);
            return userAnswer(a, "device");
        }
        if ("3".equals(p.get("type"))) {
            // A third-party login opens the account bound to the platform's user, keyed as bind keys
            // it (user name, else the token, sent as the password), and creates it on first use.
            String platform = p.get("platform");
            String key = platform + ":" + (empty(p.get("username")) ? p.get("password") : p.get("username"));
            Account a = logins.containsKey(key) ? accounts.get(logins.get(key)) : newAccount(key);
            a.bindings.putIfAbsent(platform, new String[]{platform, p.get("username"), p.get("username")});
            return userAnswer(a, platform);
        }
        String username = p.get("username");
        String password = p.get("password");
        if (empty(username) || empty(password)) {
            return answer(BAD_FIELD, "username or password is empty", null);
        }
        String uid = logins.get("email:" + username.toLowerCase(Locale.US));
        if (uid == null) {
            return answer(NO_ACCOUNT, "no such account", null);
        }
        Account a = accounts.get(uid);
        if (a.password == null || !a.password.equals(password)) {
            return answer(WRONG_ACCOUNT_OR_PASSWORD, "wrong account or password", null);
        }
        return userAnswer(a, "passport");
    }

    private Map<String, Object> register(Map<String, String> p) {
        String username = p.get("username");
        String password = p.get("password");
        if (!validEmail(username) || !validPassword(password)) {
            return answer(BAD_FIELD, "username must be an e-mail of 6-50 characters, password 6-20 without spaces", null);
        }
        String key = "email:" + username.toLowerCase(Locale.US);
        if (logins.containsKey(key)) {
            return answer(ACCOUNT_EXISTS, "account exists", null);
        }
        Account a = newAccount(key);
        a.password = password;
        a.bindings.put("email", new String[]{"passport", username, ""});
        return userAnswer(a, "passport");
    }

    private Map<String, Object> modifyPassword(Account a, Map<String, String> p) {
        if (a.password == null || !a.password.equals(p.get("old_password"))) {
            return answer(PASSWORD_REFUSED, "old password is wrong", null);
        }
        if (!validPassword(p.get("new_password"))) {
            return answer(BAD_FIELD, "password must have 6-20 characters without spaces", null);
        }
        a.password = p.get("new_password");
        return answer(0, "", null);
    }

    private Map<String, Object> resetPassword(Account a, Map<String, String> p) {
        if (!a.uid.equals(p.get("account_id"))) {
            return answer(NO_ACCOUNT, "no such account", null);
        }
        String password = p.get("password");
        if (!validPassword(password) || !password.equals(p.get("password_confirm"))) {
            return answer(PASSWORD_REFUSED, "password invalid or not confirmed", null);
        }
        a.password = password;
        return answer(0, "", null);
    }

    private Map<String, Object> boundAccounts(HttpExchange ex) throws Rejected {
        Session s = session(ex.getRequestHeaders().getFirst("player-token"));
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String[]> b : accounts.get(s.uid).bindings.entrySet()) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("platform", b.getValue()[0]);
            info.put("password", b.getKey());
            info.put("username", b.getValue()[1]);
            info.put("nickname", b.getValue()[2]);
            info.put("email", "email".equals(b.getKey()) ? b.getValue()[1] : "");
            info.put("mobile", "phone".equals(b.getKey()) ? b.getValue()[1] : "");
            info.put("loggedIn", true);
            info.put("autoLogin", b.getValue()[0].equals(s.platform));
            list.add(info);
        }
        return answer(0, "", list);
    }

    private Map<String, Object> sendCode(Map<String, String> p) {
        String account = p.get("account");
        String kind = "phone".equals(p.get("account_type")) ? "phone" : "email";
        // The SDK sends the country calling code as "+cc".
        if ("phone".equals(kind) ? !digits(account) || !digits(String.valueOf(p.get("country_code")).replaceFirst("^\\+", ""))
                : !validEmail(account)) {
            return answer(BAD_FIELD, "account is empty or malformed", null);
        }
        String key = "phone".equals(kind) ? "phone:" + p.get("country_code") + account
                : "email:" + account.toLowerCase(Locale.US);
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(key, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MS)});
        // The code is only printed here and kept for issuedCode; nothing is sent to the e-mail
        // address or phone.
        System.out.println("SdkServerStandIn: verification code " + code + " sent to " + key);
        return answer(0, "", null);
    }

    private Map<String, Object> bind(HttpExchange ex, Map<String, String> p) throws Rejected {
        Session s = session(ex.getRequestHeaders().getFirst("player-token"));
        Account a = accounts.get(s.uid);
        String platform = p.get("platform");
        String username = p.get("username") == null ? "" : p.get("username");
        if (empty(platform)) {
            return answer(BAD_FIELD, "platform is empty", null);
        }
        String kind = platform;
        if (a.bindings.containsKey(kind)) {
            return answer(PLATFORM_BOUND, "an account of this kind is already bound", null);
        }
        String key;
        if ("email".equals(platform) || "phone".equals(platform)) {
            if ("phone".equals(kind)) {
                username = p.get("country_code") + username;
            }
            key = kind + ":" + username.toLowerCase(Locale.US);
            String[] code = codes.get(key);
            if (code == null || !code[0].equals(p.get("code"))) {
                return answer(CODE_WRONG, "verification code is wrong", null);
            }
            if (Long.parseLong(code[1]) < System.currentTimeMillis()) {
                return answer(CODE_EXPIRED, "verification code has expired", null);
            }
            platform = "email".equals(kind) ? "passport" : "phone";
        } else {
            if (empty(p.get("token"))) {
                return answer(PLATFORM_TOKEN_REJECTED, platform + " token rejected", null);
            }
            key = platform + ":" + (empty(username) ? p.get("token") : username);
        }
        if (logins.containsKey(key)) {
            return answer(ACCOUNT_EXISTS, "account exists", null);
        }
        codes.remove(key);
        logins.put(key, a.uid);
        a.bindings.put(kind, new String[]{platform, username, p.get("nickname") == null ? "" : p.get("nickname")});
        // A bound e-mail makes the account an SDK (passport) one, as an e-mail login names it.
        s.platform = "email".equals(kind) ? platform : s.platform;
        Map<String, Object> user = user(a, s.platform);
        user.put("token", ex.getRequestHeaders().getFirst("player-token"));
        return answer(0, "", user);
    }

    private Account newAccount(String login) {
        Account a = new Account();
        a.uid = String.valueOf(100000 + accounts.size() + 1);
        accounts.put(a.uid, a);
        logins.put(login, a.uid);
        return a;
    }

    private Map<String, Object> userAnswer(Account a, String platform) {
        Map<String, Object> user = user(a, platform);
        user.put("token", token(a, platform));
        return answer(0, "", user);
    }

    /** A new player token of the account, a signed JWT that expires after the token lifetime. */
    private String token(Account a, String platform) {
        Session s = new Session();
        s.uid = a.uid;
        s.platform = platform;
        long now = System.currentTimeMillis();
        s.expiresAt = now + tokenLifetimeMs;
        String payload = "{\"uid\":\"" + a.uid + "\",\"iat\":" + now / 1000 + ",\"exp\":" + s.expiresAt / 1000
                + ",\"jti\":\"" + Long.toHexString(random.nextLong()) + "\"}";
        String unsigned = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64(payload);
        String token = unsigned + "." + b64(md5(tokenKey + unsigned));
        sessions.put(token, s);
        return token;
    }

    /** The account as the SDK's LoginSession fields name it, with the switches of the game. */
    private Map<String, Object> user(Account a, String platform) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", a.uid);
        u.put("userId", a.uid);
        u.put("accountId", a.uid);
        u.put("uuid", md5("uuid" + a.uid));
        u.put("sid", md5("sid" + a.uid));
        u.put("platform", platform);
        String[] email = a.bindings.get("email");
        String[] phone = a.bindings.get("phone");
        u.put("username", email != null ? email[1] : phone != null ? phone[1] : "");
        u.put("email", email != null ? email[1] : "");
        u.put("mobile", phone != null ? phone[1] : "");
        u.put("phoneNumber", phone != null ? phone[1] : "");
        u.put("accountType", phone != null && email == null ? "phone" : email != null ? "email" : platform);
        u.put("guestFlag", a.bindings.isEmpty() ? "Y" : "N");
        u.put("bindState", a.bindings.isEmpty() ? 1 : 2);
        u.put("bindedAccount", a.bindings.isEmpty() ? "" : a.bindings.keySet().iterator().next());
        // An account reachable by e-mail or phone but without a password must set one.
        int reset = (email != null || phone != null) && a.password == null ? 0 : -1;
        u.put("passwordResetMode", reset);
        u.put("resetPasswordStatus", reset);
        u.put("status", a.refundState);
        u.put("refundState", a.refundState);
        u.put("refundBlock", a.refundState);
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("charge_display_type", "0");
        control.put("is_twitter_allowed", true);
        control.put("picture_upload_control", true);
        control.put("share_onoff_control", true);
        control.put("vkshare_onoff_control", true);
        control.put("forum_onoff_control", true);
        control.put("menu_topupentry_control", !products.isEmpty());
        control.put("custom_onoff_control", true);
        u.put("control", control);
        return u;
    }

    private Session session(String token) throws Rejected {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || s.expiresAt < System.currentTimeMillis()) {
            throw new Rejected();
        }
        return s;
    }

    private Account account(HttpExchange ex) throws Rejected {
        return accounts.get(session(ex.getRequestHeaders().getFirst("player-token")).uid);
    }

    // ------------------------------------------------------------------ pay

    private Map<String, Object> payCountries() {
        Map<String, Object> countries = new LinkedHashMap<>();
        for (Map<String, Object> p : products) {
            String country = (String) p.get("country");
            @SuppressWarnings("unchecked")
            Map<String, Object> c = (Map<String, Object>) countries.get(country);
            if (c == null) {
                c = new LinkedHashMap<>();
                c.put("country", country);
                c.put("country_code2", country);
                c.put("country_name", new Locale("", country).getDisplayCountry(Locale.US));
                c.put("sort", countries.size());
                countries.put(country, c);
            }
            String type = (String) p.get("type");
            Map<String, Object> detail = detail(p);
            Map<String, Object> channelInfo = new LinkedHashMap<>();
            for (Object code : (List<?>) p.get("channels")) {
                channelInfo.put((String) code, channel((String) code, type));
            }
            detail.put("chanelInfo", channelInfo);
            child(c, "product_" + type).put((String) p.get("product_id"), detail);
            Map<String, Object> channels = child(c, "chanel_" + type);
            for (Object code : (List<?>) p.get("channels")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> ch = (Map<String, Object>) channels.get(code);
                if (ch == null) {
                    ch = channel((String) code, type);
                    ch.put("info_" + type, new ArrayList<Object>());
                    channels.put((String) code, ch);
                }
                Map<String, Object> item = detail(p);
                item.put("channel_code", code);
                item.put("channel_name", code);
                ((List<Object>) ch.get("info_" + type)).add(item);
            }
        }
        return countries;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> child(Map<String, Object> parent, String key) {
        if (!parent.containsKey(key)) {
            parent.put(key, new LinkedHashMap<String, Object>());
        }
        return (Map<String, Object>) parent.get(key);
    }

    private static Map<String, Object> channel(String code, String type) {
        Map<String, Object> ch = new LinkedHashMap<>();
        ch.put("channel_code", code);
        ch.put("channel_name", code);
        ch.put("channel_show_name", code);
        ch.put("channel_sub_code", "");
        ch.put("channel_type", type);
        ch.put("type", type);
        return ch;
    }

    private static Map<String, Object> detail(Map<String, Object> p) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("product_id", p.get("product_id"));
        d.put("amount_product_id", p.get("product_id"));
        d.put("amount_id", p.get("amount_id"));
        d.put("country", p.get("country"));
        d.put("type", p.get("type"));
        d.put("price", p.get("price"));
        d.put("price_currency", p.get("currency"));
        d.put("show_price", p.get("price"));
        d.put("show_currency", p.get("currency"));
        d.put("pay_price", p.get("price"));
        d.put("pay_currency", p.get("currency"));
        d.put("virtual_goods", p.get("virtual_goods"));
        d.put("virtual_goods_reward", p.get("virtual_goods_reward"));
        return d;
    }

    private Map<String, Object> createOrder(Account a, String game, Map<String, String> p) {
        Map<String, Object> product = null;
        for (Map<String, Object> each : products) {
            if (each.get("amount_id").equals(p.get("amount_id"))) {
                product = each;
            }
        }
        if (product == null) {
            return answer(NO_PRODUCT, "no product with amount id " + p.get("amount_id"), null);
        }
        if (a.refundState != 0) {
            return answer(REFUND_BLOCK, "a refund must be repaid first", null);
        }
        return answer(0, "", placed(newOrder(a.uid, game, product, p.get("ext"), p.get("server_id"))));
    }

    private Order newOrder(String uid, String game, Map<String, Object> product, String ext, String serverId) {
        Order o = new Order();
        o.id = "SDK" + System.currentTimeMillis() + String.format(Locale.US, "%04d", ++serial);
        o.uid = uid;
        o.game = game;
        o.product = product;
        o.ext = ext == null ? "" : ext;
        o.serverId = serverId == null ? "" : serverId;
        orders.put(o.id, o);
        return o;
    }

    private static Map<String, Object> placed(Order o) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("sdk_order_id", o.id);
        d.put("statistics_amount", o.product.get("price"));
        return d;
    }

    private Map<String, Object> delivery(Account a, String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.uid.equals(a.uid)) {
            return answer(NO_ACCOUNT, "no such order", null);
        }
        if (o.paidAt == 0) {
            return answer(NOT_PAID, "order is not paid", null);
        }
        if (o.deliveredAt == 0) {
            return answer(NOT_DELIVERED, "goods not delivered", null);
        }
        return answer(0, "delivered", null);
    }

    private Map<String, Object> payLogs(Account a, Map<String, String> p) {
        int page = Math.max(0, parseInt(p.get("page"), 0));
        int size = Math.max(1, parseInt(p.get("page_size"), 10));
        List<Order> paid = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid.equals(a.uid) && o.paidAt > 0) {
                paid.add(0, o);
            }
        }
        List<Object> records = new ArrayList<>();
        for (int i = page * size; i < paid.size() && i < (page + 1) * size; i++) {
            Order o = paid.get(i);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("order_id", o.id);
            r.put("channel_code", o.channel);
            r.put("channel_name", o.channel);
            r.put("amount", o.product.get("price"));
            r.put("currency", o.product.get("currency"));
            r.put("pay_time", o.paidAt / 1000);
            r.put("send_time", o.deliveredAt / 1000);
            r.put("merchant_shop_code", o.game);
            r.put("merchant_shop_server_id", o.serverId);
            r.put("user_id", o.uid);
            r.put("is_test", "sandbox".equals(o.channel) ? "1" : "0");
            r.put("pay_status", "paid");
            r.put("send_status", o.deliveredAt > 0 ? "settled" : "unsettled");
            r.put("virtual_goods", o.product.get("virtual_goods"));
            r.put("virtual_goods_rewards", o.product.get("virtual_goods_reward"));
            records.add(r);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total", (page + 1) * size < paid.size() ? page + 1 : -100);
        d.put("records", records);
        return answer(0, "", d);
    }

    /**
     * Google in-app or subscription purchase: its payload must name the Google order and an SDK
     * order (pay_orderid) of the payer for that sku.
     */
    private String verifyGoogle(Map<String, String> p) {
        Map<String, Object> payload;
        try {
            payload = parseObject(p.get("developer_payload"));
        } catch (RuntimeException e) {
            return NOT_VERIFIED;
        }
        Order o = orders.get(String.valueOf(payload.get("pay_orderid")));
        String token = p.get("purchase_token");
        if (o == null || !o.uid.equals(String.valueOf(payload.get("user_id"))) || empty(token)
                || !String.valueOf(payload.get("order_id")).equals(p.get("google_order_id"))
                || !"1".equals(p.get("purchase_state")) || !o.product.get("product_id").equals(p.get("sku"))) {
            return NOT_VERIFIED;
        }
        return pay(o, "google", token);
    }

    private Map<String, Object> verifySamsung(String game, Map<String, String> p) {
        String sep = empty(p.get("separator")) ? "spliter" : p.get("separator");
        String[] f = String.valueOf(p.get("pass_through")).split(sep, -1);
        String[] item = String.valueOf(p.get("purchased_item")).split(sep, -1);
        if (f.length != 8 || item.length != 2) {
            return answer(0, "", NOT_VERIFIED);
        }
        Order o = orders.get(f[6]);
        String hash = md5(orderSecret + game + f[1] + f[0] + item[0] + f[3] + f[6]);
        if (o == null || !hash.equals(f[7]) || !o.uid.equals(f[0]) || !o.product.get("product_id").equals(item[0])) {
            return answer(0, item[1], NOT_VERIFIED);
        }
        return answer(0, item[1], pay(o, "samsung", item[1]));
    }

    /** Marks the order paid by the proof (purchase token or id) and delivers it. */
    private String pay(Order o, String channel, String proof) {
        if (o.proof != null) {
            return o.proof.equals(proof) && o.deliveredAt > 0 ? ALREADY_VERIFIED
                    : o.proof.equals(proof) ? deliverCode(o) : NOT_VERIFIED;
        }
        o.proof = proof;
        o.channel = channel;
        o.paidAt = System.currentTimeMillis();
        return deliverCode(o);
    }

    private String deliverCode(Order o) {
        return deliver(o) == 0 ? VERIFIED : VERIFIED_NOT_DELIVERED;
    }

    /** Posts the order to the game server: 0 delivered, -10204 unreachable, -10205 refused. No address delivers at once. */
    private int deliver(Order o) {
        if (!empty(deliveryUrl)) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(deliveryUrl).openConnection();
                c.setConnectTimeout(3000);
                c.setReadTimeout(5000);
                c.setDoOutput(true);
                String form = "order_id=" + enc(o.id) + "&uid=" + enc(o.uid) + "&product_id="
                        + enc((String) o.product.get("product_id")) + "&amount=" + enc((String) o.product.get("price"))
                        + "&coins=" + o.product.get("virtual_goods") + "&ext=" + enc(o.ext) + "&server_id=" + enc(o.serverId);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                if (c.getResponseCode() / 100 != 2) {
                    return SANDBOX_DELIVERY_FAILED;
                }
            } catch (IOException e) {
                return SANDBOX_DELIVERY_UNREACHABLE;
            }
        }
        o.deliveredAt = System.currentTimeMillis();
        return 0;
    }

    // ------------------------------------------------------------------ sandbox

    private List<Object> sandboxPackages() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : products) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("price_product_id", p.get("product_id"));
            s.put("sub_price_product_id", "");
            s.put("amount", p.get("price"));
            s.put("game_coins", String.valueOf(p.get("virtual_goods")));
            s.put("price_original", String.valueOf(p.get("virtual_goods_reward")));
            s.put("currency", p.get("currency"));
            s.put("pay_way", "sandbox");
            s.put("package_type", p.get("type"));
            list.add(s);
        }
        return list;
    }

    private Map<String, Object> recharge(HttpExchange ex, String game, Map<String, String> p) throws Rejected {
        if (empty(ex.getRequestHeaders().getFirst("player-token"))) {
            return answer(SANDBOX_NOT_LOGGED_IN, "not logged in", null);
        }
        Account a = account(ex);
        Map<String, Object> product = null;
        for (Map<String, Object> each : products) {
            if (each.get("product_id").equals(p.get("product_id"))) {
                product = each;
            }
        }
        if (product == null) {
            return answer(SANDBOX_NO_PRODUCT, "no such product", null);
        }
        if (empty(deliveryUrl)) {
            return answer(SANDBOX_NO_DELIVERY_URL, "no delivery address", null);
        }
        Order o = newOrder(a.uid, game, product, p.get("ext"), p.get("server_id"));
        o.channel = "sandbox";
        o.proof = o.id;
        o.paidAt = System.currentTimeMillis();
        int result = deliver(o);
        if (result != 0) {
            return answer(result, o.id, null);
        }
        return answer(0, o.id, placed(o));
    }

    // ------------------------------------------------------------------ web pages

    private void page(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        String title;
        switch (name) {
            case "security":
                title = "Account security center";
                break;
            case "password_lost":
                title = "Recover your password";
                break;
            case "help":
                title = "Help";
                break;
            case "feedback":
                title = "Feedback (reason " + q.get("reason") + ")";
                break;
            case "repayment":
                title = "Repay a refunded purchase";
                break;
            default:
                send(ex, 404, "text/plain", "no such page");
                return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>Game: " + q.get("game_code") + "</p></body></html>");
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("code", code);
        a.put("msg", msg);
        a.put("data", data);
        return a;
    }

    private static String countryOf(HttpExchange ex) {
        Map<String, Object> info = parseObject(ex.getRequestHeaders().getFirst("client-info"));
        String locale = String.valueOf(info.get("locale"));
        return locale.contains("_") ? locale.substring(locale.indexOf('_') + 1, Math.min(locale.length(), locale.indexOf('_') + 3)) : "";
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean digits(String s) {
        return !empty(s) && s.matches("[0-9]+");
    }

    private static boolean validEmail(String s) {
        return s != null && s.length() >= 6 && s.length() <= 50 && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean validPassword(String s) {
        return s != null && s.length() >= 6 && s.length() <= 20 && !s.contains(" ") && !s.contains("&") && !s.contains("#");
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String json(Object v) {
        return JSONObject.wrap(v).toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String s) {
        Object v = s == null ? null : parse(s);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
    }

    static Object parse(String s) {
        try {
            return value(new JSONTokener(s).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The org.json value as Maps, Lists and plain values; JSON null is null. */
    private static Object value(Object v) {
        if (v instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) v).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(((JSONObject) v).opt(key)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                list.add(value(((JSONArray) v).opt(i)));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
