/*
 * Runs the payment flow inside a host activity: run() checks the callback id, network, token and
 * login, cleans the app user name, and installs PayActivityControl on the activity by reflection.
 * That control's onCreateControl validates the amount and starts a chain of callbacks: an optional
 * token check and bank-card prefetch, then coupon, balance, password, sign-status, notice and
 * pay-type requests, then proceedPay and the activity config request, each started from the
 * previous one's callback. The chain ends by placing the PayCenter view in a single root
 * FrameLayout. The shared Intent is the state that links these steps: almost every step writes
 * extras (amount, qihoo_amount, daikou_token, marquee_text, ad_pic and others) that later steps
 * and the views read. Lifecycle, back, result and new-intent events are routed to whichever of
 * PayCenter or PayPanel is attached, and a lost login or a cancel ends in a dialog that reports an
 * error through CallbackActivity.execCallback before finishing.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.analytics.CommonConfig;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.request.ResultCallback;
import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.qiku.OnQikuTokenCheckListener;
import com.qihoo.gamecenter.sdk.login.plugin.qiku.QikuTokenManager;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayState;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.payutil.PayHelper;
import com.qihoo.gamecenter.sdk.pay.payutil.PayPreferenceUtils;
import com.qihoo.gamecenter.sdk.pay.payutil.PayStatHelper;
import com.qihoo.gamecenter.sdk.pay.payutil.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.payutil.PayUiHelper;
import com.qihoo.gamecenter.sdk.pay.payutil.ViewActionHandler;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.CheckoutCounterReportTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.GetPayTypeTask;
import com.qihoo.gamecenter.sdk.pay.task.MobilePwdQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.QihooBiBalanceTask;
import com.qihoo.gamecenter.sdk.pay.task.RechargeActConfigTask;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.pay.view.PayPanel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付控制器
 */
public class Pay implements ActionHandler.ActivityHandler {

    /**
     * Log tag passed to every SdkLog call in this class.
     */
    private static final String TAG = "Pay";

    /**
     * 当前支付使用的Activity
     */
    private Activity activity;

    /**
     * 当前支付view
     */
    private PayPanel payView;

    /**
     * 当前支付页面内容view
     */
    private PayCenter payCenterView;

    /**
     * 活动配置Task
     */
    private RechargeActConfigTask activityConfigTask;

    /**
     * Read from the function_code extra in run(); 1025, 1035 and 1036 pick the validation path in
     * onCreateControl and isPayTypeAvailable, and the latter two also select the required pay type
     * through PayTypeUtils.payTypeForCode.
     */
    private int functionCode;

    /**
     * Set only by selectPayType, and null whenever the requested kind was not found or not
     * allowed; isAmountWithinLimit and isSelectedPayTypeValid treat null as failure.
     */
    private PayType selectedPayType;

    /**
     * The launch intent, kept and written to by the whole request chain, so values placed here by
     * one step are how the next steps and the pay views get their inputs.
     */
    private Intent intent;

    /**
     * Content view created in onCreateControl; showPayCenter and showPayView both remove all
     * children before adding theirs, so it holds one pay view at a time.
     */
    private FrameLayout rootLayout;

    /**
     * Result of the last coupon query; it stays at its previous value when the query returns null,
     * and proceedPay reads only the first entry.
     */
    private ArrayList<CouponInfo> coupons;
    /**
     * Balance request kept so a newer coupon response can cancel it before starting another, which
     * means only the latest one writes qihooAmount.
     */
    private AsyncTask couponBalanceTask;

    /**
     * -999999999 means "balance unknown"; it is reset to this before each balance response is read
     * and is written back into the qihoo_amount extra as text.
     */
    private long qihooAmount = -999999999;

    /**
     * The next four fields are built lazily by showAmountDialog and reused each time the amount
     * picker is shown again.
     */
    private LinearLayout amountContainer;

    private PayAmountSelectorGrid amountGrid = null;

    private PayDialog amountDialog = null;

    private Button payButton = null;

    /**
     * Entry point from ActionHandler; it validates the request and attaches the lifecycle control,
     * while UI building waits for onCreateControl.
     */
    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        // A missing callback_id reads as 0; if CallbackChecker rejects the id the host is finished
        // at once, before any field here is set.
        long callbackId = intent.getLongExtra("callback_id", 0);
        if (!CallbackChecker.isValidCallback(callbackId)) {
            ((Activity) activityHost).finish();
            return;
        }

        activity = (Activity) activityHost;
        this.intent = intent;
        functionCode = intent.getIntExtra("function_code", 0);


        // 检查网络状态
        if (!ConnectionTools.isNetworkAvailable(activity)) {
            ToastUtil.showToastDefault(activity, "网络环境不通");
            activity.finish();
            return;
        }
        // When QhSdkToggle's isDanjiInHost check is true, the access token, login flag and user id
        // are not checked at all.
        if (!QhSdkToggle.getInstance().isDanjiInHost("Pay run")) {
            // 检查参数
            String token = intent.getStringExtra("access_token");
            if (TextUtils.isEmpty(token)) {
                ToastUtil.showToast(activity, "支付参数ACCESS_TOKEN为空，无法调用支付", Toast.LENGTH_LONG, Gravity.BOTTOM);
                SdkLog.logDebug(TAG, "支付参数ACCESS_TOKEN为空，无法调用支付");
                activity.finish();
                return;
            }
            // 检查当前用户是否已经登陆
            if (!CurrentUser.isLoginFlag()) {
                ToastUtil.showToast(activity, "请登录后，再支付", Toast.LENGTH_LONG, Gravity.BOTTOM);
                SdkLog.logDebug(TAG, "用户未登录，QT为空，无法调用支付");
                activity.finish();
                return;
            }

            // The user id from the intent fills CurrentUser's qid only when no qid is set yet, so
            // an existing qid is never replaced here.
            String qihooUserId = intent.getStringExtra("qihoo_user_id");
            if (TextUtils.isEmpty(qihooUserId)) {
                ToastUtil.showToast(activity, "支付参数QIHOO_USER_ID为空，无法调用支付", Toast.LENGTH_LONG, Gravity.BOTTOM);
                SdkLog.logDebug(TAG, "支付参数QIHOO_USER_ID为空，无法调用支付");
                activity.finish();
                return;
            }

            if (TextUtils.isEmpty(CurrentUser.getQid())) {
                CurrentUser.setQid(qihooUserId);
            }
        }

