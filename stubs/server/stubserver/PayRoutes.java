package stubserver;

import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The pay server paths of the cash desk and the wallet: coupons, the 360币 balance,
 * the pay-password switches, the Alipay withholding agreement, the cash desk notice, the pay types,
 * the activity config, the orders of every channel (gamepay.example/internal/mobile_pay.json for
 * the bank codes other than MOBILE_QCOIN, through QcoinRoutes, and recharge/create_order.json),
 * the order status, the bank quick pay (card check, SMS code, confirm, bound cards, unbinding),
 * the limits, the pay history, coupon exchange, the feedback list and the pay-type guide.
 * <p>
 * The SDK sends most requests as k/d: the signed parameters DES-encrypted with a one-time key (d),
 * and that key RSA-encrypted with the SDK's public key (k). The stand-ins' key pair is
 * SupportRoutes' (it gives the SDK's cipher its public half): k is read with its private half, and
 * the tasks that decrypt their reply are answered DES-encrypted with the request's key.
 * <p>
 * Accounts are PassportRoutes', their access token CoreRoutes.accessToken; a wrong token answers
 * 4010201. Billing: every order is created UNPAID and stays so; only a test's own
 * {@link #markPaid(String)} makes it PAID (status_code 0).
 */
public final class PayRoutes {

    private static final String GAMEPAY = "gamepay.example";
    private static final String MGAME = "mgame.360.cn";
    private static final String API = "api.example";

    private static final class Order {
        String id;
        String qid;
        long amount;
        String bankCode;
        String productName;
        String status = "UNPAID";
        String smsCode;
        long time = System.currentTimeMillis();
    }

    private static final class Coupon {
        String code;
        long balance;
        long limit;
        String status = "1";
    }

    private static final class Card {
        String bindId;
        String number;
        String bank;
        String bankType;
    }

    private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private static final Map<String, List<Coupon>> coupons = new HashMap<String, List<Coupon>>();
    private static final Map<String, Coupon> exchangeCodes = new HashMap<String, Coupon>();
    private static final Map<String, String> withholding = new HashMap<String, String>();
    private static final Map<String, List<Card>> boundCards = new HashMap<String, List<Card>>();
    private static final Map<String, String> prepaidCards = new HashMap<String, String>();
    private static final Map<String, long[]> limits = new HashMap<String, long[]>();
    private static final Map<String, List<String[]>> feedback = new HashMap<String, List<String[]>>();
    private static final Map<String, String> guides = new HashMap<String, String>();
    private static JSONArray payTypes;
    private static long payTypesVersion = 1;
    private static String weixinChannel = "WEIXIN_SDK";
    private static String noticeText = "";
    private static String noticeUrl = "";
    private static String activityId = "";
    private static int lastOrder;

    private PayRoutes() {
    }

    static void register() {
        StubServer.route(API + "/coupon/query.json", encrypted(PayRoutes::couponQuery));
        StubServer.route(API + "/coupon/query_total.json", encrypted(PayRoutes::couponTotal));
        StubServer.route(API + "/mobile/query_mobilepwd.json", encrypted(PayRoutes::mobilePwdQuery));
        StubServer.route(API + "/bankpay/set_limit_v2.json", encrypted(PayRoutes::setMobilePwdLimit));
        StubServer.route(GAMEPAY + "/internal/pay_user_balance_v2.json", PayRoutes::balance);
        StubServer.route(GAMEPAY + "/recharge/create_order.json", PayRoutes::order);
        StubServer.route(GAMEPAY + "/internal/mobile_pay_status.json", PayRoutes::payStatus);
        StubServer.route(GAMEPAY + "/simple/mobile_pay_status.json", PayRoutes::payStatus);
        StubServer.route(GAMEPAY + "/bankpay/getverify.json", plain(PayRoutes::sendVerifyCode));
        StubServer.route(GAMEPAY + "/bankpay/get_bind_cards.json", plain(PayRoutes::bindCards));
        StubServer.route(GAMEPAY + "/feedback/my_list.json", PayRoutes::feedbackList);
        StubServer.route(MGAME + "/zfbpay/query_sign_status.json", encrypted(PayRoutes::signStatus));
        StubServer.route(MGAME + "/zfbpay/unsign.json", encrypted(PayRoutes::unsign));
        StubServer.route(MGAME + "/act/get_config.json", encrypted(PayRoutes::activityConfig));
        StubServer.route(MGAME + "/bankpay/confirmpay.json", plain(PayRoutes::confirmPay));
        StubServer.route(MGAME + "/bankpay/query_card_no.json", encrypted(PayRoutes::queryCardNo));
        StubServer.route(MGAME + "/bankpay/unbind_card.json", encrypted(PayRoutes::unbindCard));
        StubServer.route(MGAME + "/bankpay/query_limit.json", encrypted(PayRoutes::queryLimit));
        StubServer.route(MGAME + "/bankpay/set_limit.json", encrypted(PayRoutes::setLimit));
        StubServer.route(MGAME + "/page/history_list_v2", encrypted(PayRoutes::history));
        StubServer.route(MGAME + "/page/mobile_pay_guide.json", PayRoutes::guide);
        StubServer.route("mpay." + MGAME + "/page/mobile_config_v3.json", PayRoutes::payTypes);
        StubServer.route(MGAME + "/page/mobile_config_v3.json", PayRoutes::payTypes);
        StubServer.route("relation.gamebox.360.cn/9/ucenter/bulletin", PayRoutes::bulletin);
        StubServer.route("api.gamebox.360.cn/9/coupon/exchange", PayRoutes::couponExchange);
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** Forgets every order, coupon, agreement, card and setting. */
    public static synchronized void reset() {
        orders.clear();
        coupons.clear();
        exchangeCodes.clear();
        withholding.clear();
        boundCards.clear();
        prepaidCards.clear();
        limits.clear();
        feedback.clear();
        guides.clear();
        payTypes = null;
        payTypesVersion++;
        weixinChannel = "WEIXIN_SDK";
        noticeText = "";
        noticeUrl = "";
        activityId = "";
    }

    /** Marks an order paid; only a test calls this. */
    public static synchronized void markPaid(String orderId) {
        orders.get(orderId).status = "PAID";
    }

    public static synchronized String orderStatus(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? QcoinRoutes.orderStatus(orderId) : order.status;
    }

    /** The ids of the orders of a channel (bank code), oldest first. */
    public static synchronized List<String> orderIds(String bankCode) {
        List<String> ids = new ArrayList<String>();
        for (Order order : orders.values()) {
            if (order.bankCode.equalsIgnoreCase(bankCode)) {
                ids.add(order.id);
            }
        }
        return ids;
    }

    /** An unpaid order of a user, as a channel would have placed it; returns its id. */
    public static synchronized String addOrder(String qid, String bankCode, long amount, String productName) {
        return newOrder(qid, amount, bankCode, productName).id;
    }

    /** Gives a user a coupon of balance fen for orders of at least limit fen. */
    public static synchronized void addCoupon(String qid, String code, long balance, long limit) {
        Coupon coupon = new Coupon();
        coupon.code = code;
        coupon.balance = balance;
        coupon.limit = limit;
        couponsOf(qid).add(coupon);
    }

    /** An exchange code that turns into a coupon of balance fen. */
    public static synchronized void addExchangeCode(String code, long balance, long limit) {
        Coupon coupon = new Coupon();
        coupon.code = "C" + code;
        coupon.balance = balance;
        coupon.limit = limit;
        exchangeCodes.put(code, coupon);
    }

    /** The user has signed the Alipay withholding agreement with this Alipay account. */
    public static synchronized void signWithholding(String qid, String account) {
        withholding.put(qid, account);
    }

    public static synchronized boolean isWithholdingSigned(String qid) {
        return withholding.containsKey(qid);
    }

    /** Binds a bank card to a user (as an earlier quick pay would have). */
    public static synchronized String bindCard(String qid, String number, String bank, String bankType) {
        Card card = new Card();
        card.bindId = "B" + (++lastOrder);
        card.number = number;
        card.bank = bank;
        card.bankType = bankType;
        cardsOf(qid).add(card);
        return card.bindId;
    }

    public static synchronized int boundCardCount(String qid) {
        return cardsOf(qid).size();
    }

    /** A prepaid card (number and password) that the card channel accepts. */
    public static synchronized void addPrepaidCard(String number, String password) {
        prepaidCards.put(number, password);
    }

    /** The SMS code sent for a bank quick-pay order. */
    public static synchronized String smsCode(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.smsCode;
    }

    /** The channel_type that WeChat orders answer (WEIXIN_SDK, HEEPAY_WEIXIN, IPAY_WEIXIN_WAP …). */
    public static synchronized void setWeixinChannel(String channel) {
        weixinChannel = channel;
    }

    /** The pay types the config answers (records of mobile_config_v3), a new version each time. */
    public static synchronized void setPayTypes(JSONArray records) {
        payTypes = records;
        payTypesVersion++;
    }

    public static synchronized void setNotice(String text, String url) {
        noticeText = text;
        noticeUrl = url;
    }

    public static synchronized void setActivity(String id) {
        activityId = id;
    }

    public static synchronized long[] limitOf(String qid) {
        return limitsOf(qid).clone();
    }

    public static synchronized void addFeedback(String qid, String content, String reply) {
        List<String[]> list = feedback.get(qid);
        if (list == null) {
            list = new ArrayList<String[]>();
            feedback.put(qid, list);
        }
        list.add(new String[]{content, reply});
    }

    public static synchronized void setGuide(String bankCode, String text) {
        guides.put(bankCode, text);
    }

    // ---- the k/d scheme ---------------------------------------------------------------------

    private interface Handler {
        JSONObject handle(StubServer.Request request, Map<String, String> params) throws Exception;
    }

    /** Decrypts a value that the SDK RSA-encrypted (RsaUtils), with SupportRoutes' key pair. */
    public static String rsaDecrypt(String base64) {
        return SupportRoutes.rsaDecrypt(base64);
    }

    /** The one-time DES key of a k/d request (null when k cannot be read). */
    public static String requestKey(StubServer.Request request) {
        return rsaDecrypt(request.param("k"));
    }

    /** The parameters of a request: d decrypted with the key for k/d requests, else the form/query. */
    static Map<String, String> params(StubServer.Request request, String key) {
        Map<String, String> params = new LinkedHashMap<String, String>(request.params);
        if (key != null && request.param("d") != null) {
            String plain = DesCrypto.decryptBase64(request.param("d"), key);
            params.clear();
            StubServer.parseForm(plain, params);
        }
        return params;
    }

    /** A k/d request answered DES-encrypted with its key. */
    private static StubServer.Route encrypted(Handler handler) {
        return request -> {
            String key = requestKey(request);
            if (key == null) {
                return StubServer.Response.status(400);
            }
            JSONObject answer;
            synchronized (PayRoutes.class) {
                answer = handler.handle(request, params(request, key));
            }
            return StubServer.Response.text(DesCrypto.encryptToBase64(answer.toString(), key));
        };
    }

    /** A k/d request whose task reads the reply as it is. */
    private static StubServer.Route plain(Handler handler) {
        return request -> {
            String key = requestKey(request);
            if (key == null) {
                return StubServer.Response.status(400);
            }
            synchronized (PayRoutes.class) {
                return StubServer.Response.json(handler.handle(request, params(request, key)).toString());
            }
        };
    }

    /** sign = md5 of the non-empty values in key order, each followed by '#', then the key. */
    private static boolean signed(Map<String, String> params, String key) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        String sign = sorted.remove("sign");
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                base.append(entry.getValue()).append('#');
            }
        }
        return sign != null && sign.equals(StringUtils.md5Hex(base + key));
    }

    private static boolean signedBySignKey(Map<String, String> params) {
        return signed(params, FileUtils.getSignKey(RuntimeEnvironment.getApplication()));
    }

    private static boolean signedBySecret(Map<String, String> params) {
        return signed(params, FileUtils.getAppSecret(RuntimeEnvironment.getApplication()));
    }

    /** The qid whose access token the parameters carry, or null. */
    private static String user(Map<String, String> params) {
        PassportRoutes.Account account = LoginRoutes.byAccessToken(params.get("access_token"));
        return account != null && account.qid.equals(params.get("user_id")) ? account.qid : null;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", 0).put("error", "");
    }

    private static JSONObject fail(int code, String error) throws Exception {
        return new JSONObject().put("error_code", code).put("error", error).put("error_msg", error);
    }

    private static JSONObject signError() throws Exception {
        return fail(4009909, "签名错误");
    }

    private static JSONObject tokenError() throws Exception {
        return fail(4010201, "登录已失效，请重新登录");
    }

    private static List<Coupon> couponsOf(String qid) {
        List<Coupon> list = coupons.get(qid);
        if (list == null) {
            list = new ArrayList<Coupon>();
            coupons.put(qid, list);
        }
        return list;
    }

    private static List<Card> cardsOf(String qid) {
        List<Card> list = boundCards.get(qid);
        if (list == null) {
            list = new ArrayList<Card>();
            boundCards.put(qid, list);
        }
        return list;
    }

    private static long[] limitsOf(String qid) {
        long[] limit = limits.get(qid);
        if (limit == null) {
            limit = new long[]{20000, 0};
            limits.put(qid, limit);
        }
        return limit;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static JSONObject couponJson(Coupon coupon) throws Exception {
        return new JSONObject().put("coupon_source", "stand-in").put("code", coupon.code)
                .put("balance", String.valueOf(coupon.balance)).put("coupon_limit", String.valueOf(coupon.limit))
                .put("valid_begin", today()).put("valid_end", "2099-12-31").put("coupon_status", coupon.status)
                .put("valid_apps", new JSONArray());
    }

    // ---- coupons, balance, passwords --------------------------------------------------------

    private static JSONObject couponQuery(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySecret(p)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        JSONArray list = new JSONArray();
        for (Coupon coupon : couponsOf(qid)) {
            if (p.get("status") == null || p.get("status").equals(coupon.status)) {
                list.put(couponJson(coupon));
            }
        }
        return ok().put("time", today()).put("coupons", list);
    }

    private static JSONObject couponTotal(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySecret(p)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        int[] counts = new int[4];
        for (Coupon coupon : couponsOf(qid)) {
            counts[Math.min(3, Integer.parseInt(coupon.status))]++;
        }
        return ok().put("valid_coupons", String.valueOf(counts[1])).put("total_coupon", new JSONObject()
                .put("1", String.valueOf(counts[1])).put("2", String.valueOf(counts[2])).put("3", String.valueOf(counts[3])));
    }

    private static StubServer.Response balance(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        JSONObject answer;
        if (!signedBySignKey(p)) {
            answer = signError();
        } else if (user(p) == null) {
            answer = tokenError();
        } else {
            answer = ok().put("balance", QcoinRoutes.balanceFen(p.get("user_id")) / 100)
                    .put("timestamp", System.currentTimeMillis());
        }
        return StubServer.Response.json(answer.toString());
    }

    private static JSONObject mobilePwdQuery(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySecret(p)) {
            return signError();
        }
        String qid = p.get("user_id");
        if (qid == null || p.get("qcookie") == null || p.get("qcookie").isEmpty()) {
            return fail(4009911, "登录已失效，请重新登录");
        }
        return ok().put("has_mobilepwd", QcoinRoutes.hasMobilePwd(qid) ? "1" : "0")
                .put("has_qcoinpwd", QcoinRoutes.hasQcoinPwd(qid) ? "1" : "0");
    }

    // ---- the Alipay withholding agreement -----------------------------------------------------

    private static JSONObject signStatus(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        String account = withholding.get(qid);
        JSONObject data = new JSONObject();
        if (account != null) {
            data.put("sign_url", "").put("token", StringUtils.md5Hex("daikou:" + qid)).put("account_id", account);
        } else {
            data.put("sign_url", "https://" + GAMEPAY + "/zfbpay/sign?user_id=" + qid + "&return_url="
                    + p.get("return_url")).put("token", "").put("account_id", "");
        }
        return ok().put("sign_data", data);
    }

    private static JSONObject unsign(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        if (!p.get("account_no").equals(withholding.get(qid))) {
            return fail(1, "未开通支付宝免密支付");
        }
        withholding.remove(qid);
        return ok();
    }

    // ---- cash desk notice, pay types, activity ------------------------------------------------

    private static StubServer.Response bulletin(StubServer.Request request) throws Exception {
        JSONObject answer = LoginRoutes.byAccessToken(request.param("access_token")) == null
                ? new JSONObject().put("errno", 4010201).put("errmsg", "access_token无效")
                : new JSONObject().put("errno", 0).put("data", new JSONObject().put("msg", noticeText).put("url", noticeUrl));
        return StubServer.Response.json(answer.toString());
    }

    private static JSONArray defaultPayTypes() throws Exception {
        JSONArray records = new JSONArray();
        String[][] types = {
                {"zfb", "支付宝", "确认无误后去支付宝付款", "去支付宝付款"},
                {"MOBILE_WEIXIN", "微信", "确认无误后去微信付款", "去微信付款"},
                {"ZFB_DAIKOU", "支付宝免密", "开通支付宝小额免密支付，享受免密便捷支付体验。", "确认开通并付款"},
                {"360bi", "360币", "使用360币余额支付", "用360币支付"},
                {"BANK_QUICKPAY", "银行卡", "", "立即支付"},
                {"MOBILE_CARD", "充值卡", "所选面值与卡实际面值不符时，卡内余额将充入360币", "立即付款"}};
        for (String[] type : types) {
            records.put(new JSONObject().put("bank_code", type[0]).put("name", type[1]).put("money_type", 0)
                    .put("min_money", 100).put("max_money", 500000).put("tip", type[2]).put("action_text", type[3])
                    .put("tpl", "360bi").put("rate", "1.0").put("default_money", 5000).put("coupon_switch", 1)
                    .put("qcoin_switch", 1).put("options", new JSONArray().put("1000").put("5000").put("10000")));
        }
        return records;
    }

    private static StubServer.Response payTypes(StubServer.Request request) throws Exception {
        JSONObject answer;
        synchronized (PayRoutes.class) {
            if (!signedBySignKey(request.params)) {
                answer = signError();
            } else {
                answer = ok().put("last_modified", payTypesVersion);
                // an unchanged list (the client's last_modified) is answered without records
                if (!String.valueOf(payTypesVersion).equals(request.param("last_modified"))) {
                    answer.put("records", payTypes != null ? payTypes : defaultPayTypes());
                }
            }
        }
        return StubServer.Response.json(answer.toString());
    }

    private static JSONObject activityConfig(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        if (user(p) == null) {
            return tokenError();
        }
        JSONObject data = new JSONObject().put("time", today());
        if (!activityId.isEmpty()) {
            data.put("recharge", new JSONObject().put("id", activityId).put("begin_time", today())
                    .put("end_time", "2099-12-31").put("rebate_type", "1").put("rebates", new JSONArray()));
            data.put("ad", new JSONArray().put(new JSONObject().put("pic", "https://" + GAMEPAY + "/act/" + activityId + ".png")
                    .put("url", "https://" + GAMEPAY + "/act/" + activityId).put("begin_time", today())
                    .put("end_time", "2099-12-31")));
        }
        return new JSONObject().put("error_code", 0).put("data", data);
    }

    // ---- orders -----------------------------------------------------------------------------

    private static Order newOrder(String qid, long amount, String bankCode, String productName) {
        Order order = new Order();
        order.id = String.valueOf(1700000000L + (++lastOrder));
        order.qid = qid;
        order.amount = amount;
        order.bankCode = bankCode;
        order.productName = productName;
        orders.put(order.id, order);
        return order;
    }

    /** An order of any channel but Q-coin: GET (the pay URL) or POST (the card and quick-pay tasks). */
    static StubServer.Response order(StubServer.Request request) throws Exception {
        JSONObject answer;
        synchronized (PayRoutes.class) {
            answer = placeOrder(request.params);
        }
        return StubServer.Response.json(answer.toString());
    }

    private static JSONObject placeOrder(Map<String, String> p) throws Exception {
        // qdas_m2, oaid (and m2) may be sent beside the signed parameters
        Map<String, String> signedPart = new TreeMap<String, String>(p);
        for (String extra : new String[]{"qdas_m2", "oaid", "m2"}) {
            if (!signedBySignKey(signedPart)) {
                signedPart.remove(extra);
            }
        }
        if (!signedBySignKey(signedPart)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        String bankCode = p.get("bank_code") == null ? "" : p.get("bank_code");
        long amount;
        try {
            amount = Long.parseLong(p.get("amount"));
        } catch (Exception e) {
            return fail(400, "金额不正确");
        }
        if (amount <= 0) {
            return fail(400, "金额不正确");
        }
        if (p.get("coupon_code") != null && !p.get("coupon_code").isEmpty()) {
            Coupon used = null;
            for (Coupon coupon : couponsOf(qid)) {
                if (coupon.code.equals(p.get("coupon_code")) && "1".equals(coupon.status) && coupon.limit <= amount) {
                    used = coupon;
                }
            }
            if (used == null) {
                return fail(400, "代金券不可用");
            }
        }
        String name = p.get("product_name");
        if ("zfb".equalsIgnoreCase(bankCode)) {
            Order order = newOrder(qid, amount, bankCode, name);
            String paydata = "partner=\"stand-in\"&out_trade_no=\"" + order.id + "\"&subject=\"" + name
                    + "\"&total_fee=\"" + String.format("%d.%02d", amount / 100, amount % 100) + "\"&sign_type=\"RSA\"";
            return new JSONObject().put("code", "success").put("order_id", order.id).put("paydata", paydata);
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
            Order order = newOrder(qid, amount, bankCode, name);
            JSONObject now = new JSONObject().put("appid", "wx_stand_in").put("partnerid", "stand-in")
                    .put("prepayid", "prepay" + order.id).put("package", "Sign=WXPay").put("noncestr", StringUtils.md5Hex(order.id))
                    .put("timestamp", String.valueOf(order.time / 1000)).put("sign", StringUtils.md5Hex("wx" + order.id));
            JSONObject paydata = new JSONObject().put("channel_type", weixinChannel)
                    .put("url", "https://" + GAMEPAY + "/weixin/wap_pay?order_id=" + order.id)
                    .put("bank_trade_code", "H" + order.id).put("inner_trade_code", order.id).put("angent_id", "")
                    .put("now_params", now.toString());
            return new JSONObject().put("code", "S").put("order_id", order.id).put("paydata", paydata.toString());
        } else if ("MOBILE_PAYPALM".equalsIgnoreCase(bankCode)) {
            Order order = newOrder(qid, amount, bankCode, name);
            return ok().put("code", "success").put("order_id", order.id).put("paydata", order.id);
        } else if ("ZFB_DAIKOU".equalsIgnoreCase(bankCode)) {
            if (p.get("pay_info1") == null || p.get("pay_info1").isEmpty()) {
                return fail(4009911, "登录已失效，请重新登录");
            }
            Order order = newOrder(qid, amount, bankCode, name);
            if (!withholding.containsKey(qid)) {
                String signUrl = "https://" + GAMEPAY + "/zfbpay/sign?order_id=" + order.id + "&return_uri=" + p.get("return_uri");
                return ok().put("order_id", order.id).put("paydata", new JSONObject().put("sign_url", signUrl).toString());
            }
            // signed: the withholding charge is not made here, the order stays unpaid
            return fail(1, "代扣扣款未完成，订单未支付").put("order_id", order.id);
        } else if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
            JSONObject quick = new JSONObject(rsaDecrypt(p.get("quick_info")));
            String cardNo = quick.optString("card_no");
            if (cardNo.isEmpty() && quick.optString("bind_id").isEmpty()) {
                return fail(2, "请输入银行卡号");
            }
            Order order = newOrder(qid, amount, bankCode, name);
            return ok().put("order_id", order.id).put("need_send_sms", 1).put("has_send_sms", 0)
                    .put("need_confirm_pay", 1).put("channel_type", "YEEPAY_QUICKPAY").put("smscodelen", 6);
        } else if (bankCode.endsWith("CARD")) {
            String number = rsaDecrypt(p.get("card_number"));
            String password = rsaDecrypt(p.get("card_pwd"));
            if (password == null || !password.equals(prepaidCards.get(number))) {
                return fail(15, "卡号或密码错误").put("card_type_name", "充值卡").put("card_number", number);
            }
            Order order = newOrder(qid, amount, bankCode, name);
            return ok().put("order_id", order.id);
        }
        return fail(400, "unsupported bank_code");
    }

    private static StubServer.Response payStatus(StubServer.Request request) throws Exception {
        JSONObject answer;
        synchronized (PayRoutes.class) {
            Map<String, String> p = request.params;
            String status = orderStatus(p.get("order_id"));
            if (!signedBySignKey(p)) {
                answer = signError();
            } else if (status == null) {
                answer = fail(4009909, "订单不存在");
            } else if ("PAID".equals(status)) {
                answer = ok().put("status_code", 0).put("status_text", "支付成功");
            } else {
                answer = ok().put("status_code", 1).put("status_text", "订单尚未支付成功");
            }
        }
        return StubServer.Response.json(answer.toString());
    }

    // ---- bank quick pay -----------------------------------------------------------------------

    private static JSONObject queryCardNo(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        if (user(p) == null) {
            return tokenError();
        }
        String cardNo = new JSONObject(rsaDecrypt(p.get("quick_info"))).optString("card_no");
        // card BINs the stand-in knows: the bank, and the channel that serves it
        String[] bank = cardNo.startsWith("6225") ? new String[]{"招商银行", "cmb", "YEEPAY_QUICKPAY"}
                : cardNo.startsWith("6222") ? new String[]{"工商银行", "icbc", "YEEPAY_QUICKPAY"}
                : cardNo.startsWith("6228") ? new String[]{"农业银行", "abc", "PAYPALM_API"} : null;
        if (bank == null || cardNo.length() < 16) {
            return fail(2, "暂不支持该银行卡");
        }
        return ok().put("cardtype", cardType(cardNo)).put("channel_type", bank[2]).put("bank", bank[0])
                .put("banktype", bank[1]).put("card_no", cardNo).put("max_money", 500000).put("active", 1)
                .put("sub_bank_code", bank[1].toUpperCase()).put("ui_fields", new JSONArray().put("accname").put("idno").put("card_phone"));
    }

    /** The type of a card as the code reads it: the stand-in knows BIN 6225 as credit, the others as debit. */
    private static String cardType(String cardNo) {
        return cardNo.startsWith("6225") ? "CREDIT_QUICKPAY" : "DEBIT_QUICKPAY";
    }

    private static JSONObject sendVerifyCode(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        Order order = orders.get(p.get("order_id"));
        if (user(p) == null || order == null || !order.qid.equals(p.get("user_id"))) {
            return fail(20, "订单不存在");
        }
        if (p.get("card_phone") == null || !p.get("card_phone").matches("1\\d{10}")) {
            return fail(21, "手机号格式不正确");
        }
        order.smsCode = String.format("%06d", (int) (Math.random() * 1000000));
        return ok().put("order_id", order.id).put("interval", 60);
    }

    private static JSONObject confirmPay(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        Order order = orders.get(p.get("order_id"));
        if (user(p) == null || order == null) {
            return fail(20, "订单不存在");
        }
        if (order.smsCode == null || !order.smsCode.equals(p.get("smscode"))) {
            return fail(22, "短信验证码错误");
        }
        // the bank debit is left to the bank: the order stays unpaid
        return ok().put("order_id", order.id);
    }

    private static JSONObject bindCards(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        JSONArray cards = new JSONArray();
        for (Card card : cardsOf(qid)) {
            cards.put(new JSONObject().put("bindid", card.bindId).put("bank", card.bank).put("banktype", card.bankType)
                    .put("cardlastno", card.number.substring(card.number.length() - 4)).put("cardtype", cardType(card.number))
                    .put("channel_type", "YEEPAY_QUICKPAY").put("sub_bank_code", card.bankType.toUpperCase()).put("active", 1));
        }
        return new JSONObject().put("error_code", 0).put("error_msg", "").put("cards", cards);
    }

    private static JSONObject unbindCard(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        String bindId = new JSONObject(rsaDecrypt(p.get("quick_info"))).optString("bind_id");
        for (Card card : cardsOf(qid)) {
            if (card.bindId.equals(bindId)) {
                cardsOf(qid).remove(card);
                return ok().put("error_msg", "").put("bind_id", bindId);
            }
        }
        return fail(1, "银行卡未绑定");
    }

    // ---- limits -------------------------------------------------------------------------------

    private static JSONObject queryLimit(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        long[] limit = limitsOf(qid);
        return ok().put("pin_amount", limit[0]).put("limit_switch", limit[1])
                .put("has_mobilepwd", QcoinRoutes.hasMobilePwd(qid) ? "1" : "0")
                .put("valid_amounts", new JSONArray().put(20000).put(50000).put(100000));
    }

    private static JSONObject setLimit(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        long pin = Long.parseLong(p.get("pin_amount"));
        if (pin != 20000 && pin != 50000 && pin != 100000) {
            return fail(3, "额度不正确");
        }
        limitsOf(qid)[0] = pin;
        return ok();
    }

    private static JSONObject setMobilePwdLimit(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySecret(p)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        if (!qid.equals(QcoinRoutes.takeVerifyToken(p.get("token")))) {
            return fail(2545, "请先验证手机支付密码");
        }
        long[] limit = limitsOf(qid);
        limit[0] = Long.parseLong(p.get("pin_amount"));
        limit[1] = "1".equals(p.get("limit_switch")) ? 1 : 0;
        return ok();
    }

    // ---- history, exchange, feedback, guide -----------------------------------------------------

    private static JSONObject history(StubServer.Request request, Map<String, String> p) throws Exception {
        if (!signedBySignKey(p)) {
            return signError();
        }
        String qid = user(p);
        if (qid == null) {
            return tokenError();
        }
        List<Order> mine = new ArrayList<Order>();
        for (Order order : orders.values()) {
            if (order.qid.equals(qid)) {
                mine.add(order);
            }
        }
        Collections.reverse(mine);
        int size = Integer.parseInt(p.get("page_size"));
        int from = (Integer.parseInt(p.get("page")) - 1) * size;
        JSONArray records = new JSONArray();
        for (int i = from; i < mine.size() && i < from + size; i++) {
            Order order = mine.get(i);
            records.put(new JSONObject().put("order_id", order.id).put("product_name", order.productName)
                    .put("amount", String.valueOf(order.amount)).put("bank_name", order.bankCode)
                    .put("status", "PAID".equals(order.status) ? "支付成功" : "未支付")
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(order.time))));
        }
        return ok().put("total", mine.size()).put("records", records);
    }

    private static StubServer.Response couponExchange(StubServer.Request request) throws Exception {
        JSONObject answer;
        synchronized (PayRoutes.class) {
            Map<String, String> p = request.params;
            String qid = user(p);
            Coupon coupon = exchangeCodes.get(p.get("code"));
            if (!signedBySignKey(p)) {
                answer = new JSONObject().put("errno", 4009909).put("errmsg", "签名错误");
            } else if (qid == null) {
                answer = new JSONObject().put("errno", 4010201).put("errmsg", "登录已失效，请重新登录");
            } else if (coupon == null) {
                answer = new JSONObject().put("errno", 1).put("errmsg", "兑换码无效");
            } else {
                exchangeCodes.remove(p.get("code"));
                couponsOf(qid).add(coupon);
                answer = new JSONObject().put("errno", 0).put("errmsg", "").put("time", today()).put("data", couponJson(coupon));
            }
        }
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response feedbackList(StubServer.Request request) throws Exception {
        JSONObject answer;
        synchronized (PayRoutes.class) {
            PassportRoutes.Account account = PassportRoutes.signedIn(request);
            if (!signedBySignKey(request.params)) {
                answer = signError();
            } else if (account == null || !account.qid.equals(request.param("user_id"))) {
                answer = fail(4009911, "登录已失效，请重新登录");
            } else {
                JSONArray list = new JSONArray();
                List<String[]> items = feedback.get(account.qid);
                for (int i = 0; items != null && i < items.size(); i++) {
                    list.put(new JSONObject().put("content", items.get(i)[0]).put("reply", items.get(i)[1]));
                }
                answer = ok().put("list", list);
            }
        }
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response guide(StubServer.Request request) throws Exception {
        String text;
        synchronized (PayRoutes.class) {
            text = guides.get(request.param("bank_code"));
        }
        JSONObject answer = text == null ? fail(1, "没有说明") : ok().put("guide", text);
        return StubServer.Response.json(answer.toString());
    }
}
