package com.games.sdk.base.api;

import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.http.HttpClient;
import com.android.http.ResultCallback;
import com.android.volley.VolleyError;
import com.games.sdk.base.entity.AccountInfo;
import com.games.sdk.base.entity.ControlInfo;
import com.games.sdk.base.entity.DataEvent;
import com.games.sdk.base.entity.LoginSession;
import com.games.sdk.base.entity.PayCountryInfo;
import com.games.sdk.base.entity.PayHistory;
import com.games.sdk.base.entity.PayInfoDetailSandbox;
import com.games.sdk.base.entity.PlacedOrderInfo;
import com.games.sdk.base.entity.SimpleEvent;
import com.games.sdk.base.json.JsonMapParser;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the SDK server. Every operation is a form POST to
 * {sdk_server_url}api/{game_code}?a=area&m=operation through HttpClient, answered with
 * {"code", "msg", "data"}: code 0 calls success with the model the caller reads, any other code
 * calls fail(code, msg), an HTTP 401 (player token rejected) calls oAuthFail, and a network or
 * parse failure calls exception. A null callback is allowed; the side effects on GlobalState and
 * SdkInfo happen before the callback either way.
 */
public class AccountApi {

    private static final String TAG = "AccountApi";
    private static AccountApi instance;

    /** Turns the server's answer into the caller's model, with its side effects. */
    private interface Model {
        Object read(JSONObject answer) throws Exception;
    }

    private static final Model NONE = new Model() {
        @Override
        public Object read(JSONObject answer) {
            return null;
        }
    };

    /** A login answer: the account becomes the current user and its switches the control info. */
    private static final Model LOGIN = new Model() {
        @Override
        public Object read(JSONObject answer) throws Exception {
            LoginSession user = new LoginSession();
            readUser(user, answer.getJSONObject("data"));
            GlobalState.currentUser = user;
            GlobalState.userInfo = user;
            return user;
        }
    };

    /** A bind answer: the current user takes the new bind state and keeps its role. */
    private static final Model BIND = new Model() {
        @Override
        public Object read(JSONObject answer) throws Exception {
            if (GlobalState.currentUser == null) {
                return LOGIN.read(answer);
            }
            readUser(GlobalState.currentUser, answer.getJSONObject("data"));
            return GlobalState.currentUser;
        }
    };

    private static final Model PAY_COUNTRIES = new Model() {
        @Override
        public Object read(JSONObject answer) throws Exception {
            Map<String, PayCountryInfo> map = readAs(answer.opt("data"), Map.class, String.class, PayCountryInfo.class);
            GlobalState.payCountryMap = map;
            // A player token near its expiry comes back renewed.
            if (answer.has("token")) {
                GlobalState.currentUser.token = answer.getString("token");
                SdkUtils.saveUserInfo();
            }
            return map;
        }
    };

    /** The verification result code, a numeric string. */
    private static final Model RESULT_CODE = new Model() {
        @Override
        public Object read(JSONObject answer) throws Exception {
            return String.valueOf(answer.get("data"));
        }
    };

    public static synchronized AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    // ------------------------------------------------------------------ account

    /**
     * Type 1 logs in the device account of this device; type 2 the passport account named by
     * username and password.
     */
    public void login(int loginType, String platform, String username, String password, String email,
                      String extra, ResultCallback cb) {
        SdkUtils.setLoggingIn(true);
        post("account", "login", params("type", String.valueOf(loginType), "platform", platform, "username", username,
                "password", password, "email", email, "extra", extra), LOGIN, loginDone(cb, null));
    }

    /** Registers a passport account and logs it in. */
    public void register(String username, String password, ResultCallback cb) {
        SdkUtils.setLoggingIn(true);
        post("account", "register", params("username", username, "password", password), LOGIN, loginDone(cb, null));
    }