        //屏蔽特殊符号
        String appUserName = this.intent.getStringExtra("app_user_name");

        SdkLog.logVerbose("jw", "appname:" + appUserName);

        // stripSymbols removes the listed punctuation and trims, for example "Tom@#1 " becomes
        // "Tom1"; a name made only of symbols, or a null name, ends up empty and is replaced with
        // undefine_name below.
        String appname1 = stripSymbols(appUserName);

        if (TextUtils.isEmpty(appname1)) {
            appname1 = "undefine_name";
        }

        SdkLog.logVerbose("jw", "appname1:" + appname1);

        // The cleaned name replaces the original extra, so every later reader of the intent,
        // including the pay views, sees the cleaned value.
        this.intent.putExtra("app_user_name", appname1);

        // 设置activity控制
        try {
            // getDeclaredMethod only finds a setActivityControl declared on the activity's own
            // class, not one that is inherited; every reflective failure is only logged, and the
            // activity then runs without this control, so none of the lifecycle hooks below are
            // called.
            Method method = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
            method.invoke(activity, new PayActivityControl(activityHost));
        } catch (SecurityException e) {
            SdkLog.logError(TAG, e.toString());

        } catch (NoSuchMethodException e) {
            SdkLog.logError(TAG, e.toString());

        } catch (IllegalArgumentException e) {
            SdkLog.logError(TAG, e.toString());

        } catch (IllegalAccessException e) {
            SdkLog.logError(TAG, e.toString());

        } catch (InvocationTargetException e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    /**
     * Lifecycle bridge handed to the host; each override calls the base behaviour first and then
     * forwards the event to the pay center, the pay panel, or both.
     */
    private class PayActivityControl extends BaseActivityControl {

        /**
         * Guards onWindowFocusChangedControl so that only the first focus change after creation
         * resumes the pay panel.
         */
        private boolean focusHandled = false;

        public PayActivityControl(ActivityHost activityHost) {
            super(activityHost);
        }

        /**
         * The result goes to the pay center only while it is attached to a parent; otherwise the
         * pay panel, if one exists, gets it, so at most one view handles each result.
         */
        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent intent) {
            super.onActivityResultControl(requestCode, resultCode, intent);
            SdkLog.logDebug(TAG, "onActivityResult --> requestCode = ", requestCode, ", resultCode = ", resultCode);
            if (payCenterView != null && payCenterView.getParent() != null) {
                payCenterView.onResult(requestCode, resultCode, intent);
            } else {
                if (payView != null) {
                    payView.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }

        @Override
        public void onBackPressedControl() {
            // A back press the attached pay center does not take asks to confirm leaving the
            // payment (-1 on exit, or the amount picker to go on). The panel is told about back
            // presses whether or not the pay center handled them.
            if (payCenterView != null && payCenterView.getParent() != null) {
                if (!payCenterView.onBackPressed()) {
                    showExitDialog(true, -1);
                }
            }

            if (payView != null) {
                payView.onBackPressed();
            }
        }

        /**
         * Builds the root layout and decides from offline mode, amount and function code whether
         * to open the pay center directly or start the online request chain.
         */
        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            // The start time is marked before any checks, so the statistics span includes the
            // whole opening chain.
            PayStatHelper.markStartTime();

            // The amount extra is a string; FileUtils.parseLong is used here and again below to
            // get the numeric value.
            CommonConfig.setPayAmount(activity, FileUtils.parseLong(intent.getStringExtra("amount")));

            // The root layout must exist before showPayCenter or showPayView run, since both
            // replace its children.
            rootLayout = new FrameLayout(activity);
            activity.setContentView(rootLayout);

            long amount = FileUtils.parseLong(intent.getStringExtra("amount"));

            // Offline mode skips the token check and every network step: isPayTypeAvailable saves
            // the built-in defaults, and a positive amount opens the pay center directly.
            if (PayUiHelper.isOfflineMode(intent)) {
                // 检查当前选择的支付方式是否完好
                if (!isPayTypeAvailable(functionCode)) {
                    return;
                }

                if (amount > 0) {
                    showPayCenter(false, amount);
                } else {
                    ToastUtil.showToast(activity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
                    SdkLog.logDebug(TAG, "消费金额只支持整元");
                    activity.finish();
                }
                return;
            }

            // Code 1025 relies on checkAmountAndPay to reject a non-positive amount; codes 1035
            // and 1036 check it here as well. For any other code nothing more is started, so only
            // the empty root layout is shown.
            if (functionCode == 1025) {
                checkAmountAndPay(amount);
            }

            if (functionCode == 1036 || functionCode == 1035) {

                if (amount <= 0) {
                    ToastUtil.showToast(activity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
                    SdkLog.logDebug(TAG, "消费金额只支持整元");
                    activity.finish();
                    return;
                } else {
                    checkAmountAndPay(amount);
                }
            }
        }

        /**
         * Rejects an amount of zero or less (for example a missing or unparsable extra) with a
         * toast and finishes; otherwise it starts the token check and then the request chain.
         */
        private void checkAmountAndPay(final long amount) {
            if (amount <= 0) {
                ToastUtil.showToast(activity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
                SdkLog.logDebug(TAG, "消费金额数值不合法");
                activity.finish();
                return;
            }
            checkQikuTokenThenPay();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        /**
         * Handles later intents sent to the running activity; only the action codes below change
         * state.
         */
        @Override
        public void onNewIntentControl(Intent intent) {
            super.onNewIntentControl(intent);

            if (intent == null) {
                return;
            }

            // A missing action_code reads as -1, which matches no case and is ignored.
            final int actionCode = intent.getIntExtra("action_code", -1);

            // Both codes are treated as a lost login: shared pay state is reset, the loading
            // indicator and the current dialog are closed, the pay panel content is removed, and a
            // dialog that cannot be cancelled reports the same code back when confirmed.
            switch (actionCode) {
                case 4010201:
                case 4009911:
                    PayState.INSTANCE.reset();
                    CouponManager.INSTANCE.dismiss();
                    if (PayDialog.getCurrent() != null) {
                        PayDialog.getCurrent().dismiss();
                    }

                    if (payView != null) {
                        rootLayout.removeAllViews();
                    }

                    showExitDialog(false, actionCode);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
            // screen_orientation is the landscape flag (true when absent); pause is forwarded only
            // on a portrait screen.
            boolean isPortait = !intent.getBooleanExtra("screen_orientation", true);
            if (isPortait) {
                if (payCenterView != null && payCenterView.getParent() != null) {
                    payCenterView.onPause();
                }

                if (payView != null) {
                    payView.onPause();
                }
            }
        }

        /**
         * Resumes whichever views exist, then handles a pending signing step of the APayContainer.
         */
        @Override
        public void onResumeControl() {
            super.onResumeControl();

            if (payCenterView != null && payCenterView.getParent() != null) {
                payCenterView.onResume();
            }
            if (payView != null) {
                payView.onResume();
            }
            if (payCenterView != null) {
                APayContainer aPayContainer = payCenterView.getAPayContainerView();
                if (aPayContainer != null) {
                    boolean isSigning = aPayContainer.getSigning();

                    // When the container reports it is signing, the loading indicator is closed,
                    // the sign status is checked again before the order, and the flag is set to
                    // false so the next resume does not repeat the check.
                    if (isSigning) {
                        if (CouponManager.INSTANCE.isShowing()) {
                            CouponManager.INSTANCE.dismiss();
                        }
                        aPayContainer.checkAliSignStatusPreCheckOrder();

                        aPayContainer.setSigning(!isSigning);
                    }

                }
            }

        }

        /**
         * Only the first focus change resumes the pay panel; later changes are ignored because
         * focusHandled stays true.
         */
        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);

            if (focusHandled) {
                return;
            }
            if (payView != null) {
                payView.onResume();
            }
            focusHandled = true;

        }


    }

    /**
     * Last step of the request chain, reached from both outcomes of the pay-type refresh; it
     * checks the pay types again and then loads the activity config, which opens the pay center.
     */
    private void proceedPay() {
        StatHelper.onEventWithParams(activity, "360sdk_pay_open",
                StatHelper.toMap("PaySource", "游戏消费"));

        // isPayTypeAvailable has already shown a toast and finished the activity when it returns
        // false, so this method only returns.
        if (!isPayTypeAvailable(functionCode)) {
            return;
        }

        String amount_less_cent = intent.getStringExtra("amount");
        String qihoo_amount = intent.getStringExtra("qihoo_amount");

        String marketId;
        String marketAmount = "";

        if (coupons != null && !coupons.isEmpty()) {
            coupons.get(0).getCouponId();
            marketId = coupons.get(0).getMarketId();
            marketAmount = coupons.get(0).getMarketAmount();
        } else {
            marketId = "";
        }

        long cashs = FileUtils.parseLong(amount_less_cent);
        FileUtils.parseLong(qihoo_amount);
        long coupon = (TextUtils.isEmpty(marketAmount)) ? 0 : FileUtils.parseLong(marketAmount);

        if (!TextUtils.isEmpty(marketId) && coupon <= cashs) {
            FileUtils.parseLong(marketId);
        }

        // 仅指定360币支付时不再支持
        if (isOnlyCoinPayType()) {
            ToastUtil.showToastDefault(activity, "360币支付通道已下线，暂时不能支付");
            ((CallbackActivity) activity).execCallback(PayHelper.getErrorMessage(1));
            activity.finish();
            return;
        }
        // autoDispatch true with amount 0; fetchActivityConfig passes the 0 on to
        // PayCenter.setUserInputAmount.
        fetchActivityConfig(true, 0);
    }


    /**
     * Built-in fallback list of three pay types (zfb, MOBILE_WEIXIN, 360bi), saved when running
     * offline or when no cached list exists; the same amounts array is shared by the second and
     * third entries.
     */
    private List<PayType> buildDefaultPayTypes() {
        String[] amounts = new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
        PayType payTypeZFB = new PayType("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝支付", "去支付宝支付", 1.0f,
                "360bi", amounts, null, 0, 5000, 1, 1);

        amounts = new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
        PayType payTypeWEIXIN = new PayType("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信支付", "去微信支付", 1.0f,
                "360bi", amounts, null, 0, 5000, 1, 1);

        PayType payTypeBI = new PayType("360bi", "360币", 0, 100, 300000, "确认无误后去微信支付", "去微信支付", 1.0f,
                "360bi", amounts, null, 0, 5000, 1, 1);

        List<PayType> payTypes = new ArrayList<PayType>();
        payTypes.add(payTypeZFB);
        payTypes.add(payTypeWEIXIN);
        payTypes.add(payTypeBI);

        return payTypes;
    }

    /**
     * Compares the numeric amount extra against the selected type's maximum; for example an amount
     * of 60000 against a maximum of 50000 gives false, and so does a null selection.
     */
    private boolean isAmountWithinLimit() {
        if (selectedPayType == null) {
            return false;
        }
        long amount = FileUtils.parseLong(intent.getStringExtra("amount"));
        return amount <= selectedPayType.getMaxAmount();
    }

    /**
     * True when the stored last successful pay type is BANK_QUICKPAY (any letter case) or nothing
     * has been stored yet.
     */
    private boolean isBankQuickPayOrEmpty() {
        String bankCardPayLastSuccess = PayPreferenceUtils.getPaySuccessStatus(activity);
        return "BANK_QUICKPAY".equalsIgnoreCase(bankCardPayLastSuccess)
                || TextUtils.isEmpty(bankCardPayLastSuccess);
    }

    /**
     * Decides whether to prefetch bound bank cards before the coupon query; every path ends in
     * queryCouponsThenEnter, and the only difference is whether loadBindCards runs first.
     */
    private void prepareAndEnterPay() {
        selectPayType(true);

        // The prefetch is skipped unless bank quick pay is available and allowed, the last success
        // was bank pay or nothing is stored, and the amount fits that type's maximum.
        if (!isSelectedPayTypeValid(true) || !isBankQuickPayOrEmpty() || !isAmountWithinLimit()) {
            queryCouponsThenEnter();
            return;
        }

        // A bind query that already succeeded earlier makes a second load unnecessary.
        if (CreditConfig.getBindQuerySucc()) {
            SdkLog.logDebug(TAG, "预取数据成功");
            queryCouponsThenEnter();
            return;
        }

        SdkLog.logDebug(TAG, "预取数据...");
        // The loading dialog stays up while cards load; the coupon query starts only in the
        // dismiss callback, so the next loading dialog is not shown while this one is still
        // closing.
        CouponManager.INSTANCE.show(activity, "正在打开支付,请稍候...");
        CreditConfig.loadBindCards(activity, CurrentUser.getQid(), intent.getStringExtra("access_token"), "user_query",
                new BaseTask.ResponseCallback<BindCardsTask.BindCardsResult>() {

                    // The response is not inspected here, so success or failure both continue to
                    // the coupon query.
                    @Override
                    public void onResponse(int localErrCode, String localErrMsg, BindCardsTask.BindCardsResult bindCardsResult) {
                        CouponManager.INSTANCE.dismiss(new CouponManager.DismissCallback() {
                            @Override
                            public void onDismissed(boolean b) {
                                SdkLog.logDebug(TAG, "预取数据成功");
                                queryCouponsThenEnter();
                            }
                        });
                    }
                });
    }

    /**
     * Queries coupons, then, for non-Qiku users, the 360 coin balance and possibly the password
     * state, and always ends in querySignStatus; each request starts inside the previous one's
     * callback, so they run strictly in order.
     */
    private void queryCouponsThenEnter() {
        Log.i("jw", "activity active:" + activity.isFinishing() + "," + activity);


        CouponManager.INSTANCE.show(activity, "正在进入...");
        new CouponQueryTask(activity, new BaseTask.ResponseCallback<CouponQueryTask.QueryCouponResult>() {
            @Override
            public void onResponse(int localErrCode, String localErrMsg,
                                   CouponQueryTask.QueryCouponResult couponQueryResult) {
                // A null result leaves coupons as it was, which can still be null on the first
                // run.
                if (couponQueryResult != null) {
                    coupons = couponQueryResult.getCoupons();
                    SdkLog.logDebug(TAG, "QueryCouponTask get couponList.size:" + coupons.size());
                }

                // The cancel comes before the new task is created, so a slower earlier balance
                // response cannot overwrite the newer one.
                if (couponBalanceTask != null) {
                    couponBalanceTask.cancel(true);
                }

                // Qiku users skip the balance and password queries, so qihoo_amount keeps whatever
                // value the intent already held.
                if (!CurrentUser.isQiku()) {
                    couponBalanceTask = new QihooBiBalanceTask(activity, new BaseTask.ResponseCallback<QihooBiBalanceTask.BalanceResult>() {
                        @Override
                        public void onResponse(int localErrCode, String localErrMsg, QihooBiBalanceTask.BalanceResult balanceResult) {
                            // Network failure, a null result and a server error all leave the
                            // sentinel; only a successful result sets a balance.
                            qihooAmount = -999999999;
                            if (localErrCode != 0) {
                                ToastUtil.showToast(activity, ResourceStrings.getString(ResourceStrings.StringKey.network_not_connected), Toast.LENGTH_SHORT,
                                        Gravity.BOTTOM);
                            } else if (balanceResult == null) {
                                SdkLog.logDebug(TAG, "360币余额查询失败, HttpResp is null!");
                                ToastUtil.showToastDefault(activity, ResourceStrings.getString(ResourceStrings.StringKey.qib_query_fail));
                            } else if (balanceResult.isSuccess()) {
                                qihooAmount = balanceResult.getBalance();
                                SdkLog.logDebug(TAG, "Amount:" + qihooAmount);
                                if (qihooAmount != -999999999) {
                                    // The balance is scaled by 100, for example 12 becomes 1200; a
                                    // balance equal to the sentinel is left unscaled so it still
                                    // means unknown.
                                    qihooAmount = qihooAmount * 100;
                                }
                            } else {
                                SdkLog.logDebug(TAG, "360币余额查询失败, ErrCode: " + balanceResult.getErrorCode());
                                ToastUtil.showToastDefault(activity, ResourceStrings.getString(ResourceStrings.StringKey.qib_query_fail));
                            }
                            intent.putExtra("qihoo_amount", String.valueOf(qihooAmount));
                            // A stored value of 2 triggers a fresh password query; after a
                            // successful query 1 or 0 is stored, so later openings skip it and go
                            // straight to querySignStatus.
                            int isUserSetPwd = PreferenceUtils.getInt2(activity, "pay_pwd_switch");
                            if (isUserSetPwd != 2) {
                                querySignStatus();
                            } else {
                                new MobilePwdQueryTask(activity, new BaseTask.ResponseCallback<MobilePwdQueryTask.MobilePwdQueryResult>() {
                                    @Override
                                    public void onResponse(int localErrCode, String localErrMsg, MobilePwdQueryTask.MobilePwdQueryResult mobilePwdQueryResult) {
                                        // A null or failed password result leaves PayConfig and
                                        // the preferences unchanged, and querySignStatus still
                                        // runs.
                                        if (mobilePwdQueryResult != null) {
                                            if (mobilePwdQueryResult.isSuccess()) {
                                                PayConfig.setHasMobilePwd(mobilePwdQueryResult.isMobilePwdSet() ? 1 : 0);
                                                PayConfig.setHasQcoinPwd(mobilePwdQueryResult.isQcoinPwdSet() ? 1 : 0);

                                                PreferenceUtils.putInt(activity, "pay_pwd_switch",
                                                        (mobilePwdQueryResult.isMobilePwdSet()) ? 1 : 0);
                                                PreferenceUtils.putInt(activity, "qcoin_pwd_switch",
                                                        (mobilePwdQueryResult.isQcoinPwdSet()) ? 1 : 0);
                                            }
                                        }
                                        querySignStatus();
                                    }
                                }).execute(new String[]{CurrentUser.getQid()});
                            }
                        }
                    });
                    couponBalanceTask.execute(new String[]{CurrentUser.getQid(), CurrentUser.getAccessToken()});
                } else {
                    querySignStatus();
                }
            }
        }).execute(new String[]{CurrentUser.getQid(), CurrentUser.getAccessToken(), "1", "1", "0"});
    }

    /**
     * Builds the pay panel once, reusing it afterwards, and swaps it into the root layout with the
     * current coupons.
     */
    private void showPayView() {
        CouponManager.INSTANCE.dismiss();
        if (payView == null) {
            payView = new PayPanel(activity, intent, selectedPayType, isOnlyCoinPayType());
            boolean landscape = intent.getBooleanExtra("screen_orientation", true);
            // screen_orientation true (also the default when absent) selects 65281, otherwise
            // 65282 is passed to the panel.
            int orientation = (landscape) ? 65281 : 65282;
            payView.initialize(orientation);
            payView.setActionHandler(new ViewActionHandler() {
                @Override
                public void doAction(int actionCode, View view, Object... extras) {
                    // Action 65286 from the panel reloads the activity config with autoDispatch
                    // false, which ends in showing the pay center with the given amount.
                    if (actionCode == 65286) {
                        long amount = 0;
                        // The amount is taken only when the first extra is a Long; a missing or
                        // differently typed extra leaves 0.
                        if (!(extras == null || extras.length < 1 || !(extras[0] instanceof Long))) {
                            amount = (Long) extras[0];
                        }

                        fetchActivityConfig(false, amount);
                    }
                }
            });
        }

        // Clearing the pay center's focus before removing it from the root layout keeps it from
        // holding input focus while the panel is shown.
        if (payCenterView != null) {
            payCenterView.clearFocus();
        }
        rootLayout.removeAllViews();
        payView.setCoupons(coupons);
        rootLayout.addView(payView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 是否只指定了360币支付
     */
    private boolean isOnlyCoinPayType() {
        // True only for a definition array of length one whose entry is 360bi in any letter case;
        // a null or longer array gives false.
        String[] typeDefs = intent.getStringArrayExtra("pay_type_definition");
        return typeDefs != null && typeDefs.length == 1 && "360bi".equalsIgnoreCase(typeDefs[0]);
    }

    /**
     * Creates the pay center once, setting the keyboard to resize the window and stay hidden;
     * later calls only update the amount and put it back as the root layout's only child.
     */
    private void showPayCenter(boolean autoDispatch, long amount) {
        if (payCenterView == null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Coupons are passed only here at construction, so a coupon list fetched after the
            // first creation does not reach an existing PayCenter through this method.
            payCenterView = new PayCenter(activity, intent, coupons);
        }

        payCenterView.setUserInputAmount(amount);
        rootLayout.removeAllViews();
        rootLayout.addView(payCenterView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Deletes every character in the bracket class, which covers ASCII and full-width punctuation,
     * then trims spaces at the ends; any exception, such as from a null input, yields an empty
     * string.
     */
    public static String stripSymbols(String orgStr) {
        try {
            Pattern p = Pattern
                    .compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");//这里把想要过滤的字符写在中括号内就可以了
            Matcher m = p.matcher(orgStr);
            return m.replaceAll("").trim();
        } catch (Exception e) {
            return "";

        }
    }

    /**
     * Shows a loading dialog, requests the recharge activity config, records in preferences
     * whether its notice should be shown, copies the first ad into the intent, and then always
     * opens the pay center.
     */
    private void fetchActivityConfig(final boolean autoDispatch, final long amount) {
        SdkLog.logDebug(TAG, "获取活动配置");
        CouponManager.INSTANCE.show(activity, "正在进入...");
        activityConfigTask = new RechargeActConfigTask(activity,
                new BaseTask.ResponseCallback<RechargeActConfigTask.RechargeActConfigResult>() {
                    @Override
                    public void onResponse(int localErrCode, String localErrMsg, RechargeActConfigTask.RechargeActConfigResult httpResp) {
                        CouponManager.INSTANCE.dismiss();
                        if (httpResp != null) {

                            //共享偏好保存活动配置
                            if (!TextUtils.isEmpty(httpResp.getRechargeId())) {
                                String act_config_id = StringUtils.md5Hex(CurrentUser.getQid() + httpResp.getRechargeId());
                                String act_config_id_old = PreferenceUtils.getString2(activity, "act_config_id");
                                if (TextUtils.isEmpty(act_config_id_old)) {
                                    PreferenceUtils.putString(activity, "act_config_id", act_config_id);
                                    PreferenceUtils.putBoolean(activity, "act_config_is_show", true);
                                } else {
                                    // The same id as the stored one leaves act_config_is_show as
                                    // it was stored earlier.
                                    if (!act_config_id_old.equals(act_config_id)) {
                                        PreferenceUtils.putString(activity, "act_config_id", act_config_id);
                                        PreferenceUtils.putBoolean(activity, "act_config_is_show", true);
                                    }
                                }
                            } else {
                                PreferenceUtils.putBoolean(activity, "act_config_is_show", false);
                            }

                            // Only the first ad is used, and only when the array is non-empty and
                            // that entry is not null; otherwise earlier ad extras remain in the
                            // intent.
                            if (httpResp.getAds() != null && httpResp.getAds().length > 0 && httpResp.getAds()[0] != null) {
                                SdkLog.logDebug(TAG, "intent.put ad_pic:" + httpResp.getAds()[0].getPic());
                                intent.putExtra("ad_pic", httpResp.getAds()[0].getPic());
                                intent.putExtra("ad_url", httpResp.getAds()[0].getUrl());
                            }
                        } else {
                            PreferenceUtils.putBoolean(activity, "act_config_is_show", false);
                        }
                        // Reached for both a null and a non-null response, so a failed config
                        // request still opens the pay center.
                        showPayCenter(autoDispatch, amount);
                        activityConfigTask = null;
                    }
                });
        activityConfigTask.execute(new String[]{CurrentUser.getQid(), CurrentUser.getAccessToken(), "2"});
    }


    /**
     * 选取支付方式
     */
    private void selectPayType(boolean bankCard) {
        // Picks BANK_QUICKPAY when bankCard is true, otherwise 360bi, from the cached pay types;
        // with several matches the last one wins.
        selectedPayType = null;
        boolean bBankCard = false;
        boolean bCard = false;
        boolean bDefined = true;
        for (PayType type : PayTypeUtils.getPayTypes(activity, intent)) {
            String name = type.getType();
            if (bankCard && "BANK_QUICKPAY".equalsIgnoreCase(name)) {
                selectedPayType = type;
                bBankCard = true;
            } else if (!bankCard) {
                if ("360bi".equalsIgnoreCase(name)) {
                    selectedPayType = type;
                    bCard = true;
                }
            }
        }

        // A non-empty pay_type_definition restricts the bank choice: bank quick pay stays allowed
        // only if the definition lists BANK_QUICKPAY; a null or empty definition allows it.
        String[] typeDefs = intent.getStringArrayExtra("pay_type_definition");
        if (typeDefs != null && 0 != typeDefs.length) {
            bDefined = false;

            for (String name : typeDefs) {
                if (bankCard && "BANK_QUICKPAY".equalsIgnoreCase(name)) {
                    bDefined = true;
                } else if (!bankCard) {
                    "360bi".equalsIgnoreCase(name);
                }
            }
        }

        // For example, with BANK_QUICKPAY cached and a definition of ["zfb"], bDefined stays false
        // and the selection is cleared to null.
        if (bankCard) {
            selectedPayType = (bBankCard && bDefined) ? selectedPayType : null;
        } else {
            selectedPayType = bCard ? selectedPayType : null;
        }
    }

    /**
     * Re-checks the result of selectPayType: true only if a type is selected and its name matches
     * the requested kind, ignoring letter case.
     */
    private boolean isSelectedPayTypeValid(boolean bankCard) {
        boolean result = false;
        if (bankCard) {
            result = (selectedPayType != null && "BANK_QUICKPAY".equalsIgnoreCase(selectedPayType.getType()));
        } else {
            result = (selectedPayType != null && "360bi".equalsIgnoreCase(selectedPayType.getType()));
        }
        return result;
    }

    /**
     * Asks for the Alipay deduction sign status; a network error, an empty result, signed and
     * unsigned all continue to fetchCashierNotice, so the chain never stops here.
     */
    public void querySignStatus() {
        SdkLog.logDebug(TAG, "查询用户 支付宝签约状态，begin.");
        final ZfbdkStatusTask zfbdkStatusTask = new ZfbdkStatusTask(activity, new BaseTask.ResponseCallback<ZfbdkStatusTask.ZfbdkStatusResult>() {
            @Override
            public void onResponse(int localErrCode, String localErrMsg, ZfbdkStatusTask.ZfbdkStatusResult zfbdkStatusResult) {
                SdkLog.logDebug(TAG, "查询用户 支付宝签约状态，end.");
                SdkLog.logDebug(TAG, "查询用户 支付宝签约状态，end. localErrCode=" + localErrCode);
                SdkLog.logDebug(TAG, "查询用户 支付宝签约状态，end. localErrMsg=" + localErrMsg);
                SdkLog.logDebug(TAG, "查询用户 支付宝签约状态，end. httpResp=" + zfbdkStatusResult);

                // A network error shows a toast but does not stop the flow.
                if (localErrCode != 0) {
                    ToastUtil.showToast(activity, ResourceStrings.getString(ResourceStrings.StringKey.network_not_connected), Toast.LENGTH_SHORT,
                            Gravity.BOTTOM);
                    fetchCashierNotice();
                } else if (zfbdkStatusResult == null) {
                    fetchCashierNotice();
                } else {
                    if (zfbdkStatusResult.isSigned()) {
                        // 用户已签约
                        String mSignUri = zfbdkStatusResult.getSignUrl();
                        SdkLog.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignUri=" + mSignUri);
                        String mSignToken = zfbdkStatusResult.getToken();
                        SdkLog.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignToken="
                                + (TextUtils.isEmpty(mSignToken) ? mSignToken : "***"));
                        String mSignAcountId = zfbdkStatusResult.getAccountId();
                        SdkLog.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignAcountId=" + mSignAcountId);
                        //是否签约代扣
                        intent.putExtra("daikou_token", mSignToken);
                        intent.putExtra("sign_url", mSignUri);
                        intent.putExtra("daikou_acount_id", mSignAcountId);
                        // Both preference keys end with the qihoo_user_id extra, so each user has
                        // their own pair, and the two flags are always written as opposites
                        // depending on whether a sign URL came back.
                        if (!TextUtils.isEmpty(mSignUri)) {
                            PreferenceUtils.putBoolean(activity, "UnBindAliPayDaiKouStatusFor" + intent.getStringExtra("qihoo_user_id"), true);
                            PreferenceUtils.putBoolean(activity, "IsSignAliPayDaiKou" + intent.getStringExtra("qihoo_user_id"), false);
                        } else {
                            PreferenceUtils.putBoolean(activity, "UnBindAliPayDaiKouStatusFor" + intent.getStringExtra("qihoo_user_id"), false);
                            PreferenceUtils.putBoolean(activity, "IsSignAliPayDaiKou" + intent.getStringExtra("qihoo_user_id"), true);
                        }
                        fetchCashierNotice();
                    } else {
                        // 用户未签约
                        fetchCashierNotice();
                    }
                }
            }
        });
        zfbdkStatusTask.execute(new String[]{CurrentUser.getQid()});
    }

    /**
     * 接收支付公告信息
     */
    protected void fetchCashierNotice() {
        // Loads the cashier notice into the marquee extras, then refreshes the pay types in two
        // requests and always ends in proceedPay, whatever each step returns.
        SdkLog.logDebug(TAG, "获取收银台公告信息，begin.");
        CheckoutCounterReportTask task = new CheckoutCounterReportTask(activity);
        task.executeWithCallback(new ResultCallback() {
            @Override
            public void onResult(String result, Context context) {
                SdkLog.logDebug(TAG, "获取收银台公告信息，end.  result = " + result);

                String mark_msg = "";
                String mark_url = "";
                try {
                    JSONObject jsonObject_Result = new JSONObject(result);
                    String errno = jsonObject_Result.getString("error_code");
                    // Only an error_code of "0" reads content.data; any other code, or a JSON
                    // error, leaves both values empty.
                    if (errno.equals("0")) {
                        JSONObject jsonObject_Content = jsonObject_Result.getJSONObject("content");
                        JSONObject jsonObject_Data = jsonObject_Content.getJSONObject("data");
                        mark_msg = jsonObject_Data.getString("msg");
                        mark_url = jsonObject_Data.getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The extras are written even when empty, which clears a notice left from an
                // earlier opening.
                intent.putExtra("marquee_url", mark_url);
                intent.putExtra("marquee_text", mark_msg);
                // 刷新 支付通道
                final GetPayTypeTask getPayTypeTask = new GetPayTypeTask(context.getApplicationContext(), intent);
                // Two tasks are built on the same intent; the second runs only after the first one
                // succeeds, with setUseMpayHost(false).
                final GetPayTypeTask getPayTypeMpayTask = new GetPayTypeTask(context.getApplicationContext(), intent);
                getPayTypeTask.executeWithCallback(new CancelableCallback() {
                    @Override
                    public void onJsonResult(int localErrCode, String localErrMsg, JSONObject remoteContent) {
                        SdkLog.logDebug(TAG, "联网刷新 支付通道，  localErrCode = " + localErrCode);
                        SdkLog.logDebug(TAG, "联网刷新 支付通道，  localErrMsg = " + localErrMsg);
                        SdkLog.logDebug(TAG, "联网刷新 支付通道，  remoteContent = " + remoteContent);
                        // On success the freshly parsed pay types replace the cache before
                        // proceedPay reads it through isPayTypeAvailable. An unchanged list
                        // (last_modified as before) parses to no types and keeps the cache.
                        if (localErrCode == 0 && remoteContent != null) {
                            //刷新支付通道成功，使用新数据
                            String content = remoteContent.toString();
                            List<PayType> newPayTypes = PayTypeUtils.parsePayTypes(activity, content);
                            if (newPayTypes != null && !newPayTypes.isEmpty()) {
                                PayTypeUtils.savePayTypes(activity, newPayTypes);
                            }
                            // The second request's result is not parsed; it only decides whether a
                            // network toast is shown before proceedPay.
                            getPayTypeMpayTask.setUseMpayHost(false);
                            getPayTypeMpayTask.executeWithCallback(new CancelableCallback() {
                                @Override
                                public void onJsonResult(int localErrCode, String localErrMsg, JSONObject remoteContent) {
                                    if (localErrCode == 0 && remoteContent != null) {
                                        proceedPay();
                                    } else {
                                        ToastUtil.showToast(activity, ResourceStrings.getString(ResourceStrings.StringKey.network_not_connected), Toast.LENGTH_SHORT,
                                                Gravity.BOTTOM);
                                        proceedPay();
                                    }
                                }
                            }, PayStatHelper.buildSignedParams("4"));
                        } else {
                            ToastUtil.showToast(activity, ResourceStrings.getString(ResourceStrings.StringKey.network_not_connected), Toast.LENGTH_SHORT,
                                    Gravity.BOTTOM);
                            proceedPay();
                        }
                    }
                }, PayStatHelper.buildSignedParams("4"));
            }
        });
    }

    /**
     * 检查当前选择的支付是否完好（方式是否合法）
     * <p/>
     * 当前Activity是否关闭
     */
    private boolean isPayTypeAvailable(int functionCode) {
        // Makes sure a saved pay type list exists and, for codes 1025, 1035 and 1036, that it can
        // serve this payment; on failure it shows a toast, finishes the activity and returns
        // false, so callers only need to return.
        boolean picUpSwitch = QhSdkToggle.getInstance().isDanjiInHost("pickUpPayType");
        SdkLog.logVerbose("jw", "pick up switch:" + picUpSwitch);

        boolean pickUp = PayUiHelper.isOfflineMode(intent);
        SdkLog.logVerbose("jw", "pick up payType:" + pickUp);

        // Offline mode overwrites the cache with the three built-in types and always succeeds.
        if (PayUiHelper.isOfflineMode(intent)) {
            List<PayType> types = buildDefaultPayTypes();
            PayTypeUtils.savePayTypes(activity, types);
            SdkLog.logVerbose("jw", "1111111111");

            return true;
        } else {
            List<PayType> list = PayTypeUtils.loadCachedPayTypes(activity, intent);
            // An empty or missing cache is replaced with the built-in defaults and saved, so the
            // list checked below holds at least those three types.
            if (list == null || list.size() == 0) {
                list = buildDefaultPayTypes();
                PayTypeUtils.savePayTypes(activity, list);
            }
            // With the toggle on, only MOBILE_WEIXIN, zfb, ZFB_DAIKOU and 360bi are saved, but the
            // checks below still use the unfiltered list.
            if (QhSdkToggle.getInstance().isDanjiInHost("Pay pickUpPayType")) {
                List<PayType> pickTypes = new ArrayList<PayType>();
                for (PayType payType : list) {
                    if (payType.getType().equalsIgnoreCase("MOBILE_WEIXIN") || payType.getType().equalsIgnoreCase("zfb")
                            || payType.getType().equalsIgnoreCase("ZFB_DAIKOU") || payType.getType().equalsIgnoreCase("360bi")) {
                        pickTypes.add(payType);
                    }
                }
                PayTypeUtils.savePayTypes(activity, pickTypes);
            }

            if (functionCode == 1025 && (list == null || list.size() <= 0)) {
                ToastUtil.showToastDefault(activity, "该游戏不能支付[母体:获取支付列表为空]");
                activity.finish();
                return false;
            }

            // Codes 1035 and 1036 need the type that PayTypeUtils.payTypeForCode maps the code to;
            // without it the game cannot pay and the activity ends.
            if ((functionCode == 1036 || functionCode == 1035)
                    && !PayTypeUtils.containsPayType(PayTypeUtils.payTypeForCode(functionCode), list)) {
                ToastUtil.showToastDefault(activity, "该游戏不能支付[母体:未配置支付宝或者微信支付方式]");
                activity.finish();
                return false;
            }

            return true;
        }
    }

    /**
     * showCancel true asks to confirm leaving, with Exit and Continue buttons; false shows the
     * login-expired message with a single OK. Exiting reports
     * PayHelper.getErrorMessage(actionCode) to the caller and finishes the activity.
     */
    private final void showExitDialog(boolean showCancel, final int actionCode) {
        String txtDel = showCancel ? "您确定退出支付吗？" : "登录已失效，请重新登录";
        String txtCfm = showCancel ? "退出" : "确定";
        final PayDialog dlg = new PayDialog(activity);
        dlg.initialize(0);
        if (showCancel) {
            dlg.setLeftButton(txtCfm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CallbackActivity) activity).execCallback(PayHelper.getErrorMessage(actionCode));
                    activity.finish();
                }
            }, new int[]{-1073741720, -1073741719});
            dlg.setRightButton("继续支付", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    // Continuing does not reopen the pay center; it shows the amount picker, whose
                    // choice restarts the chain through checkQikuTokenThenPay.
                    showAmountDialog();
                }
            }, -1073741718, -1073741717);
        } else {
            dlg.setRightButton(txtCfm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CallbackActivity) activity).execCallback(PayHelper.getErrorMessage(actionCode));
                    activity.finish();
                }
            }, -1073741610, -1073741608);
        }
        // Back and touches outside cannot close this dialog, so the user must press one of its
        // buttons.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);

