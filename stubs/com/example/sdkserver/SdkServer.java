// Stand-in for the SDK's server (SDKConfig.APP_SERVER_ID, https://sdk-server.example/srv/) and for
// the two tracking hosts (FullBuryUtil's data-track.example, DataAnalyzeUtils' data-track-global.example):
// an HTTPS server on this machine's loopback address, port 443, answering every endpoint of
// ServerConfig.Endpoint from its own in-memory accounts, goods and orders. The host names reach it
// through the hosts file stubs/hosts (-Djdk.net.hosts.file); its certificate is the keystore the
// build makes with keytool, which the JVM also trusts (-Djavax.net.ssl.trustStore).
package com.example.sdkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SdkServer {

    /** The address the game is configured with (SDKConfig.APP_SERVER_ID). */
    public static final String BASE = "https://sdk-server.example/srv/";
    public static final String TRACK_HOST = "data-track.example";
    public static final String TRACK_GLOBAL_HOST = "data-track-global.example";

    /** Channel values as the SDK sends them in userType (ThirdChannel). */
    public static final int TOURIST = 0, FB = 1, GOOGLE = 2, TWITTER = 5, LINE = 8, HMS_LOGIN = 10, OPPO_LOGIN = 11;
    /** Pay types as PayItem.payId (PayChannel codes): Google Play, and the MyCard member points. */
    public static final int PAY_GOOGLE = 2, PAY_MYCARD_POINT = 9;

    private static SdkServer instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger inFlight = new AtomicInteger();

    // ---- state ----
    /** INIT "control": the login switches (1 = on). */
    public final Map<String, Integer> control = new LinkedHashMap<>();
    /** INIT "helpInfo": help texts and page addresses. */
    public final Map<String, String> helpInfo = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Goods> goods = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Received> received = new ArrayList<>();
    /** The channel user id each token came with (LINE's cached token later comes alone). */
    private final Map<String, String> tokenUsers = new LinkedHashMap<>();
    private int nextSuid;
    private int nextOrder;

    public static class Account {
        public String suid;
        public String uid;
        public String accessToken;
        /** Set with SET_PWD (or by a test); null = no password. */
        public String password;
        /** Name for ACCOUNT_PSD_LOGIN; null = none. */
        public String loginName;
        /** The channel the account was created with. */
        public int userType;
        /** A guest's device; null once the guest is bound to a channel. */
        public String deviceId;
        /** Bound channels: channel value -> channel user id. */
        public final Map<Integer, String> binds = new LinkedHashMap<>();
        public boolean deletionPending;
        public long logoutCreateTime;
        public long logoutSubActionTime;
        /** True until the first answer that carries it (UserInfo.status 1 = just created). */
        boolean fresh = true;
    }

    public static class Goods {
        public int propId;
        public String propName;
        public String googleGoodsId;
        public double price;
        public String currency;
        public final List<Integer> payIds = new ArrayList<>();
    }

    public static class Order {
        public String hgOrderNum;
        public String suid;
        public Goods goods;
        /** The placeOrder endpoint's channel folder: gp, hw, vivo, oppo, onestore, cafebazaar, mycard. */
        public String channel;
        public final Map<String, String> params = new LinkedHashMap<>();
        public boolean paid;
        /** How many times the goods were delivered (0 or 1). */
        public int notified;
        /** The store's order id and purchase data from the notify. */
        public String storeOrderId;
        public String purchaseData;
    }

    /** One request as it arrived: host, path, method, the query and form parameters, the body. */
    public static class Received {
        public String host;
        public String path;
        public String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public String body;
    }

    private SdkServer() {
        reset();
    }

    /**
     * Starts the stand-in once, on port 443 of the address the hosts file gives the server's name;
     * later calls return the running one.
     */
    public static synchronized SdkServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            SdkServer sdkServer = new SdkServer();
            String keyStorePath = System.getProperty("javax.net.ssl.trustStore");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            if (keyStorePath == null) {
                throw new IllegalStateException("javax.net.ssl.trustStore is not set (the keystore made by the build)");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStorePath)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            // The JVM's first TLS provider (Conscrypt under Robolectric, whose provider breaks SunJSSE).
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(java.net.URI.create(BASE).getHost()), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "sdk-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", sdkServer::handle);
            server.start();
            instance = sdkServer;
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("SDK server stand-in could not start: " + e, e);
        }
    }

    /**
     * Back to the starting state: no accounts, no orders, nothing received, no tokens known, the
     * default switches, help texts and goods.
     */
    public synchronized void reset() {
        accounts.clear();
        goods.clear();
        orders.clear();
        received.clear();
        tokenUsers.clear();
        nextSuid = 10000001;
        nextOrder = 1;
        control.clear();
        control.put("qk_login", 1);
        control.put("fb_login", 1);
        control.put("google_login", 1);
        control.put("twitter_login", 1);
        control.put("line_login", 1);
        control.put("huawei_login", 0);
        control.put("oppo_login", 0);
        control.put("uname_login", 1);
        control.put("show_login_bind", 1);
        control.put("float_login_switch", 1);
        control.put("ext_login", 1);
        control.put("show_register_tip", 0);
        control.put("show_help_dialog", 1);
        control.put("show_agr", 0);
        control.put("qk_switch", 0);
        helpInfo.clear();
        helpInfo.put("tel", "+886-2-2700-0000");
        helpInfo.put("email", "support@sdk-server.example");
        helpInfo.put("userAgrUrl", BASE + "agreement/user.html");
        helpInfo.put("privacyAgrUrl", BASE + "agreement/privacy.html");
        helpInfo.put("ruleAgrUrl", BASE + "agreement/rule.html");
        helpInfo.put("facebook", BASE + "fans.html");
        helpInfo.put("logoutUrl", BASE + "account/logout.html");
        addGoods(1001, "60 Gems", "com.zenretro.gplay.kowtw.gem60", 1.99, "USD", PAY_GOOGLE);
        addGoods(1002, "300 Gems", "com.zenretro.gplay.kowtw.gem300", 9.99, "USD", PAY_GOOGLE, PAY_MYCARD_POINT);
    }

    // ---- test-facing state ----

    public synchronized Account createAccount(int channel, String channelUid) {
        Account account = newAccount(channel);
        account.binds.put(channel, channelUid);
        return account;
    }

    public synchronized Account createTourist(String deviceId) {
        Account account = newAccount(TOURIST);
        account.deviceId = deviceId;
        return account;
    }

    public synchronized Account account(String suid) {
        for (Account account : accounts) {
            if (account.suid.equals(suid)) return account;
        }
        return null;
    }

    public synchronized Account accountByChannel(int channel, String channelUid) {
        for (Account account : accounts) {
            if (channelUid != null && channelUid.equals(account.binds.get(channel))) return account;
        }
        return null;
    }

    public synchronized Goods addGoods(int propId, String propName, String googleGoodsId, double price, String currency, int... payIds) {
        Goods item = new Goods();
        item.propId = propId;
        item.propName = propName;
        item.googleGoodsId = googleGoodsId;
        item.price = price;
        item.currency = currency;
        for (int payId : payIds) item.payIds.add(payId);
        goods.add(item);
        return item;
    }

    public synchronized List<Goods> goods() {
        return new ArrayList<>(goods);
    }

    public synchronized Order order(String hgOrderNum) {
        for (Order order : orders) {
            if (order.hgOrderNum.equals(hgOrderNum)) return order;
        }
        return null;
    }

    /** The SDK server requests whose path ends with the endpoint path, e.g. "v1/sys/init.lg". */
    public synchronized List<Received> requests(String endpointPath) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (!isTrackHost(r.host) && r.path.endsWith("/" + endpointPath)) list.add(r);
        }
        return list;
    }

    /** What a tracking host received, oldest first. */
    public synchronized List<Received> tracked(String host) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.host.equals(host)) list.add(r);
        }
        return list;
    }

    /** Requests being answered right now. */
    public int inFlight() {
        return inFlight.get();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            Received request = read(exchange);
            Answer answer;
            synchronized (this) {
                received.add(request);
                answer = isTrackHost(request.host) ? json(ok("success")) : route(request);
            }
            byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            exchange.sendResponseHeaders(answer.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
            inFlight.decrementAndGet();
        }
    }

    private static Received read(HttpExchange exchange) throws IOException {
        Received request = new Received();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        request.path = exchange.getRequestURI().getPath();
        request.method = exchange.getRequestMethod();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        request.body = out.toString(StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(request.body, request.params);
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static boolean isTrackHost(String host) {
        return TRACK_HOST.equals(host) || TRACK_GLOBAL_HOST.equals(host);
    }

    private static class Answer {
        int status = 200;
        String contentType;
        String body;
    }

    private Answer route(Received r) {
        String path = r.path;
        Map<String, String> p = r.params;
        if ("GET".equals(r.method)) {
            return page(path, p);
        }
        if (path.endsWith("/v1/sys/init.lg")) return json(init());
        if (path.endsWith("/v1/sys/device.lg")) return json(ok("success"));
        if (path.endsWith("/v1/sys/confirmAgreement.lg")) return json(ok("success"));
        if (path.endsWith("/v1/login/qklgn.lg")) return json(touristLogin(p));
        if (path.endsWith("/v1/login/lgn.lg")) return json(thirdLogin(p));
        if (path.endsWith("/v1/login/checkreg.lg")) return json(checkReg(p));
        if (path.endsWith("/v1/login/unameLgn.lg")) return json(suidLogin(p));
        if (path.endsWith("/v1/login/extLgn.lg")) return json(accountLogin(p));
        if (path.endsWith("/v1/user/bindGuest.lg")) return json(touristBind(p));
        if (path.endsWith("/v1/user/bind.lg")) return json(thirdBind(p));
        if (path.endsWith("/v1/user/bindstatus.lg")) return json(queryBind(p));
        if (path.endsWith("/v1/user/setPwd.lg")) return json(setPassword(p));
        if (path.endsWith("/v1/user/actionLogout.lg")) return json(actionLogout(p));
        if (path.endsWith("/v1/pay/gp/userInfo.lg")) return json(userInfo(p));
        if (path.endsWith("/v1/paytype/payTypeList.lg")) return json(payTypeList(p));
        if (path.endsWith("/v1/paytype/gpGoodsIds.lg")) return json(googleGoodsIds());
        if (path.endsWith("/v1/xsolla/user/getStoreUrl")) return json(xsollaStore(p));
        if (path.endsWith("/placeOrder.lg")) return json(placeOrder(channelOf(path), p));
        if (path.endsWith("/notifyOrder.lg")) return json(notifyOrder(p));
        Answer answer = json(error(404, "not found"));
        answer.status = 404;
        return answer;
    }

    private Answer json(Map<String, Object> body) {
        Answer answer = new Answer();
        answer.contentType = "application/json; charset=utf-8";
        answer.body = gson.toJson(body);
        return answer;
    }

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        body.put("msg", msg);
        return body;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        return body;
    }

    // ---- endpoints ----

    private Map<String, Object> init() {
        Map<String, Object> body = ok("success");
        body.put("control", new LinkedHashMap<>(control));
        body.put("helpInfo", new LinkedHashMap<>(helpInfo));
        return body;
    }

    /** A device's guest: made on its first guest login; code 1 when the device has several. */
    private Map<String, Object> touristLogin(Map<String, String> p) {
        String deviceId = value(p, "deviceId");
        List<Account> guests = new ArrayList<>();
        for (Account account : accounts) {
            if (account.deviceId != null && account.deviceId.equals(deviceId)) guests.add(account);
        }
        if (guests.isEmpty()) {
            guests.add(createTourist(deviceId));
        }
        if (guests.size() > 1) {
            StringBuilder ids = new StringBuilder();
            for (Account guest : guests) {
                if (ids.length() > 0) ids.append(", ");
                ids.append(guest.suid);
            }
            return error(1, "This device has " + guests.size() + " guest accounts (" + ids
                    + "). Log in with the account you bound to one of them.");
        }
        return user(guests.get(0), TOURIST);
    }

    /** A channel login: a known channel user logs in, an unknown one is registered. */
    private Map<String, Object> thirdLogin(Map<String, String> p) {
        int userType = intValue(p, "userType");
        if (userType == TOURIST) {
            Account guest = byToken(value(p, "cToken"));
            if (guest == null || guest.deviceId == null) return error(1001, "guest session expired");
            return user(guest, TOURIST);
        }
        String channelUid = channelUid(p);
        if (channelUid == null) return error(1002, "missing channel credentials");
        Account account = accountByChannel(userType, channelUid);
        if (account == null) {
            account = createAccount(userType, channelUid);
        }
        return user(account, userType);
    }

    private Map<String, Object> checkReg(Map<String, String> p) {
        String channelUid = channelUid(p);
        if (channelUid == null) return error(1002, "missing channel credentials");
        Map<String, Object> body = ok("success");
        body.put("status", accountByChannel(intValue(p, "userType"), channelUid) == null ? 0 : 1);
        return body;
    }

    private Map<String, Object> suidLogin(Map<String, String> p) {
        Account account = account(value(p, "suid"));
        String password = value(p, "password");
        if (account == null || account.password == null || !account.password.equals(password)) {
            return error(1003, "wrong UID or password");
        }
        return user(account, account.userType);
    }

    private Map<String, Object> accountLogin(Map<String, String> p) {
        String loginName = value(p, "loginName");
        String password = value(p, "password");
        for (Account account : accounts) {
            if (loginName != null && loginName.equals(account.loginName)) {
                if (account.password != null && account.password.equals(password)) {
                    return user(account, account.userType);
                }
                break;
            }
        }
        return error(1003, "wrong account or password");
    }

    /** A guest keeps its progress: the channel binds of the account just logged in move to it. */
    private Map<String, Object> touristBind(Map<String, String> p) {
        Account guest = account(value(p, "suid"));
        Account account = byToken(value(p, "accessToken"));
        if (guest == null || guest.deviceId == null) return error(1007, "not a guest account");
        if (account == null) return error(1001, "session expired");
        if (account == guest) return error(1005, "already bound");
        guest.binds.putAll(account.binds);
        guest.userType = account.userType;
        guest.deviceId = null;
        accounts.remove(account);
        return user(guest, guest.userType);
    }

    private Map<String, Object> thirdBind(Map<String, String> p) {
        Account account = byToken(value(p, "accessToken"));
        if (account == null) return error(1001, "session expired");
        int userType = intValue(p, "userType");
        String channelUid = channelUid(p);
        if (channelUid == null) return error(1002, "missing channel credentials");
        Account owner = accountByChannel(userType, channelUid);
        if (owner == account) return error(1005, "already bound to this account");
        if (owner != null) return error(1004, "this " + channelName(userType) + " account is bound to another account");
        if (account.binds.containsKey(userType)) {
            return error(1006, "this account is already bound to another " + channelName(userType) + " account");
        }
        account.binds.put(userType, channelUid);
        account.deviceId = null;
        return user(account, account.userType);
    }

    private Map<String, Object> queryBind(Map<String, String> p) {
        Account account = byToken(value(p, "accessToken"));
        if (account == null) return error(1001, "session expired");
        Map<String, Object> body = ok("success");
        body.put("uid", account.uid);
        int[] channels = {FB, GOOGLE, TWITTER, LINE, HMS_LOGIN, OPPO_LOGIN};
        for (int channel : channels) {
            String channelUid = account.binds.get(channel);
            body.put(channelName(channel) + "Bind", channelUid == null ? 0 : 1);
            body.put(channelName(channel) + "NickName", channelUid == null ? "" : channelUid);
        }
        return body;
    }

    private Map<String, Object> setPassword(Map<String, String> p) {
        Account account = byToken(value(p, "accessToken"));
        if (account == null) return error(1001, "session expired");
        String password = value(p, "password");
        if (password == null) return error(1008, "empty password");
        account.password = password;
        return ok("success");
    }

    /** type 1 withdraws a pending deletion; any other type applies for one. */
    private Map<String, Object> actionLogout(Map<String, String> p) {
        Account account = byToken(value(p, "accessToken"));
        if (account == null) return error(1001, "session expired");
        if (intValue(p, "type") == 1) {
            account.deletionPending = false;
        } else {
            account.deletionPending = true;
            account.logoutCreateTime = System.currentTimeMillis();
        }
        account.logoutSubActionTime = System.currentTimeMillis();
        return ok("success");
    }

    private Map<String, Object> userInfo(Map<String, String> p) {
        Account account = byToken(value(p, "accessToken"));
        if (account == null) return error(1001, "session expired");
        return user(account, account.userType);
    }

    private Map<String, Object> payTypeList(Map<String, String> p) {
        Goods item = goods(value(p, "propId"));
        if (item == null) return error(2001, "unknown goods");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int payId : item.payIds) {
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("payId", payId);
            type.put("propId", item.propId);
            type.put("propName", item.propName);
            type.put("goodsId", item.googleGoodsId);
            type.put("price", item.price);
            type.put("currency", item.currency);
            type.put("showOnWifi", 1);
            list.add(type);
        }
        Map<String, Object> body = ok("success");
        body.put("paytypeList", list);
        return body;
    }

    private Map<String, Object> googleGoodsIds() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Goods item : goods) {
            if (!item.payIds.contains(PAY_GOOGLE)) continue;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("goodsId", item.googleGoodsId);
            entry.put("propId", String.valueOf(item.propId));
            list.add(entry);
        }
        Map<String, Object> body = ok("success");
        body.put("goods", gson.toJson(list));
        return body;
    }

    private Map<String, Object> xsollaStore(Map<String, String> p) {
        Account account = byToken(value(p, "accessToken"));
        if (account == null) return error(1001, "session expired");
        Map<String, Object> body = ok("success");
        body.put("url", BASE + "xsolla/store.html?suid=" + account.suid);
        return body;
    }

    private Map<String, Object> placeOrder(String channel, Map<String, String> p) {
        Account account = byToken(value(p, "accessToken"));
        if (account == null) return error(1001, "session expired");
        Goods item = goods(value(p, "goodsId"));
        if (item == null) return error(2001, "unknown goods");
        Order order = new Order();
        order.hgOrderNum = "HG" + String.format("%08d", nextOrder++);
        order.suid = account.suid;
        order.goods = item;
        order.channel = channel;
        order.params.putAll(p);
        orders.add(order);

        Map<String, Object> body = ok("success");
        body.put("goodsId", item.googleGoodsId);
        body.put("amount", item.price);
        body.put("hgOrderNum", order.hgOrderNum);
        body.put("goodsName", item.propName);
        body.put("currency", item.currency);
        if ("mycard".equals(channel)) {
            String query = "?hgOrderNum=" + order.hgOrderNum;
            body.put("orderUrl", BASE + "mycard/pay.html" + query);
            body.put("callbackUrl", BASE + "mycard/done.html" + query);
            body.put("failedCallbackUrl", BASE + "mycard/failed.html" + query);
            return body;
        }
        body.put("goodsDesc", item.propName);
        body.put("_p_", order.hgOrderNum);
        body.put("customMsg", value(p, "customMsg"));
        body.put("sign", md5(order.hgOrderNum + "|" + item.googleGoodsId + "|" + item.price));
        body.put("appId", value(p, "gameId"));
        body.put("notifyUrl", BASE + "v1/pay/" + channel + "/notifyOrder.lg");
        body.put("suid", account.suid);
        body.put("expireTime", String.valueOf(System.currentTimeMillis() + 30 * 60 * 1000L));
        body.put("subscribe", 0);
        return body;
    }

    /** The store reports a purchase: the goods are delivered once per order. */
    private Map<String, Object> notifyOrder(Map<String, String> p) {
        Order order = order(value(p, "hgOrderNum"));
        if (order == null) return error(3001, "unknown order");
        String storeOrderId = value(p, "orderId");
        if (order.notified > 0) {
            if (storeOrderId != null && storeOrderId.equals(order.storeOrderId)) return ok("already delivered");
            return error(3004, "order already paid");
        }
        String data = value(p, "data");
        if (data != null) {
            try {
                JsonElement element = JsonParser.parseString(data);
                if (element.isJsonObject()) {
                    JsonObject purchase = element.getAsJsonObject();
                    if (purchase.has("obfuscatedAccountId")
                            && !order.hgOrderNum.equals(purchase.get("obfuscatedAccountId").getAsString())) {
                        return error(3002, "purchase belongs to another order");
                    }
                    if (purchase.has("productId")
                            && !order.goods.googleGoodsId.equals(purchase.get("productId").getAsString())) {
                        return error(3003, "purchase is for other goods");
                    }
                }
            } catch (RuntimeException e) {
                return error(3005, "unreadable purchase data");
            }
        }
        order.paid = true;
        order.notified = 1;
        order.storeOrderId = storeOrderId;
        order.purchaseData = data;
        return ok("success");
    }

    // ---- pages (agreements, account deletion, MyCard, Xsolla) ----

    private Answer page(String path, Map<String, String> p) {
        String title;
        String content;
        if (path.endsWith("/agreement/user.html")) {
            title = "User Agreement";
            content = "<p>By playing you accept these terms.</p>";
        } else if (path.endsWith("/agreement/privacy.html")) {
            title = "Privacy Policy";
            content = "<p>We keep your account id, device id and purchases.</p>";
        } else if (path.endsWith("/agreement/rule.html")) {
            title = "Game Rules";
            content = "<p>Play fair.</p>";
        } else if (path.endsWith("/fans.html")) {
            title = "Fans Page";
            content = "<p>News and events.</p>";
        } else if (path.endsWith("/account/logout.html")) {
            title = "Delete Account";
            content = "<script src=\"heroJsBridge.js\"></script>"
                    + "<p>Your account is deleted after 15 days unless you log in again and cancel.</p>"
                    + "<a href=\"" + BASE + "account/delete.html?accessToken=" + value(p, "accessToken") + "\">Delete</a> "
                    + "<button onclick=\"heroJsBridge.invokeSdkMethod('close', {})\">Back</button>";
        } else if (path.endsWith("/account/delete.html")) {
            // the deletion is applied for as v1/user/actionLogout.lg with a type other than 1 does
            Map<String, Object> applied = actionLogout(p);
            title = "Delete Account";
            content = applied.get("code").equals(0) ? "<script src=\"heroJsBridge.js\"></script>"
                    + "<p>Your account will be deleted.</p><script>heroJsBridge.invokeSdkMethod('cancelSuccess', {})"
                    + ".then(() => heroJsBridge.invokeSdkMethod('close', {}))</script>" : "<p>" + applied.get("msg") + "</p>";
        } else if (path.endsWith("/mycard/pay.html")) {
            String query = "?hgOrderNum=" + value(p, "hgOrderNum");
            title = "MyCard";
            content = "<a href=\"" + BASE + "mycard/done.html" + query + "\">Pay</a> "
                    + "<a href=\"" + BASE + "mycard/failed.html" + query + "\">Cancel</a>";
        } else if (path.endsWith("/mycard/done.html")) {
            Order order = order(value(p, "hgOrderNum"));
            if (order == null) return notFound();
            if (order.notified == 0) {
                order.paid = true;
                order.notified = 1;
            }
            title = "MyCard";
            content = "<p>Paid.</p>";
        } else if (path.endsWith("/mycard/failed.html")) {
            title = "MyCard";
            content = "<p>Not paid.</p>";
        } else if (path.endsWith("/xsolla/store.html")) {
            title = "Store";
            content = "<p>Store of user " + value(p, "suid") + "</p>";
        } else {
            return notFound();
        }
        Answer answer = new Answer();
        answer.contentType = "text/html; charset=utf-8";
        answer.body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + content + "</body></html>";
        return answer;
    }

    private Answer notFound() {
        Answer answer = json(error(404, "not found"));
        answer.status = 404;
        return answer;
    }

    // ---- helpers ----

    private Account newAccount(int userType) {
        Account account = new Account();
        account.suid = String.valueOf(nextSuid++);
        account.uid = "U" + account.suid;
        account.accessToken = token();
        account.userType = userType;
        accounts.add(account);
        return account;
    }

    private Map<String, Object> user(Account account, int userType) {
        Map<String, Object> body = ok("success");
        body.put("suid", account.suid);
        body.put("uid", account.uid);
        body.put("accessToken", account.accessToken);
        body.put("status", account.fresh ? 1 : 0);
        body.put("userType", userType);
        body.put("pwdStatus", account.password == null ? 0 : 1);
        // Reminders to bind (the client shows BindDialog for 1): a guest after login, a guest's first pay.
        body.put("bind", account.deviceId != null ? 1 : 0);
        body.put("payBind", account.deviceId != null && !hasPaid(account) ? 1 : 0);
        Map<String, Object> logout = new LinkedHashMap<>();
        logout.put("status", account.deletionPending ? 1 : 0);
        logout.put("logoutCreateTime", account.logoutCreateTime);
        logout.put("logoutSubActionTime", account.logoutSubActionTime);
        body.put("logout", logout);
        account.fresh = false;
        return body;
    }

    private boolean hasPaid(Account account) {
        for (Order order : orders) {
            if (order.paid && order.suid.equals(account.suid)) return true;
        }
        return false;
    }

    private Account byToken(String accessToken) {
        for (Account account : accounts) {
            if (account.accessToken.equals(accessToken)) return account;
        }
        return null;
    }

    private Goods goods(String propId) {
        for (Goods item : goods) {
            if (String.valueOf(item.propId).equals(propId)) return item;
        }
        return null;
    }

    /**
     * The channel's user id: cUid, or the user id an earlier request gave with this token, or for
     * Google (no cUid) the "sub" of the ID token, or the token itself when it is no JWT.
     */
    private String channelUid(Map<String, String> p) {
        String cUid = value(p, "cUid");
        String cToken = value(p, "cToken");
        if (cUid != null) {
            if (cToken != null) tokenUsers.put(cToken, cUid);
            return cUid;
        }
        if (cToken == null) return null;
        if (tokenUsers.containsKey(cToken)) return tokenUsers.get(cToken);
        String[] parts = cToken.split("\\.");
        if (parts.length == 3) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
                if (claims.has("sub")) return claims.get("sub").getAsString();
            } catch (RuntimeException ignored) {
            }
        }
        return cToken;
    }

    private static String channelName(int channel) {
        switch (channel) {
            case FB: return "fb";
            case GOOGLE: return "google";
            case TWITTER: return "twitter";
            case LINE: return "line";
            case HMS_LOGIN: return "huawei";
            case OPPO_LOGIN: return "oppo";
            default: return "tourist";
        }
    }

    /** "v1/pay/gp/placeOrder.lg" -> "gp". */
    private static String channelOf(String path) {
        String[] parts = path.split("/");
        return parts.length >= 2 ? parts[parts.length - 2] : "";
    }

    /** A parameter, with the SDK's "null" (String.valueOf of a missing value) and "" read as absent. */
    private static String value(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.isEmpty() || value.equals("null") ? null : value;
    }

    private static int intValue(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(value(p, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