    /**
     * Logs in again the account remembered in GlobalState.previousUser. Off the main thread it
     * returns once the answer has been handled.
     */
    public void autoLogin(ResultCallback cb) {
        LoginSession previous = GlobalState.previousUser;
        if (previous == null || TextUtils.isEmpty(previous.token)) {
            if (cb != null) {
                cb.fail("", "no remembered account");
            }
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        SdkUtils.setLoggingIn(true);
        post("account", "auto_login", params("token", previous.token), LOGIN, loginDone(cb, done));
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                done.await(HttpClient.INITIAL_TIMEOUT_MS + 5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Fills GlobalState.extraParams with the Adjust event tokens (event name to token). */
    public void fetchTokens(ResultCallback cb) {
        post("account", "tokens", params(), new Model() {
            @Override
            public Object read(JSONObject answer) throws Exception {
                Map<String, String> tokens = JsonMapParser.getInstance().parseMap(answer.toString(), "data");
                if (tokens != null) {
                    GlobalState.extraParams = tokens;
                }
                return tokens;
            }
        }, cb);
    }

    /** Looks up this device's IP address and country: SdkInfo.deviceName and SdkInfo.country. */
    public void fetchIpInfo() {
        post("account", "ip", params(), new Model() {
            @Override
            public Object read(JSONObject answer) throws Exception {
                JSONObject data = answer.getJSONObject("data");
                SdkInfo.getInstance().deviceName = data.optString("ip");
                if (!TextUtils.isEmpty(data.optString("country"))) {
                    SdkInfo.getInstance().country = data.optString("country");
                }
                return null;
            }
        }, null);
    }

    public void modifyPassword(String oldPassword, String newPassword, ResultCallback cb) {
        post("account", "modify_password", params("old_password", oldPassword, "new_password", newPassword), NONE, cb);
    }

    public void resetPassword(String accountId, String password, String passwordConfirm, ResultCallback cb) {
        post("account", "reset_password", params("account_id", accountId, "password", password,
                "password_confirm", passwordConfirm), new Model() {
            @Override
            public Object read(JSONObject answer) {
                if (GlobalState.currentUser != null) {
                    GlobalState.currentUser.passwordResetMode = -1;
                    GlobalState.currentUser.resetPasswordStatus = -1;
                }
                return null;
            }
        }, cb);
    }

    /** The accounts bound to the current one, as a List of AccountInfo. */
    public void getBoundAccounts(ResultCallback cb) {
        post("account", "bound_accounts", params(), new Model() {
            @Override
            public Object read(JSONObject answer) throws Exception {
                return readAs(answer.opt("data"), List.class, AccountInfo.class);
            }
        }, cb);
    }

    /** Sends a verification code to a phone ("phone", with its country code) or an e-mail address. */
    public void sendVerifyCode(int businessType, String countryCode, String account, String accountType,
                               ResultCallback cb) {
        post("account", "send_code", params("business_type", String.valueOf(businessType), "country_code", countryCode,
                "account", account, "account_type", accountType), NONE, cb);
    }

    public void connectPassport(String email, String verifyCode, ResultCallback cb) {
        post("account", "bind", params("platform", "email", "username", email, "code", verifyCode), BIND, cb);
    }

    public void connectPhone(String countryCode, String phone, String verifyCode, ResultCallback cb) {
        post("account", "bind", params("platform", "phone", "country_code", countryCode, "username", phone,
                "code", verifyCode), BIND, cb);
    }

    public void connectPlatform(String platform, String username, String token, String nickname, ResultCallback cb) {
        post("account", "bind", params("platform", platform, "username", username, "token", token,
                "nickname", nickname), BIND, cb);
    }

    public void connectTwitter(String email, String username, String token, String secret, ResultCallback cb) {
        post("account", "bind", params("platform", "twitter", "email", email, "username", username, "token", token,
                "secret", secret, "nickname", username), BIND, cb);
    }

    public void connectVk(String email, String username, String token, String secret, ResultCallback cb) {
        post("account", "bind", params("platform", "vk", "email", email, "username", username, "token", token,
                "secret", secret, "nickname", username), BIND, cb);
    }

    public void subscribeFirebase(String token, ResultCallback cb) {
        post("account", "push", params("token", token), NONE, cb);
    }

    // ------------------------------------------------------------------ pay countries, orders

    /**
     * The pay countries as a Map from country code to PayCountryInfo, also kept in
     * GlobalState.payCountryMap.
     */
    public void fetchPayCountries(ResultCallback cb) {
        post("pay", "countries", params(), PAY_COUNTRIES, cb);
    }

    public void loadPayCountries(ResultCallback cb) {
        fetchPayCountries(cb);
    }

    public void getPayCountries(ResultCallback cb) {
        fetchPayCountries(cb);
    }

    /** Places the server order for the package; the result is a PlacedOrderInfo. */
    public void createOrder(String amountId, String ext, ResultCallback cb) {
        LoginSession user = GlobalState.currentUser;
        post("pay", "create_order", params("amount_id", amountId, "ext", ext,
                "server_id", user == null ? "" : user.serverId, "role_id", user == null ? "" : user.roleId),
                model(PlacedOrderInfo.class), cb);
    }

    public void getOrderDetail(String sdkOrderId, ResultCallback cb) {
        post("pay", "order_detail", params("sdk_order_id", sdkOrderId), model(PlacedOrderInfo.class), cb);
    }

    /** Success means the order's goods have been delivered. */
    public void queryDeliveryStatus(String orderId, ResultCallback cb) {
        post("pay", "delivery", params("order_id", orderId), NONE, cb);
    }

    /** One page of the payment history as a PayHistory; page -1 is the first page. */
    public void fetchPayLogs(int page, int pageSize, ResultCallback cb) {
        post("pay", "logs", params("page", String.valueOf(page), "page_size", String.valueOf(pageSize)),
                model(PayHistory.class), cb);
    }

    // ------------------------------------------------------------------ store verification

    /**
     * Verifies a Google purchase with the developer payload it was bought with. source is 1 for a
     * stored order re-sent in the background, 2 for one found at start-up and 3 for a new one. The
     * result is the server's verification code as a numeric string.
     */
    public void verifyPurchase(Purchase purchase, String developerPayload, String separator, int source,
                               ResultCallback cb) {
        post("pay", "google_verify", purchaseParams(purchase, developerPayload, separator, source, "inapp"),
                RESULT_CODE, cb);
    }

    public void sendFbRequest(Purchase purchase, String developerPayload, String separator, int source,
                              ResultCallback cb) {
        verifyPurchase(purchase, developerPayload, separator, source, cb);
    }

    public void verifySubscription(Purchase purchase, int source, ResultCallback cb) {
        post("pay", "google_verify", purchaseParams(purchase, purchase.getDeveloperPayload(), "", source, "subs"),
                RESULT_CODE, cb);
    }

    /** Reports a purchase that got no payload (10) or could not be acknowledged (11). */
    public void reportPurchaseError(Purchase purchase, int errCode, ResultCallback cb) {
        Map<String, String> params = purchaseParams(purchase, purchase.getDeveloperPayload(), "", 0, "inapp");
        params.put("err_code", String.valueOf(errCode));
        post("pay", "google_error", params, NONE, cb);
    }

    /**
     * Verifies a Samsung purchase; purchasedItem is item id and purchase id joined by the
     * separator. The result is the verification code and the message the purchase id to consume.
     */
    public void checkPurchaseForSamsung2(String passThroughPayload, String purchasedItem, String separator,
                                         ResultCallback cb) {
        post("pay", "samsung_verify", params("pass_through", passThroughPayload, "purchased_item", purchasedItem,
                "separator", separator), RESULT_CODE, cb);
    }

    // ------------------------------------------------------------------ sandbox

    /** The sandbox shop's packages as a List of PayInfoDetailSandbox. */
    public void fetchPackages(ResultCallback cb) {
        post("sandbox", "packages", params(), new Model() {
            @Override
            public Object read(JSONObject answer) throws Exception {
                return readAs(answer.opt("data"), List.class, PayInfoDetailSandbox.class);
            }
        }, cb);
    }

    /** Buys the product in the sandbox; the server delivers it to the game's delivery address. */
    public void recharge(String productId, String ext, ResultCallback cb) {
        LoginSession user = GlobalState.currentUser;
        post("sandbox", "recharge", params("product_id", productId, "ext", ext,
                "server_id", user == null ? "" : user.serverId), NONE, cb);
    }

    // ------------------------------------------------------------------ events

    /**
     * Uploads a stored MData event. Delivered, its row is deleted; otherwise the row gets its
     * failed-attempt count in ext1 and becomes eligible for loadPendingEvents again.
     */
    public void reportLog(final DataEvent event) {
        final int attempts = parseInt(event.ext1) + 1;
        try {
            final JSONObject content = new JSONObject(event.content);
            new HttpClient(apiUrl("log", "mdata"), null, new HttpClient.Callback() {
                @Override
                public void onFailure(VolleyError error) {
                    DataEvent.updateExt1ById(event.dbId, String.valueOf(attempts));
                }

                @Override
                public void onSuccess(String result) {
                    int code;
                    try {
                        code = new JSONObject(result).optInt("code", -1);
                    } catch (Exception e) {
                        code = -1;
                    }
                    if (code == 0) {
                        DataEvent.deleteById(String.valueOf(event.dbId));
                    } else {
                        DataEvent.updateExt1ById(event.dbId, String.valueOf(attempts));
                    }
                }
            }).sendJson(content);
        } catch (Exception e) {
            SdkUtils.logError(TAG, "reportLog: " + e.getMessage());
            DataEvent.updateExt1ById(event.dbId, String.valueOf(attempts));
        }
    }

    /** Uploads a stored function event (sandbox); same row handling as reportLog. */
    public void reportLogForSandbox(final SimpleEvent event) {
        final int attempts = parseInt(event.ext1) + 1;
        post("log", "function", params("event", event.eventName, "content", event.content), NONE, new ResultCallback() {
            @Override
            public void success(Object result, String code, String msg) {
                DataEvent.deleteById(String.valueOf(event.dbId));
            }

            @Override
            public void fail(String code, String msg) {
                DataEvent.updateExt1ById(event.dbId, String.valueOf(attempts));
            }

            @Override
            public void exception(Exception e) {
                DataEvent.updateExt1ById(event.dbId, String.valueOf(attempts));
            }

            @Override
            public void oAuthFail() {
                DataEvent.updateExt1ById(event.dbId, String.valueOf(attempts));
            }
        });
    }

    /** Sandbox diagnostics: one SDK call and its parameters. */
    public void reportInfo(String event, String json) {
        post("log", "info", params("event", event, "content", json), NONE, null);
    }

    // ------------------------------------------------------------------ web pages

    public String getSecurityCenterUrl() {
        return pageUrl("security");
    }

    public String getPasswordLostUrl() {
        return pageUrl("password_lost");
    }

    public String getHelpListUrl() {
        return pageUrl("help");
    }

    /** reason: 1 device banned, 0 account banned, 2 other feedback. */
    public String getFeedbackUrl(int reason) {
        String url = pageUrl("feedback");
        return TextUtils.isEmpty(url) ? url : url + "&reason=" + reason;
    }

    public String getRepaymentUrl() {
        return pageUrl("repayment");
    }

    // ------------------------------------------------------------------ transport

    /** The server's address from the settings resource sdk_server_url, ending with "/"; empty when unset. */
    private static String baseUrl() {
        int id = SdkUtils.getResourceId("string", "sdk_server_url");
        String base = id == 0 ? "" : SdkUtils.getAppContext().getString(id).trim();
        return base.length() == 0 || base.endsWith("/") ? base : base + "/";
    }

    private static String apiUrl(String area, String operation) {
        return baseUrl() + "api/{game_code}?a=" + area + "&m=" + operation;
    }

    private static String pageUrl(String page) {
        String base = baseUrl();
        if (base.length() == 0) {
            return "";
        }
        return base + "page/" + page + "?game_code=" + SdkInfo.getInstance().gameCode
                + "&lang=" + SdkInfo.getInstance().gameLang;
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> purchaseParams(Purchase purchase, String developerPayload, String separator,
                                                      int source, String skuType) {
        return params("sku", purchase.getSku(), "purchase_token", purchase.getPurchaseToken(),
                "google_order_id", purchase.getOrderId(), "purchase_state", String.valueOf(purchase.getPurchaseState()),
                "original_json", purchase.getOriginalJson(), "signature", purchase.getSignature(),
                "developer_payload", developerPayload, "separator", separator, "source", String.valueOf(source),
                "sku_type", skuType);
    }

    private static void post(String area, String operation, Map<String, String> params, final Model model,
                             final ResultCallback cb) {
        if (baseUrl().length() == 0) {
            if (cb != null) {
                cb.exception(new IllegalStateException("sdk_server_url is not set"));
            }
            return;
        }
        new HttpClient(apiUrl(area, operation), params, new HttpClient.Callback() {
            @Override
            public void onFailure(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    if (cb != null) {
                        cb.oAuthFail();
                    }
                } else if (cb != null) {
                    cb.exception(error);
                }
            }

            @Override
            public void onSuccess(String text) {
                int code;
                String msg;
                Object result;
                try {
                    JSONObject answer = new JSONObject(text);
                    code = answer.getInt("code");
                    msg = answer.optString("msg");
                    result = code == 0 ? model.read(answer) : null;
                } catch (Exception e) {
                    SdkUtils.logError(TAG, "unreadable answer: " + e);
                    if (cb != null) {
                        cb.exception(e);
                    }
                    return;
                }
                if (cb == null) {
                    return;
                }
                if (code == 0) {
                    cb.success(result, String.valueOf(code), msg);
                } else {
                    cb.fail(String.valueOf(code), msg);
                }
            }
        }).sendPost();
    }

    /** Ends the logging-in state, releases a waiting auto-login, then passes the outcome on. */
    private static ResultCallback loginDone(final ResultCallback cb, final CountDownLatch done) {
        return new ResultCallback() {
            private void end() {
                SdkUtils.setLoggingIn(false);
                if (done != null) {
                    done.countDown();
                }
            }

            @Override
            public void success(Object result, String code, String msg) {
                end();
                if (cb != null) {
                    cb.success(result, code, msg);
                }
            }

            @Override
            public void fail(String code, String msg) {
                end();
                if (cb != null) {
                    cb.fail(code, msg);
                }
            }

            @Override
            public void exception(Exception e) {
                end();
                if (cb != null) {
                    cb.exception(e);
                }
            }

            @Override
            public void oAuthFail() {
                end();
                if (cb != null) {
                    cb.oAuthFail();
                }
            }
        };
    }

    // ------------------------------------------------------------------ reading models

    private static Model model(final Class<?> type) {
        return new Model() {
            @Override
            public Object read(JSONObject answer) throws Exception {
                return AccountApi.read(answer.opt("data"), type);
            }
        };
    }

    /** The account fields of a login or bind answer, and its switches into the control info. */
    private static void readUser(LoginSession user, JSONObject data) throws Exception {
        fill(user, data);
        JSONObject control = data.optJSONObject("control");
        if (control != null) {
            ControlInfo info = new ControlInfo();
            fill(info, control);
            GlobalState.controlInfo = info;
            GlobalState.sdkConfig = info;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T readAs(Object json, final Class<?> raw, final Type... args) throws Exception {
        Type type = raw;
        if (args.length > 0) {
            type = new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    return args;
                }

                @Override
                public Type getRawType() {
                    return raw;
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }
            };
        }
        return (T) read(json, type);
    }

    /** Reads a JSON value as the given type: strings, numbers, booleans, lists, maps and public-field objects. */
    private static Object read(Object json, Type type) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        String text = String.valueOf(json);
        if (raw == String.class) {
            return text;
        } else if (raw == int.class || raw == Integer.class) {
            return json instanceof Number ? ((Number) json).intValue() : Integer.valueOf(text);
        } else if (raw == long.class || raw == Long.class) {
            return json instanceof Number ? ((Number) json).longValue() : Long.valueOf(text);
        } else if (raw == float.class || raw == Float.class) {
            return Float.valueOf(text);
        } else if (raw == double.class || raw == Double.class) {
            return Double.valueOf(text);
        } else if (raw == boolean.class || raw == Boolean.class) {
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        } else if (List.class.isAssignableFrom(raw)) {
            JSONArray array = (JSONArray) json;
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(read(array.get(i), element));
            }
            return list;
        } else if (Map.class.isAssignableFrom(raw)) {
            JSONObject object = (JSONObject) json;
            Type value = ((ParameterizedType) type).getActualTypeArguments()[1];
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, read(object.get(key), value));
            }
            return map;
        }
        Object target = raw.newInstance();
        fill(target, (JSONObject) json);
        return target;
    }

    /** Sets the target's public fields named by the object's keys; other keys are skipped. */
    private static void fill(Object target, JSONObject object) throws Exception {
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field field;
            try {
                field = target.getClass().getField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            int modifiers = field.getModifiers();
            Object value = read(object.get(key), field.getGenericType());
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                    || (value == null && field.getType().isPrimitive())) {
                continue;
            }
            field.set(target, value);
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