        View contentView = dlg.createMessageView(txtDel, Gravity.CENTER);
        int width = FileUtils.dip2px(activity, 300.0F);
        dlg.setBody(contentView, width, FrameLayout.LayoutParams.WRAP_CONTENT);
        dlg.setTitleBackground(-1073741636);
        dlg.setTitleVisible(false);
        dlg.show();

        // If the dialog could not be shown, the error is reported and the activity finished
        // anyway, and DispatcherPay is cleared, so the caller still gets a result.
        if (dlg.isShowFailed()) {
            ((CallbackActivity) activity).execCallback(PayHelper.getErrorMessage(actionCode));
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            DispatcherPay.clear();
        }
    }

    /**
     * Shows the amount picker; the views and dialog are built once and reused, and confirming a
     * choice stores it as the amount extra and runs the whole opening chain again.
     */
    private void showAmountDialog() {
        if (amountContainer == null) {
            amountContainer = new LinearLayout(activity);
            amountContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            amountContainer.setOrientation(LinearLayout.VERTICAL);
            amountContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        if (amountGrid == null) {
            amountGrid = new PayAmountSelectorGrid(activity);
            amountGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            amountGrid.setPadding(0, FileUtils.dip2px(activity, 10.0F), 0, FileUtils.dip2px(activity, 15.0F));
            // Five preset values plus a last entry that lets the user type another amount; values
            // are shown with the 元 unit.
            String[] payAmountDataArray = {"1000", "5000", "10000", "30000", "50000", "其他"};
            String unit = "元";
            amountGrid.setUnit(unit);
            amountGrid.setPayAmountDataArray(payAmountDataArray);
            amountContainer.addView(amountGrid);
        }
        // The done listener is set again on each call, but it matches the pay button's click
        // handler, so the keyboard Done and the button act the same way.
        amountGrid.setEditViewDoneListener(new ViewActionHandler() {
            @Override
            public void doAction(int actionCode, View view, Object... extras) {
                int editPayAmount = amountGrid.getEditPayAmount();
                SdkLog.logDebug(TAG, "mValueGrid.getEditPayAmount():" + editPayAmount);
                // A value of 0 means nothing was selected or entered, and the dialog stays open.
                if (editPayAmount == 0) {
                    ToastUtil.showToastDefault(activity, "请选择支付金额");
                    return;
                }
                if (!ConnectionTools.isNetworkAvailable(activity)) {
                    ToastUtil.showToastDefault(activity, "网络环境不通");
                    return;
                }
                // The chosen value replaces the amount extra as a string, so isAmountWithinLimit
                // and the pay center read the new amount.
                intent.putExtra("amount", ("" + editPayAmount));

                if (amountDialog != null && amountDialog.isShowing()) {
                    amountDialog.dismiss();
                }

                checkQikuTokenThenPay();
            }
        });

        // Button text is white when enabled and light grey when disabled; the background states
        // come from ResourceLoader.
        if (payButton == null) {
            payButton = new Button(activity);
            payButton
                    .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FileUtils.dip2px(activity, 40.0F)));
            payButton.setText("立即支付");
            payButton.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled}}, new int[]{0xFFFFFFFF, 0xFFF3F3F3}));
            ResourceLoader.getInstance(activity).setBackgroundStates(payButton, -1073741610,
                    -1073741608, -1073741609);
            payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FileUtils.scaleTextSize(activity, 14.0F));
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int editPayAmount = amountGrid.getEditPayAmount();
                    SdkLog.logDebug(TAG, "mValueGrid.getEditPayAmount():" + editPayAmount);
                    if (editPayAmount == 0) {
                        ToastUtil.showToastDefault(activity, "请选择支付金额");
                        return;
                    }
                    if (!ConnectionTools.isNetworkAvailable(activity)) {
                        ToastUtil.showToastDefault(activity, "网络环境不通");
                        return;
                    }
                    intent.putExtra("amount", ("" + editPayAmount));

                    if (amountDialog != null && amountDialog.isShowing()) {
                        amountDialog.dismiss();
                    }

                    checkQikuTokenThenPay();
                }
            });
            amountContainer.addView(payButton);
        }

        // Cancelling the picker opens the exit confirmation, and that dialog's Continue button
        // opens the picker again, so the user goes back and forth until they pick an amount or
        // exit.
        if (amountDialog == null) {
            amountDialog = new PayDialog(activity);
            amountDialog.initialize(65281);
            amountDialog.setTitle("请选择支付金额");
            amountDialog.setTitleBackground(-1073741636);
            amountDialog.setContentPadding(FileUtils.dip2px(activity, 10.0F), 0, FileUtils.dip2px(activity, 10.0F),
                    FileUtils.dip2px(activity, 10.0F));
            amountDialog.setCanceledOnTouchOutside(false);
            amountDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialogInterface) {
                    showExitDialog(true, -1);
                }
            });
            amountDialog.setContentView(amountContainer);
        }
        amountDialog.show();
    }

    /**
     * For Qiku users with checking enabled the token is verified first; everyone else goes
     * straight to prepareAndEnterPay.
     */
    private void checkQikuTokenThenPay() {
        // 奇酷单独判断
        if (CurrentUser.isQiku() && QikuTokenManager.getInstance().isCheckEnabled()) {
            SdkLog.logDebug(TAG, "check qiku token before pay!");
            QikuTokenManager.getInstance().checkToken(activity, new OnQikuTokenCheckListener() {
                @Override
                public void onCheckResult(boolean success) {
                    SdkLog.logDebug(TAG, "check qiku token res: ", success);
                    if (success) {
                        prepareAndEnterPay();
                    } else {
                        // A failed token check is handled like a lost login in onNewIntentControl:
                        // shared state is reset, open dialogs are closed, and the login-expired
                        // dialog reports 4010201.
                        PayState.INSTANCE.reset();
                        CouponManager.INSTANCE.dismiss();
                        if (PayDialog.getCurrent() != null) {
                            PayDialog.getCurrent().dismiss();
                        }

                        if (payView != null) {
                            rootLayout.removeAllViews();
                        }
                        showExitDialog(false, 4010201);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A check error differs from a failed check: it reports the error for code 1
                    // and finishes at once, with no dialog.
                    ToastUtil.showToastDefault(activity, "校验奇酷token失败：" + errorCode + " " + errorMsg);

                    ((CallbackActivity) activity).execCallback(PayHelper.getErrorMessage(1));
                    activity.finish();
                }
            });

        } else {
            prepareAndEnterPay();
        }
    }

}
