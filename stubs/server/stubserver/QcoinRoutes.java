package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Q-coin billing paths (content.payservice.example/qcoin/*), the Q-coin order of the pay server
 * (gamepay.example/internal/mobile_pay.json, bank_code MOBILE_QCOIN; the other bank codes go to
 * {@link PayRoutes#order}), the user centre's one-time
 * login ticket and bind-phone page (i.account.example/wap/*) and the device-position service
 * (content.payservice.example/index/position).
 * <p>
 * Billing: every order is created UNPAID and stays so, even after a pay request, which answers that
 * it is not paid; only a test's own {@link #markPaid(String)} makes it PAID. Mobile and Q-coin pay
 * passwords, the bound phone and the SMS codes are kept per user (qid) from what the flows send, or
 * from {@link #setQcoinPwd}. Replies are
 * {"result_code":"0000","result_msg":"","record":{...}}; 1008 means the Q/T login is missing.
 */
public final class QcoinRoutes {

    private static final String HOST = "content.payservice.example";
    private static final String UC_HOST = "i.account.example";
    private static final String UC_BIND_PAGE = "https://" + UC_HOST + "/wap/bindmobile";
    private static final int MAX_PWD_FAILS = 5;
    /** The answer to a pay that billing leaves unpaid. */
    private static final String UNPAID = "青币扣款未完成，订单未支付";

    private static final class User {
        String mobile;
        String mail;
        String mobilePwdMd5;
        int mobilePwdFails;
        String qcoinPwd;
        String question;
        String answer;
        long balanceFen;
    }

    private static final class Order {
        String id;
        String qid;
        long amountFen;
        String status = "UNPAID";
        String token;
        String seckey;
    }

    /** An SMS verification (or an order, for the reset-by-SMS code) signed with its own key. */
    private static final class SmsSession {
        String qid;
        String mobile;
        String seckey;
        String code;
    }

    private static final Map<String, User> users = new HashMap<String, User>();
    private static final Map<String, Order> orders = new HashMap<String, Order>();
    private static final Map<String, Order> ordersByToken = new HashMap<String, Order>();
    private static final Map<String, SmsSession> smsSessions = new HashMap<String, SmsSession>();
    private static final Map<String, String> smsByPhone = new HashMap<String, String>();
    private static final Map<String, String> verifyTokens = new HashMap<String, String>();
    private static final Map<String, String> rdTickets = new HashMap<String, String>();
    private static final Map<String, String[]> positionApps = new HashMap<String, String[]>();
    private static final SecureRandom random = new SecureRandom();
    private static int lastOrder;

    private QcoinRoutes() {
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** Forgets every user, order and ticket. */
    public static synchronized void reset() {
        users.clear();
        orders.clear();
        ordersByToken.clear();
        smsSessions.clear();
        smsByPhone.clear();
        verifyTokens.clear();
        rdTickets.clear();
        positionApps.clear();
    }

    /** Marks an order (trade id or order id) paid; only a test calls this. */
    public static synchronized void markPaid(String orderId) {
        orders.get(orderId).status = "PAID";
    }

    public static synchronized String orderStatus(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.status;
    }

    /** Sets the Q-coin balance of an account, in yuan. */
    public static synchronized void setBalance(String qid, String yuan) {
        user(qid).balanceFen = Math.round(Double.parseDouble(yuan) * 100);
    }

    /** The Q-coin balance of an account in fen (0 for an unknown account). */
    public static synchronized long balanceFen(String qid) {
        User user = users.get(qid);
        return user == null ? 0 : user.balanceFen;
    }

    /** Whether the account has set its mobile pay password / its Q-coin pay password. */
    public static synchronized boolean hasMobilePwd(String qid) {
        User user = users.get(qid);
        return user != null && user.mobilePwdMd5 != null;
    }

    public static synchronized boolean hasQcoinPwd(String qid) {
        User user = users.get(qid);
        return user != null && user.qcoinPwd != null;
    }

    /** The account a verified-password token was given to (the token is used up), or null. */
    public static synchronized String takeVerifyToken(String token) {
        return token == null ? null : verifyTokens.remove(token);
    }

    /**
     * Gives an account a Q-coin pay password with its security question (its number, e.g. "7") and
     * answer, kept in the form the code sends them: md5 of "360pay360" and the text.
     */
    public static synchronized void setQcoinPwd(String qid, String payPwd, String question, String answer) throws Exception {
        User user = user(qid);
        user.qcoinPwd = md5("360pay360" + payPwd);
        user.question = question;
        user.answer = md5("360pay360" + answer);
    }

    /** Gives an account a mail address (the user centre then offers its bind-phone page). */
    public static synchronized void setAccountMail(String qid, String mail) {
        user(qid).mail = mail;
    }

    public static synchronized String boundMobile(String qid) {
        return user(qid).mobile;
    }

    /** The last SMS code sent to a phone, as the phone would receive it. */
    public static synchronized String smsCode(String phone) {
        return smsByPhone.get(phone);
    }

    /** Registers an app of the position service. */
    public static synchronized void addPositionApp(String appid, String appkey, String secret) {
        positionApps.put(appid, new String[]{appkey, secret});
    }

    // ---- routes -----------------------------------------------------------------------------

    static void register() {
        route("/qcoin/query_mobilepwd", (r, u) -> ok(new JSONObject()
                .put("yaphonepwd", u.mobilePwdMd5 != null ? "Y" : "N")
                .put("qcoinpwd", u.qcoinPwd != null ? "Y" : "N")));
        route("/qcoin/create_order", QcoinRoutes::createOrder);
        route("/qcoin/check_set_mobilepwd", (r, u) -> {
            String kase = u.mobile != null ? "mobile" : u.mail != null ? "mail" : "none";
            return ok(new JSONObject().put("case", kase).put("mobile", u.mobile == null ? "" : u.mobile)
                    .put("uc_page", "mail".equals(kase) ? UC_BIND_PAGE : ""));
        });
        route("/qcoin/check_bind_mobile", (r, u) -> ok(new JSONObject()
                .put("has_ucmobile", u.mobile != null ? "Y" : "N")
                .put("has_ucemail", u.mail != null ? "Y" : "N")
                .put("ucpage", u.mail != null ? UC_BIND_PAGE : "")));
        route("/qcoin/check_mobile", QcoinRoutes::checkMobile);
        route("/qcoin/bind_mobile", (r, u) -> {
            String error = checkSmsCode(r, u);
            if (error != null) {
                return error;
            }
            u.mobile = r.param("mobile");
            return ok(new JSONObject().put("mobile", u.mobile));
        });
        route("/qcoin/verify_smscode", (r, u) -> {
            String error = checkSmsCode(r, u);
            return error != null ? error : ok(new JSONObject().put("token", newVerifyToken(r.param("qid"))));
        });
        route("/qcoin/set_mobilepwd", QcoinRoutes::setMobilePwd);
        route("/qcoin/verify_mobilepwd", QcoinRoutes::verifyMobilePwd);
        signedRoute("/qcoin/send_smscode", QcoinRoutes::sendSmsCode);
        signedRoute("/qcoin/order_info", (r, order) -> {
            User u = user(order.qid);
            return ok(new JSONObject().put("need_fee", yuan(order.amountFen)).put("balance", yuan(u.balanceFen))
                    .put("mobile_flag", u.mobilePwdMd5 != null ? "Y" : "N")
                    .put("qcoin_flag", u.qcoinPwd != null ? "Y" : "N")
                    .put("display_type", u.mobile != null ? "2" : "1"));
        });
        signedRoute("/qcoin/pay", QcoinRoutes::pay);
        signedRoute("/qcoin/set_paypwd", QcoinRoutes::setPayPwd);
        signedRoute("/qcoin/reset_paypwd", QcoinRoutes::resetPayPwd);
        StubServer.route("gamepay.example/internal/mobile_pay.json", QcoinRoutes::mobilePay);
        StubServer.route(UC_HOST + "/wap/getRd", QcoinRoutes::getRd);
        StubServer.route(UC_HOST + "/wap/rdLogin", request -> {
            String qid;
            synchronized (QcoinRoutes.class) {
                qid = rdTickets.remove(request.param("rd"));
            }
            return qid == null ? StubServer.Response.status(403)
                    : StubServer.Response.status(302).header("Location", request.param("destUrl"));
        });
        StubServer.route(UC_HOST + "/wap/bindmobile", request -> new StubServer.Response(200,
                "text/html; charset=utf-8", ("<html><body><form onsubmit=\"window.qcoinpay.bindMobileSuccess()\">"
                + "<input name=\"mobile\"/><input name=\"code\"/><button>绑定</button></form></body></html>")
                .getBytes(StandardCharsets.UTF_8)));
        StubServer.route(HOST + "/index/position", QcoinRoutes::position);
    }

    private interface UserRoute {
        String handle(StubServer.Request request, User user) throws Exception;
    }

    private interface OrderRoute {
        String handle(StubServer.Request request, Order order) throws Exception;
    }

    /** A path called with the session (qid and the Q cookie). */
    private static void route(String path, UserRoute route) {
        StubServer.route(HOST + path, request -> {
            synchronized (QcoinRoutes.class) {
                if (empty(request.param("qid")) || empty(request.param("q"))) {
                    return StubServer.Response.json(fail("1008", "登录已失效，请重新登录"));
                }
                return StubServer.Response.json(route.handle(request, user(request.param("qid"))));
            }
        });
    }

    /** A path called with an order's (or SMS session's) token and signed with its seckey. */
    private static void signedRoute(String path, OrderRoute route) {
        StubServer.route(HOST + path, request -> {
            synchronized (QcoinRoutes.class) {
                Order order = ordersByToken.get(request.param("token"));
                SmsSession sms = smsSessions.get(request.param("token"));
                String seckey = order != null ? order.seckey : sms != null ? sms.seckey : null;
                if (seckey == null) {
                    return StubServer.Response.json(fail("4010201", "token无效"));
                }
                if (!signed(request.params, seckey)) {
                    return StubServer.Response.json(fail("1003", "签名错误"));
                }
                if (order == null) {
                    order = new Order();
                    order.qid = sms.qid;
                    order.seckey = sms.seckey;
                }
                return StubServer.Response.json(route.handle(request, order));
            }
        });
    }

    private static String createOrder(StubServer.Request request, User user) throws Exception {
        if (user.mobilePwdMd5 == null) {
            return fail("2537", "未设置手机支付密码");
        }
        Order order = newOrder(request.param("qid"), Math.round(Double.parseDouble(request.param("pay_amount")) * 100));
        return ok(new JSONObject().put("trade_id", order.id).put("order_status", order.status));
    }

    private static String checkMobile(StubServer.Request request, User user) throws Exception {
        String mobile = request.param("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail("2501", "手机号格式不正确");
        }
        boolean exist = false;
        for (Map.Entry<String, User> entry : users.entrySet()) {
            exist |= mobile.equals(entry.getValue().mobile) && !entry.getKey().equals(request.param("qid"));
        }
        SmsSession session = new SmsSession();
        session.qid = request.param("qid");
        session.mobile = mobile;
        session.seckey = randomText(32);
        String token = randomText(24);
        smsSessions.put(token, session);
        return ok(new JSONObject().put("exist", exist ? "Y" : "N").put("token", token).put("seckey", session.seckey));
    }

    private static String sendSmsCode(StubServer.Request request, Order order) throws Exception {
        String phone = request.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("2501", "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsByPhone.put(phone, code);
        SmsSession session = smsSessions.get(request.param("token"));
        if (session == null) {
            // an order's token: the code resets the Q-coin pay password of the order's user
            session = new SmsSession();
            session.qid = order.qid;
            session.seckey = order.seckey;
            smsSessions.put(request.param("token"), session);
        }
        session.mobile = phone;
        session.code = code;
        return ok(new JSONObject().put("service", request.param("service")));
    }

    /** @return the error reply, or null when the code sent for the token matches */
    private static String checkSmsCode(StubServer.Request request, User user) throws Exception {
        SmsSession session = smsSessions.get(request.param("token"));
        if (session == null || !request.param("qid").equals(session.qid) || session.code == null
                || !session.mobile.equals(request.param("mobile"))) {
            return fail("2509", "请先获取验证码");
        }
        if (!session.code.equals(request.param("sms_code"))) {
            return fail("2510", "验证码错误");
        }
        smsSessions.remove(request.param("token"));
        return null;
    }

    private static String newVerifyToken(String qid) {
        String token = randomText(24);
        verifyTokens.put(token, qid);
        return token;
    }

    private static String setMobilePwd(StubServer.Request request, User user) throws Exception {
        String digits = new String(Base64.getDecoder().decode(request.param("mobile_pwd")), StandardCharsets.UTF_8);
        if (!digits.matches("\\d{6}") || !md5(digits).equals(request.param("mobile_pwd_md5"))) {
            return fail("2540", "密码格式不正确");
        }
        if (user.mobilePwdMd5 != null) {
            String qid = verifyTokens.remove(request.param("token") == null ? "" : request.param("token"));
            if (!request.param("qid").equals(qid)) {
                return fail("2538", "请先验证身份");
            }
        } else if (user.mobile == null) {
            return fail("2539", "请先绑定手机");
        }
        user.mobilePwdMd5 = md5(digits);
        user.mobilePwdFails = 0;
        return ok(new JSONObject());
    }

    private static String verifyMobilePwd(StubServer.Request request, User user) throws Exception {
        if (user.mobilePwdMd5 == null) {
            return fail("2537", "未设置手机支付密码");
        }
        if (user.mobilePwdFails >= MAX_PWD_FAILS) {
            return fail("2544", "密码错误次数过多，已被锁定");
        }
        if (!user.mobilePwdMd5.equals(request.param("mobile_pwd_md5"))) {
            user.mobilePwdFails++;
            return user.mobilePwdFails >= MAX_PWD_FAILS ? fail("2544", "密码错误次数过多，已被锁定")
                    : fail("2545", "手机支付密码错误");
        }
        user.mobilePwdFails = 0;
        return ok(new JSONObject().put("token", newVerifyToken(request.param("qid"))));
    }

    private static String pay(StubServer.Request request, Order order) throws Exception {
        if (order.id == null) {
            return fail("4010201", "token无效");
        }
        User user = user(order.qid);
        if (request.param("yaphonepwd") != null) {
            String digits = new String(Base64.getDecoder().decode(request.param("yaphonepwd")), StandardCharsets.UTF_8);
            if (user.mobilePwdMd5 == null || !user.mobilePwdMd5.equals(md5(digits))) {
                return fail("2545", "手机支付密码错误");
            }
        } else if (user.qcoinPwd == null
                || !user.qcoinPwd.equals(aesDecrypt(request.param("qid_paypwd"), order.seckey))) {
            return fail("2546", "支付密码错误");
        }
        if (user.balanceFen < order.amountFen) {
            return fail("2520", "青币余额不足");
        }
        if (!"PAID".equals(order.status)) {
            return fail("2547", UNPAID);
        }
        return ok(new JSONObject().put("order_id", order.id).put("order_status", order.status));
    }

    private static String setPayPwd(StubServer.Request request, Order order) throws Exception {
        User user = user(order.qid);
        String payPwd = aesDecrypt(request.param("paypwd"), order.seckey);
        if (empty(aesDecrypt(request.param("loginpwd"), order.seckey)) || empty(payPwd)
                || empty(request.param("question"))) {
            return fail("2541", "参数错误");
        }
        user.qcoinPwd = payPwd;
        user.question = request.param("question");
        user.answer = aesDecrypt(request.param("answer"), order.seckey);
        return ok(new JSONObject());
    }

    private static String resetPayPwd(StubServer.Request request, Order order) throws Exception {
        User user = user(order.qid);
        if ("question".equals(request.param("by"))) {
            if (user.question == null || !user.question.equals(request.param("reset_question"))
                    || !user.answer.equals(request.param("reset_answer"))) {
                return fail("2542", "密保答案错误");
            }
        } else {
            SmsSession session = smsSessions.get(request.param("token"));
            if (session == null || session.code == null || !session.code.equals(request.param("reset_smscode"))) {
                return fail("2510", "验证码错误");
            }
            session.code = null;
        }
        user.qcoinPwd = request.param("reset_paypass");
        return ok(new JSONObject());
    }

    private static StubServer.Response mobilePay(StubServer.Request request) throws Exception {
        if (!"MOBILE_QCOIN".equals(request.param("bank_code"))) {
            // the other channels' orders (the cash desk's): PayRoutes
            return PayRoutes.order(request);
        }
        synchronized (QcoinRoutes.class) {
            if (empty(request.param("user_id")) || empty(request.param("pay_info1"))) {
                return StubServer.Response.json("{\"error_code\":4009911,\"error\":\"登录已失效\"}");
            }
            Order order = newOrder(request.param("user_id"), Long.parseLong(request.param("amount")));
            JSONObject reply = new JSONObject().put("order_id", order.id).put("code", order.status.toLowerCase());
            if ("1".equals(request.param("has_qcoinpwd"))) {
                // the order for the Q-coin pay screen, which pays it with the pay password
                order.token = randomText(24);
                order.seckey = randomText(32);
                ordersByToken.put(order.token, order);
                reply.put("error_code", 0).put("record", new JSONObject().put("token", order.token).put("seckey", order.seckey));
            } else {
                // a charge on the balance, which billing leaves unpaid
                reply.put("error_code", 1).put("error", UNPAID);
            }
            return StubServer.Response.json(reply.toString());
        }
    }

    private static StubServer.Response getRd(StubServer.Request request) {
        String cookie = request.header("Cookie");
        if (cookie == null || !cookie.matches(".*Q=[^;]+.*") || empty(request.param("qid"))) {
            return StubServer.Response.json("{\"errno\":1008,\"errmsg\":\"登录已失效\"}");
        }
        String rd = randomText(16);
        synchronized (QcoinRoutes.class) {
            rdTickets.put(rd, request.param("qid"));
        }
        return StubServer.Response.json("{\"errno\":0,\"rd\":\"" + rd + "\"}");
    }

    private static StubServer.Response position(StubServer.Request request) throws Exception {
        String[] app;
        synchronized (QcoinRoutes.class) {
            app = positionApps.get(request.param("appid"));
        }
        if (app == null) {
            return StubServer.Response.text("{\"result_code\":\"1001\",\"result_msg\":\"unknown app\"}");
        }
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        byte[] key = app[0].getBytes(StandardCharsets.UTF_8);
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        String body = new String(des.doFinal(Base64.getDecoder().decode(request.param("secure_paras"))),
                StandardCharsets.UTF_8);
        int signAt = body.lastIndexOf("&sign=");
        Map<String, String> fields = new HashMap<String, String>();
        StubServer.parseForm(body, fields);
        JSONObject reply = new JSONObject();
        if (signAt < 0 || !md5(body.substring(0, signAt) + app[1]).equals(body.substring(signAt + 6))) {
            reply.put("result_code", "1002").put("result_msg", "sign error");
        } else {
            String source = !empty(fields.get("wm")) ? "wifi" : !empty(fields.get("bt")) ? "cell" : "ip";
            reply.put("result_code", "0000").put("record", new JSONObject().put("source", source)
                    .put("dev", request.param("dev")).put("model", fields.get("md")));
        }
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        return StubServer.Response.text(Base64.getEncoder().encodeToString(
                des.doFinal(reply.toString().getBytes(StandardCharsets.UTF_8))));
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static User user(String qid) {
        User user = users.get(qid);
        if (user == null) {
            user = new User();
            users.put(qid, user);
        }
        return user;
    }

    private static Order newOrder(String qid, long amountFen) {
        Order order = new Order();
        order.id = "Q" + System.currentTimeMillis() + (++lastOrder);
        order.qid = qid;
        order.amountFen = amountFen;
        orders.put(order.id, order);
        return order;
    }

    /** sign = md5(sorted non-empty k=v pairs without sign, joined by '&', + seckey) */
    private static boolean signed(Map<String, String> params, String seckey) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        String sign = sorted.remove("sign");
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (!empty(entry.getValue())) {
                joined.append(joined.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sign != null && sign.equals(md5(joined + seckey));
    }

    private static String aesDecrypt(String base64, String seckey) throws Exception {
        if (empty(base64)) {
            return "";
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(seckey.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(seckey.substring(16).getBytes(StandardCharsets.UTF_8)));
        return new String(aes.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String ok(JSONObject record) throws Exception {
        return new JSONObject().put("result_code", "0000").put("result_msg", "").put("record", record).toString();
    }

    private static String fail(String code, String msg) throws Exception {
        return new JSONObject().put("result_code", code).put("result_msg", msg).toString();
    }
}
