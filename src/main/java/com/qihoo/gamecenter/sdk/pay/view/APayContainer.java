package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.PayState;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayPayment;
import com.qihoo.gamecenter.sdk.pay.alipay.WeixinPayer;
import com.qihoo.gamecenter.sdk.pay.card.BoundCardInfo;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.component.PaySelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.TextSelectorFactory;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.palmpay.PalmPayLauncher;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;
import com.qihoo.gamecenter.sdk.pay.payutil.PayHelper;
import com.qihoo.gamecenter.sdk.pay.payutil.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.payutil.ViewActionHandler;
import com.qihoo.gamecenter.sdk.pay.r.AlipayDaikouSign;
import com.qihoo.gamecenter.sdk.pay.r.QcoinPay;
import com.qihoo.gamecenter.sdk.pay.task.BankCardConfirmPayTask;
import com.qihoo.gamecenter.sdk.pay.task.CardPayTask;
import com.qihoo.gamecenter.sdk.pay.task.CheckCardNumTask;
import com.qihoo.gamecenter.sdk.pay.task.CreditCardPayTask;
import com.qihoo.gamecenter.sdk.pay.task.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.task.QcoinOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask;
import com.qihoo.gamecenter.sdk.pay.ui2.PayViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay channels of the cash desk: the pay types (PayTypeUtils, shown in a PaySelectorGrid), the
 * selected type's tip and inputs, and the pay button that runs the chosen channel's executor:
 * Alipay (AlipayPayment), WeChat/Heepay (WeixinPayer), the Alipay withholding order
 * (AlipayDaikouSign), Q-coin (QcoinPay, or the Q-coin module's own order QcoinOrderTask when the
 * balance is short), prepaid cards (CardPayTask), bank quick pay (CheckCardNumTask,
 * CreditCardPayTask, VerifyCodeTask, BankCardConfirmPayTask, then the status polling; a card of the
 * PalmPay channel goes to PalmPayLauncher).
 * The outcome of a payment goes to the {@link ResultListener}.
 */
public class APayContainer extends LinearLayout {

    private static final String TAG = "APayContainer";

    /** The order of a WeChat payment handed to the Heepay plugin; its status is read on return. */
    public static String weixinHeepayOrderId;
    /** The order of a WeChat payment opened as a web page (or the WeChat app); read on return. */
    public static String weixinWapOrderId;

    /** Request codes of the payers started for a result. */
    public static final int REQUEST_QCOIN = 2;

    /** Told the coupons that a coupon query found. */
    public interface PayCallback {
        void onCouponsLoaded(ArrayList<CouponInfo> coupons);
    }

    /** Told the final outcome of a payment (a {@link PayErrorCode} value). */
    public interface ResultListener {
        void onPayResult(int errorCode, String orderId, String msg);
    }

    private final Activity activity;
    private final Intent intent;
    private final List<PayType> payTypes = new ArrayList<PayType>();
    private PayType selectedType;
    private TextView tipsView;
    private LinearLayout inputArea;
    private Button payButton;
    private ResultListener resultListener;
    private long orderAmount;
    private boolean signing;
    private boolean paying;
    private String pendingOrderId;

    private EditText cardNumberEdit;
    private EditText cardPasswordEdit;
    private CustEditText bankCardEdit;
    private EditText holderEdit;
    private EditText idNumberEdit;
    private EditText mobileEdit;
    private EditText smsCodeEdit;
    private String bankOrderId;

    public APayContainer(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setOrientation(LinearLayout.VERTICAL);
        loadPayTypes();
        buildLayout();
    }

    /** The cached (or built-in) pay types this call may use: 1035/1036 and pay_type_definition narrow them. */
    private void loadPayTypes() {
        String only = PayTypeUtils.payTypeForCode(intent.getIntExtra("function_code", 0));
        String[] defined = intent.getStringArrayExtra("pay_type_definition");
        List<PayType> all = PayTypeUtils.getPayTypes(activity, intent);
        if (all == null) {
            return;
        }
        for (PayType type : all) {
            if (!TextUtils.isEmpty(only) && !only.equalsIgnoreCase(type.getBankCode())) {
                continue;
            }
            if (defined != null && defined.length > 0 && !contains(defined, type.getBankCode())) {
                continue;
            }
            payTypes.add(type);
        }
    }

    private static boolean contains(String[] names, String name) {
        for (String each : names) {
            if (each != null && each.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private void buildLayout() {
        int pad = FileUtils.dip2px(activity, 10.0F);
        TextView label = PayViewHelper.createGrayTextView(activity,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setText("选择支付方式");
        label.setPadding(0, pad, 0, pad / 2);
        addView(label);

        if (!payTypes.isEmpty()) {
            PaySelectorGrid grid = new PaySelectorGrid(activity);
            grid.setColumnCount(3);
            grid.setSelectorFactory(new TextSelectorFactory(activity) {
                @Override
                protected void onSelected(String name, int index) {
                    selectType(payTypes.get(index));
                }
            });
            String[] names = new String[payTypes.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = payTypes.get(i).getName();
            }
            addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            grid.bindData(names);
            tipsView = PayViewHelper.createGrayTextView(activity,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tipsView.setId(PayViewId.PAY_TIPS_ID.ordinal());
            tipsView.setPadding(0, pad, 0, pad);
            addView(tipsView);
        } else {
            TextView none = PayViewHelper.createBlackTextView(activity,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            none.setText("没有可用的支付方式");
            addView(none);
        }

        inputArea = new LinearLayout(activity);
        inputArea.setOrientation(LinearLayout.VERTICAL);
        addView(inputArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        payButton = new Button(activity);
        payButton.setText("立即支付");
        payButton.setTextColor(0xFFFFFFFF);
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FileUtils.scaleTextSize(activity, 15.0F));
        ResourceLoader.getInstance(activity).setBackgroundStates(payButton, -1073741610, -1073741608, -1073741609);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay();
            }
        });
        payButton.setEnabled(!payTypes.isEmpty());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                FileUtils.dip2px(activity, 44.0F));
        lp.topMargin = pad;
        addView(payButton, lp);

        if (!payTypes.isEmpty()) {
            ((PaySelectorGrid) getChildAt(1)).setSelected(0);
        }
    }

    private void selectType(PayType type) {
        selectedType = type;
        PayHelper.setPayTips(type, this);
        payButton.setText(TextUtils.isEmpty(type.getActionText()) ? "立即支付" : type.getActionText());
        inputArea.removeAllViews();
        String code = type.getBankCode();
        if ("BANK_QUICKPAY".equalsIgnoreCase(code)) {
            bankCardEdit = new CustEditText(activity);
            bankCardEdit.setHint("请输入银行卡号");
            PayViewHelper.applyCardNumberFormat(bankCardEdit, 19);
            holderEdit = PayViewHelper.createInputField(activity, "持卡人姓名", ViewGroup.LayoutParams.MATCH_PARENT);
            idNumberEdit = PayViewHelper.createInputField(activity, "身份证号", ViewGroup.LayoutParams.MATCH_PARENT);
            mobileEdit = PayViewHelper.createInputField(activity, "银行预留手机号", ViewGroup.LayoutParams.MATCH_PARENT);
            mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            inputArea.addView(bankCardEdit);
            inputArea.addView(holderEdit);
            inputArea.addView(idNumberEdit);
            inputArea.addView(mobileEdit);
        } else if (isCardType(code)) {
            cardNumberEdit = PayViewHelper.createInputField(activity, "请输入卡号", ViewGroup.LayoutParams.MATCH_PARENT);
            cardPasswordEdit = PayViewHelper.createInputField(activity, "请输入卡密码", ViewGroup.LayoutParams.MATCH_PARENT);
            inputArea.addView(cardNumberEdit);
            inputArea.addView(cardPasswordEdit);
        }
    }

    private static boolean isCardType(String code) {
        return "MOBILE_CARD".equalsIgnoreCase(code) || "JCARD".equalsIgnoreCase(code)
                || "SZX_CARD".equalsIgnoreCase(code) || "LT_CARD".equalsIgnoreCase(code)
                || "DX_CARD".equalsIgnoreCase(code) || "QIHUCARD".equalsIgnoreCase(code);
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /** The order amount in fen (the product's price; a chosen coupon goes along separately). */
    public void setOrderAmount(long amount) {
        this.orderAmount = amount;
    }

    public List<PayType> getPayTypes() {
        return payTypes;
    }

    public PayType getSelectedType() {
        return selectedType;
    }

    /** Selects the pay type with this bank code, as a tap on it would. */
    public void selectPayType(String bankCode) {
        for (int i = 0; i < payTypes.size(); i++) {
            if (payTypes.get(i).getBankCode().equalsIgnoreCase(bankCode)) {
                ((PaySelectorGrid) getChildAt(1)).setSelected(i);
                return;
            }
        }
    }

    public void setSigning(boolean signing) {
        this.signing = signing;
    }

    public boolean getSigning() {
        return signing;
    }

    private com.qihoo.gamecenter.sdk.pay.paystate.PayCallback channelCallback() {
        return new com.qihoo.gamecenter.sdk.pay.paystate.PayCallback() {
            @Override
            public void onStart() {
                SdkLog.logDebug(TAG, "payer started: ", selectedType);
            }

            @Override
            public void onResult(int errorCode, String orderId, String data) {
                finishPay(errorCode, orderId, data);
            }
        };
    }

    private PayState.PayCallback stateCallback() {
        return new PayState.PayCallback() {
            @Override
            protected void onResult(int errorCode, String orderId, String msg) {
                finishPay(errorCode, orderId, msg);
            }

            @Override
            protected void onSigned(String orderId, boolean signed, String msg) {
                // the user signs in Alipay; the order is checked again on return (onResume)
                SdkLog.logDebug(TAG, "signing the withholding agreement, order ", orderId);
            }
        };
    }

    /** Runs the selected channel's executor for the current amount and coupon. */
    public void startPay() {
        if (paying) {
            return;
        }
        if (selectedType == null) {
            ToastUtil.showToastDefault(activity, "请选择支付方式");
            return;
        }
        String code = selectedType.getBankCode();
        intent.putExtra("bank_code", code);
        intent.putExtra("pay_amount", String.valueOf(orderAmount));
        CouponInfo coupon = CouponManager.INSTANCE.getSelected();
        boolean noCoupon = coupon == null;
        if (noCoupon) {
            intent.removeExtra("coupon_id");
            intent.removeExtra("coupon_amount");
        } else {
            intent.putExtra("coupon_id", coupon.getCouponId());
            intent.putExtra("coupon_amount", coupon.getAmount());
        }
        SdkLog.logDebug(TAG, "startPay ", code, " amount=", orderAmount);
        if ("zfb".equalsIgnoreCase(code)) {
            paying = true;
            new AlipayPayment().startPay(activity, PayHelper.generatePayUrl(activity, intent, noCoupon), channelCallback());
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(code)) {
            paying = true;
            new WeixinPayer().startPay(activity, PayHelper.generatePayUrl(activity, intent, noCoupon), channelCallback());
        } else if ("ZFB_DAIKOU".equalsIgnoreCase(code)) {
            paying = true;
            new AlipayDaikouSign(this, activity, intent, stateCallback(), noCoupon,
                    PayHelper.getPayUrlBase(activity, intent, noCoupon)).startSign();
        } else if ("360bi".equalsIgnoreCase(code)) {
            startQcoinPay();
        } else if ("BANK_QUICKPAY".equalsIgnoreCase(code)) {
            startBankPay();
        } else if (isCardType(code)) {
            startCardPay();
        } else {
            ToastUtil.showToastDefault(activity, "暂不支持该支付方式");
        }
    }

    private void startQcoinPay() {
        long balance = FileUtils.parseLong(intent.getStringExtra("qihoo_amount"));
        paying = true;
        if (balance >= orderAmount) {
            new QcoinPay(activity, intent, stateCallback()).startCoinPay();
            return;
        }
        // Too little Q-coin: the Q-coin module takes the order itself; the created trade is then
        // looked up like any other order.
        QcoinOrderTask task = new QcoinOrderTask(activity, intent);
        task.setListener(new ViewActionHandler() {
            @Override
            public void doAction(int actionCode, View view, Object... extras) {
                String tradeId = extras != null && extras.length > 0 && extras[0] != null ? String.valueOf(extras[0]) : "";
                if (actionCode == 65313 && !TextUtils.isEmpty(tradeId)) {
                    queryOrderStatus(tradeId);
                } else {
                    finishPay(PayErrorCode.ORDER_FAILURE, "", "青币订单创建失败");
                }
            }
        });
        task.createOrder();
    }

    private void startCardPay() {
        String number = cardNumberEdit.getText().toString().trim();
        String password = cardPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(password)) {
            ToastUtil.showToastDefault(activity, "请输入卡号和密码");
            return;
        }
        paying = true;
        CouponManager.INSTANCE.showProgress(activity, "正在提交...");
        new CardPayTask(activity, new BaseTask.ResponseCallback<CardPayTask.CardPayResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, CardPayTask.CardPayResult result) {
                CouponManager.INSTANCE.dismissProgress();
                if (errorCode != 0 || result == null) {
                    finishPay(PayErrorCode.LOCERROR, "", errorMsg);
                } else if (!result.isSuccess()) {
                    finishPay(PayErrorCode.FAILURE, result.getOrderId(), result.getErrorMessage());
                } else {
                    queryOrderStatus(result.getOrderId());
                }
            }
        }, intent).execute(number, password, String.valueOf(orderAmount));
    }

    // ---- bank quick pay: card check, order, SMS code, confirm, status polling ------------------

    private void startBankPay() {
        final String cardNumber = bankCardEdit.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            ToastUtil.showToastDefault(activity, "请输入银行卡号和手机号");
            return;
        }
        paying = true;
        CouponManager.INSTANCE.showProgress(activity, "正在验证银行卡...");
        new CheckCardNumTask(activity, new BaseTask.ResponseCallback<CheckCardNumTask.CheckCardNumResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, CheckCardNumTask.CheckCardNumResult result) {
                if (errorCode != 0 || result == null || !result.isSuccess()) {
                    CouponManager.INSTANCE.dismissProgress();
                    paying = false;
                    ToastUtil.showToastDefault(activity, result != null ? result.getErrorMsg() : errorMsg);
                    return;
                }
                if (result.getCardInfo() != null && result.getCardInfo().getMaxLimit() < orderAmount) {
                    CouponManager.INSTANCE.dismissProgress();
                    paying = false;
                    ToastUtil.showToastDefault(activity, "超出该卡单笔支付限额");
                    return;
                }
                if (result.getCardInfo() != null
                        && BoundCardInfo.PAYPALM_CHANNEL.equalsIgnoreCase(result.getCardInfo().getChannelType())) {
                    // a card of the PalmPay channel pays in the PalmPay plugin
                    CouponManager.INSTANCE.dismissProgress();
                    intent.putExtra("bank_code", "MOBILE_PAYPALM");
                    new PalmPayLauncher().startPay(activity, PayHelper.generatePayUrl(activity, intent,
                            CouponManager.INSTANCE.getSelected() == null), channelCallback());
                    return;
                }
                placeBankOrder(cardNumber);
            }
        }).execute(CurrentUser.getQid(), intent.getStringExtra("access_token"), cardNumber);
    }

    private void placeBankOrder(String cardNumber) {
        final String mobile = mobileEdit.getText().toString().trim();
        CouponInfo coupon = CouponManager.INSTANCE.getSelected();
        CouponManager.INSTANCE.showProgress(activity, "正在下单...");
        new CreditCardPayTask(activity, false, new BaseTask.ResponseCallback<CreditCardPayTask.CreditCardPayResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, CreditCardPayTask.CreditCardPayResult result) {
                if (errorCode != 0 || result == null || !result.isSuccess()) {
                    CouponManager.INSTANCE.dismissProgress();
                    finishPay(PayErrorCode.ORDER_FAILURE, "", result != null ? result.getError() : errorMsg);
                    return;
                }
                bankOrderId = result.getOrderId();
                requestSmsCode(mobile);
            }
        }, intent).execute(cardNumber, "", holderEdit.getText().toString().trim(), "", mobile,
                String.valueOf(orderAmount), "", CurrentUser.getQid(), "", "", idNumberEdit.getText().toString().trim(),
                "1", "", coupon == null ? "" : coupon.getCouponId(), coupon == null ? "" : coupon.getAmount(),
                intent.getStringExtra("qihoo_amount"), intent.getStringExtra("pay_token"));
    }

    private void requestSmsCode(String mobile) {
        new VerifyCodeTask(activity, intent, new BaseTask.ResponseCallback<VerifyCodeTask.VerifyCodeResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, VerifyCodeTask.VerifyCodeResult result) {
                CouponManager.INSTANCE.dismissProgress();
                if (errorCode != 0 || result == null || !result.isSuccess()) {
                    finishPay(PayErrorCode.FAILURE, bankOrderId, result != null ? result.getError() : errorMsg);
                    return;
                }
                showSmsInput();
            }
        }).execute(bankOrderId, mobile);
    }

    private void showSmsInput() {
        inputArea.removeAllViews();
        TextView hint = PayViewHelper.createGrayTextView(activity,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hint.setText("验证码已发送至您的手机");
        smsCodeEdit = PayViewHelper.createInputField(activity, "请输入短信验证码", ViewGroup.LayoutParams.MATCH_PARENT);
        smsCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputArea.addView(hint);
        inputArea.addView(smsCodeEdit);
        payButton.setText("确认支付");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBankPay();
            }
        });
    }

    private void confirmBankPay() {
        String code = smsCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastDefault(activity, "请输入短信验证码");
            return;
        }
        CouponManager.INSTANCE.showProgress(activity, "正在支付...");
        new BankCardConfirmPayTask(activity, intent, new BaseTask.ResponseCallback<BankCardConfirmPayTask.BankCardConfirmResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, BankCardConfirmPayTask.BankCardConfirmResult result) {
                if (errorCode != 0 || result == null || !result.isSuccess()) {
                    CouponManager.INSTANCE.dismissProgress();
                    ToastUtil.showToastDefault(activity, result != null ? result.getErrorMsg() : errorMsg);
                    return;
                }
                CreditConfig.queryCredit(activity, CurrentUser.getQid(), bankOrderId, intent.getStringExtra("access_token"),
                        new CreditConfig.QueryCallback() {
                            @Override
                            public void onResult(int code, String message, PayStatusTask.PayStatusResult status) {
                                CouponManager.INSTANCE.dismissProgress();
                                finishPay(code == 0 ? PayErrorCode.SUCCESS : PayErrorCode.FAILURE, bankOrderId, message);
                            }
                        });
            }
        }).execute(bankOrderId, code, "");
    }

    // ---- results --------------------------------------------------------------------------------

    /** Reads an order's status once (status 0 is paid) and reports it. */
    private void queryOrderStatus(final String orderId) {
        CouponManager.INSTANCE.showProgress(activity, "正在查询支付结果...");
        new PayStatusTask(activity, new BaseTask.ResponseCallback<PayStatusTask.PayStatusResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, PayStatusTask.PayStatusResult result) {
                CouponManager.INSTANCE.dismissProgress();
                if (errorCode != 0 || result == null) {
                    finishPay(PayErrorCode.LOCERROR, orderId, errorMsg);
                } else if (result.getStatusCode() == 0) {
                    finishPay(PayErrorCode.SUCCESS, orderId, result.getStatusText());
                } else {
                    finishPay(PayErrorCode.FAILURE, orderId, result.getStatusText());
                }
            }
        }).setIntent(intent).execute(CurrentUser.getQid(), orderId, "1");
    }

    private void finishPay(int errorCode, String orderId, String msg) {
        SdkLog.logDebug(TAG, "pay result ", errorCode, " order ", orderId, " ", msg);
        if (errorCode == PayErrorCode.ONGOING) {
            // the payment goes on in the payer started for a result (QcoinActivity)
            pendingOrderId = orderId;
            return;
        }
        paying = false;
        if (resultListener != null) {
            resultListener.onPayResult(errorCode, orderId, msg);
        }
    }

    /** The result of a payer started for a result: the Q-coin screen, the PalmPay plugin. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_QCOIN) {
            finishPay(resultCode == Activity.RESULT_OK ? PayErrorCode.SUCCESS : PayErrorCode.FAILURE, pendingOrderId,
                    resultCode == Activity.RESULT_OK ? "" : "订单尚未支付成功");
        } else if (requestCode == PalmPayLauncher.REQUEST_PAY) {
            finishPay(resultCode == PalmPayLauncher.RESULT_SUCCESS ? PayErrorCode.SUCCESS : PayErrorCode.FAILURE, "",
                    resultCode == PalmPayLauncher.RESULT_SUCCESS ? "" : "订单尚未支付成功");
        }
    }

    /** Back from a WeChat page or the Heepay plugin: the order's status says how it went. */
    public void onResume() {
        String orderId = null;
        if (!TextUtils.isEmpty(weixinWapOrderId) && PreferenceUtils.getBoolean(activity, "weixin_wap_pay")) {
            orderId = weixinWapOrderId;
            PreferenceUtils.putBoolean(activity, "weixin_wap_pay", false);
        } else if (!TextUtils.isEmpty(weixinHeepayOrderId)) {
            orderId = weixinHeepayOrderId;
        }
        weixinWapOrderId = null;
        weixinHeepayOrderId = null;
        if (orderId != null) {
            queryOrderStatus(orderId);
        }
    }

    /**
     * Back from signing the withholding agreement in Alipay: once the status shows it signed, the
     * withholding order is placed again (and now charged); otherwise the payment fails.
     */
    public void checkAliSignStatusPreCheckOrder() {
        CouponManager.INSTANCE.showProgress(activity, "正在查询签约状态...");
        new ZfbdkStatusTask(activity, new BaseTask.ResponseCallback<ZfbdkStatusTask.ZfbdkStatusResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, ZfbdkStatusTask.ZfbdkStatusResult result) {
                CouponManager.INSTANCE.dismissProgress();
                if (result != null && result.isSuccess() && TextUtils.isEmpty(result.getSignUrl())) {
                    boolean noCoupon = CouponManager.INSTANCE.getSelected() == null;
                    new AlipayDaikouSign(APayContainer.this, activity, intent, stateCallback(), noCoupon,
                            PayHelper.getPayUrlBase(activity, intent, noCoupon)).startSign();
                } else {
                    finishPay(PayErrorCode.FAILURE, "", "支付宝免密支付签约未完成");
                }
            }
        }).execute(CurrentUser.getQid());
    }

    /** Back while the SMS code is asked: returns to the card inputs. */
    public boolean onBackPressed() {
        if (smsCodeEdit != null && smsCodeEdit.getParent() == inputArea && selectedType != null) {
            smsCodeEdit = null;
            paying = false;
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPay();
                }
            });
            selectType(selectedType);
            return true;
        }
        return false;
    }
}
