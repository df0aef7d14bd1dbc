package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.request.ResultCallback;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.adapter.PayRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.adapter.WalletRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.card.BoundCardInfo;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.password.VerifyMobilePwd;
import com.qihoo.gamecenter.sdk.pay.paystate.PayCallback;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;
import com.qihoo.gamecenter.sdk.pay.payutil.ViewActionHandler;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponExchangeTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponTotalTask;
import com.qihoo.gamecenter.sdk.pay.task.FeedbackListTask;
import com.qihoo.gamecenter.sdk.pay.task.HistoryRecordTask;
import com.qihoo.gamecenter.sdk.pay.task.QihooBiBalanceTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.SetMobilePayPwdLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.SetRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindCreditCardTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindZfbdkTask;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask;
import com.qihoo.gamecenter.sdk.pay.ui2.PayViewHelper;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wallet and account settings (我的钱包): a menu of pages, each filled by its task — the
 * 360币 balance, the pay history, the coupons (totals, list, exchange), the bound bank cards
 * (unbinding), the no-password limits, the Alipay withholding agreement (unsigning), the mobile
 * pay password (set through the Q-coin module) and the feedback list. The extra checked_menu picks
 * the first page.
 */
public class AccountSettingMainContentView extends LinearLayout {

    private static final String TAG = "AccountSetting";

    /** The pages, in menu order: checked_menu takes the key or the title. */
    private static final String[][] PAGES = {
            {"balance", "余额"}, {"record", "支付记录"}, {"coupon", "代金券"}, {"card", "银行卡"},
            {"limit", "支付限额"}, {"alipay", "免密支付"}, {"password", "支付密码"}, {"feedback", "反馈记录"}};

    private final Activity activity;
    private final Intent intent;
    private final FrameLayout pageArea;
    private final LinearLayout menu;
    private int currentPage = -1;

    public AccountSettingMainContentView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xFFF5F5F5);

        int pad = FileUtils.dip2px(activity, 12.0F);
        TextView title = new TextView(activity);
        title.setText(intent.getIntExtra("function_code", 0) == 1028 ? "账户设置" : "我的钱包");
        title.setTextColor(0xFFFFFFFF);
        title.setBackgroundColor(0xFFFF8A00);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FileUtils.scaleTextSize(activity, 17.0F));
        title.setPadding(pad, pad, pad, pad);
        addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView menuScroll = new HorizontalScrollView(activity);
        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < PAGES.length; i++) {
            final int index = i;
            TextView item = new TextView(activity);
            item.setText(PAGES[i][1]);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
            menu.addView(item);
        }
        menuScroll.addView(menu);
        addView(menuScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pageArea = new FrameLayout(activity);
        pageArea.setPadding(pad, pad, pad, pad);
        addView(pageArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));

        showPage(pageIndex(intent.getStringExtra("checked_menu")));
    }

    private static int pageIndex(String checked) {
        if (!TextUtils.isEmpty(checked)) {
            for (int i = 0; i < PAGES.length; i++) {
                if (PAGES[i][0].equalsIgnoreCase(checked) || PAGES[i][1].equals(checked)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private String qid() {
        String qid = intent.getStringExtra("qihoo_user_id");
        return TextUtils.isEmpty(qid) ? CurrentUser.getQid() : qid;
    }

    private String token() {
        String token = intent.getStringExtra("access_token");
        return TextUtils.isEmpty(token) ? CurrentUser.getAccessToken() : token;
    }

    /** Opens a page of the menu and runs its task. */
    public void showPage(int index) {
        currentPage = index;
        for (int i = 0; i < menu.getChildCount(); i++) {
            ((TextView) menu.getChildAt(i)).setTextColor(i == index ? 0xFFFF8A00 : 0xFF333333);
        }
        pageArea.removeAllViews();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        pageArea.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String key = PAGES[index][0];
        if ("balance".equals(key)) {
            showBalance(page);
        } else if ("record".equals(key)) {
            showRecords(page);
        } else if ("coupon".equals(key)) {
            showCoupons(page);
        } else if ("card".equals(key)) {
            showCards(page);
        } else if ("limit".equals(key)) {
            showLimits(page);
        } else if ("alipay".equals(key)) {
            showAlipaySign(page);
        } else if ("password".equals(key)) {
            showPassword(page);
        } else {
            showFeedback(page);
        }
    }

    private TextView text(LinearLayout page, String value) {
        TextView view = PayViewHelper.createBlackTextView(activity,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(value);
        int pad = FileUtils.dip2px(activity, 4.0F);
        view.setPadding(0, pad, 0, pad);
        page.addView(view);
        return view;
    }

    private Button button(LinearLayout parent, String label, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(listener);
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private boolean isShowing(LinearLayout page) {
        return page.getParent() == pageArea;
    }

    // ---- balance ---------------------------------------------------------------------------------

    private void showBalance(final LinearLayout page) {
        final TextView balance = text(page, "正在查询360币余额...");
        new QihooBiBalanceTask(activity, new BaseTask.ResponseCallback<QihooBiBalanceTask.BalanceResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, QihooBiBalanceTask.BalanceResult result) {
                if (errorCode == 0 && result != null && result.isSuccess()) {
                    balance.setText("360币余额：" + result.getBalance());
                } else {
                    balance.setText(result != null && !TextUtils.isEmpty(result.getErrorMsg()) ? result.getErrorMsg() : "360币余额查询失败");
                }
            }
        }).execute(qid(), token());
    }

    // ---- pay history -----------------------------------------------------------------------------

    private void showRecords(final LinearLayout page) {
        final TextView state = text(page, "正在加载支付记录...");
        final ListView list = new ListView(activity);
        final PayRecordAdapter adapter = new PayRecordAdapter(activity, intent);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.isViewExpanded(view)) {
                    adapter.collapseView(view);
                } else {
                    adapter.expandView(view, position);
                }
            }
        });
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        if (TextUtils.isEmpty(intent.getStringExtra("Type"))) {
            intent.putExtra("Type", "all");
        }
        intent.putExtra("qihoo_user_id", qid());
        intent.putExtra("access_token", token());
        HistoryRecordTask task = new HistoryRecordTask(activity, 0, intent);
        task.setListener(new HistoryRecordTask.HistoryRecordListener() {
            @Override
            public void onResult(String value) {
                ArrayList<PayRecord> records = new ArrayList<PayRecord>();
                JSONObject reply = JsonUtils.parseJson(value);
                JSONObject content = reply == null ? null : reply.optJSONObject("content");
                JSONArray array = content == null ? null : content.optJSONArray("records");
                if (array == null) {
                    state.setText(content != null && !TextUtils.isEmpty(content.optString("error")) ? content.optString("error") : "支付记录加载失败");
                    return;
                }
                for (int i = 0; i < array.length(); i++) {
                    if (array.optJSONObject(i) != null) {
                        records.add(PayRecord.fromJson(array.optJSONObject(i)));
                    }
                }
                state.setText(records.isEmpty() ? "暂无支付记录" : "共" + content.optInt("total", records.size()) + "条支付记录");
                adapter.setRecords(records);
            }
        });
        task.execute();
    }

    // ---- coupons ---------------------------------------------------------------------------------

    private void showCoupons(final LinearLayout page) {
        final TextView totals = text(page, "正在查询代金券...");
        new CouponTotalTask(activity, new BaseTask.ResponseCallback<CouponTotalTask.QueryCouponTotalResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, CouponTotalTask.QueryCouponTotalResult result) {
                if (errorCode == 0 && result != null && result.isSuccess()) {
                    totals.setText("未使用" + result.getUnusedCount() + "张  已使用" + result.getUsedCount()
                            + "张  已过期" + result.getExpiredCount() + "张");
                } else {
                    totals.setText("代金券查询失败");
                }
            }
        }).execute(qid(), token());

        LinearLayout exchange = new LinearLayout(activity);
        exchange.setOrientation(LinearLayout.HORIZONTAL);
        final EditText code = PayViewHelper.createInputField(activity, "请输入兑换码", 0);
        exchange.addView(code, new LinearLayout.LayoutParams(0, FileUtils.dip2px(activity, 40.0F), 1.0F));
        button(exchange, "兑换", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = code.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToastDefault(activity, "请输入兑换码");
                    return;
                }
                new CouponExchangeTask(activity, new BaseTask.ResponseCallback<CouponExchangeTask.CouponResult>() {
                    @Override
                    public void onResponse(int errorCode, String errorMsg, CouponExchangeTask.CouponResult result) {
                        if (errorCode == 0 && result != null && result.isSuccess() && result.getData() != null) {
                            ToastUtil.showToastDefault(activity, "兑换成功，获得代金券"
                                    + PayCenter.yuan(FileUtils.parseLong(result.getData().getAmount())));
                            if (isShowing(page)) {
                                showPage(currentPage);
                            }
                        } else {
                            ToastUtil.showToastDefault(activity, result != null && !TextUtils.isEmpty(result.getErrorMessage())
                                    ? result.getErrorMessage() : "兑换失败");
                        }
                    }
                }, false).execute(qid(), token(), value);
            }
        });
        page.addView(exchange);

        ListView list = new ListView(activity);
        final WalletRecordAdapter adapter = new WalletRecordAdapter(activity, false);
        list.setAdapter(adapter);
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        new CouponQueryTask(activity, new BaseTask.ResponseCallback<CouponQueryTask.QueryCouponResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, CouponQueryTask.QueryCouponResult result) {
                if (errorCode == 0 && result != null && result.isSuccess()) {
                    adapter.setData(result.getCoupons());
                }
            }
        }).execute(qid(), token(), "1", "1", "0");
    }

    // ---- bound bank cards --------------------------------------------------------------------------

    private void showCards(final LinearLayout page) {
        final TextView state = text(page, "正在查询已绑定的银行卡...");
        new BindCardsTask(activity, new BaseTask.ResponseCallback<BindCardsTask.BindCardsResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, BindCardsTask.BindCardsResult result) {
                if (errorCode != 0 || result == null || result.getErrorCode() != 0) {
                    state.setText("银行卡查询失败");
                    return;
                }
                ArrayList<BoundCardInfo> cards = result.getCards();
                state.setText(cards == null || cards.isEmpty() ? "暂无绑定的银行卡" : "已绑定" + cards.size() + "张银行卡");
                if (cards == null) {
                    return;
                }
                for (final BoundCardInfo card : cards) {
                    LinearLayout row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    ImageView icon = new ImageView(activity);
                    icon.setImageDrawable(BankIconHelper.getBankIcon(activity, card.getBankType()));
                    int size = FileUtils.dip2px(activity, 24.0F);
                    row.addView(icon, new LinearLayout.LayoutParams(size, size));
                    TextView name = PayViewHelper.createBlackTextView(activity,
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                    name.setText(card.getBankName() + " " + card.getCardTypeName() + " 尾号" + card.getCardLastNo());
                    row.addView(name);
                    button(row, "解绑", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unbindCard(page, card);
                        }
                    });
                    page.addView(row);
                }
            }
        }).execute(qid(), token(), "1");
    }

    private void unbindCard(final LinearLayout page, BoundCardInfo card) {
        new UnbindCreditCardTask(activity, new BaseTask.ResponseCallback<UnbindCreditCardTask.UnbindCreditCardResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, UnbindCreditCardTask.UnbindCreditCardResult result) {
                if (errorCode == 0 && result != null && result.isSuccess()) {
                    ToastUtil.showToastDefault(activity, "解绑成功");
                    if (isShowing(page)) {
                        showPage(currentPage);
                    }
                } else {
                    ToastUtil.showToastDefault(activity, result != null && !TextUtils.isEmpty(result.getErrorMsg()) ? result.getErrorMsg() : "解绑失败");
                }
            }
        }).execute(qid(), token(), card.getBindId(), card.getSubBankCode());
    }

    // ---- no-password limits ----------------------------------------------------------------------

    private void showLimits(final LinearLayout page) {
        final TextView state = text(page, "正在查询支付限额...");
        final boolean hasMobilePwd = PreferenceUtils.getInt2(activity, "pay_pwd_switch") == 1;
        new QueryRiskLimitTask(activity, new BaseTask.ResponseCallback<QueryRiskLimitTask.QueryRiskLimitResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, QueryRiskLimitTask.QueryRiskLimitResult result) {
                if (errorCode != 0 || result == null || !result.isSuccess()) {
                    state.setText("支付限额查询失败");
                    return;
                }
                state.setText("小额免密额度：" + PayCenter.yuan(result.getPinAmount())
                        + (result.isLimitSwitchOn() ? "（已开启）" : "（未开启）"));
                LinearLayout amounts = new LinearLayout(activity);
                amounts.setOrientation(LinearLayout.HORIZONTAL);
                long[] valid = result.getValidAmounts();
                for (int i = 0; valid != null && i < valid.length; i++) {
                    final long amount = valid[i];
                    button(amounts, PayCenter.yuan(amount), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setRiskLimit(page, amount);
                        }
                    });
                }
                page.addView(amounts);
                if (result.isMobilePwdSet()) {
                    final EditText pwd = PayViewHelper.createInputField(activity, "请输入手机支付密码", ViewGroup.LayoutParams.MATCH_PARENT);
                    pwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    page.addView(pwd);
                    final boolean on = result.isLimitSwitchOn();
                    final long pin = result.getPinAmount();
                    button(page, on ? "关闭小额免密" : "开启小额免密", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setMobilePwdLimit(page, pwd.getText().toString(), pin, !on);
                        }
                    });
                }
            }
        }).execute(qid(), token(), hasMobilePwd ? "1" : "0");
    }

    private void setRiskLimit(final LinearLayout page, long amount) {
        new SetRiskLimitTask(activity, new BaseTask.ResponseCallback<SetRiskLimitTask.SetRiskLimitResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, SetRiskLimitTask.SetRiskLimitResult result) {
                if (errorCode == 0 && result != null && result.isSuccess()) {
                    ToastUtil.showToastDefault(activity, "设置成功");
                    if (isShowing(page)) {
                        showPage(currentPage);
                    }
                } else {
                    ToastUtil.showToastDefault(activity, result != null && !TextUtils.isEmpty(result.getErrorMsg()) ? result.getErrorMsg() : "设置失败");
                }
            }
        }).execute(qid(), token(), String.valueOf(amount));
    }

    /** Turning the no-password limit on or off takes the mobile pay password, checked first. */
    private void setMobilePwdLimit(final LinearLayout page, String password, final long pinAmount, final boolean open) {
        Intent verify = new Intent();
        verify.putExtra(VerifyMobilePwd.PAY_PWD_KEY, password);
        verify.putExtra("qihoo_user_id", qid());
        new VerifyMobilePwd(activity).startVerify(verify, new PayCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int errorCode, String orderId, String data) {
                if (errorCode != PayErrorCode.VERIFY_MOBILE_PAY_PWD_SUCCESS) {
                    ToastUtil.showToastDefault(activity, errorCode == PayErrorCode.MOBILE_PAY_PWD_ERROR_LOCK
                            ? "密码错误次数过多，已被锁定" : "手机支付密码错误");
                    return;
                }
                new SetMobilePayPwdLimitTask(activity, new BaseTask.ResponseCallback<SetMobilePayPwdLimitTask.SetMobilePayPwdLimitResult>() {
                    @Override
                    public void onResponse(int code, String msg, SetMobilePayPwdLimitTask.SetMobilePayPwdLimitResult result) {
                        if (code == 0 && result != null && result.isSuccess()) {
                            ToastUtil.showToastDefault(activity, open ? "已开启小额免密" : "已关闭小额免密");
                            if (isShowing(page)) {
                                showPage(currentPage);
                            }
                        } else {
                            ToastUtil.showToastDefault(activity, result != null && !TextUtils.isEmpty(result.getErrorMsg()) ? result.getErrorMsg() : "设置失败");
                        }
                    }
                }).execute(qid(), token(), String.valueOf(pinAmount), open ? "1" : "0", data);
            }
        });
    }

    // ---- Alipay withholding agreement --------------------------------------------------------------

    private void showAlipaySign(final LinearLayout page) {
        final TextView state = text(page, "正在查询支付宝免密支付...");
        new ZfbdkStatusTask(activity, new BaseTask.ResponseCallback<ZfbdkStatusTask.ZfbdkStatusResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, ZfbdkStatusTask.ZfbdkStatusResult result) {
                if (result == null || !result.isSuccess()) {
                    state.setText("支付宝免密支付查询失败");
                    return;
                }
                final String account = result.getAccountId();
                if (TextUtils.isEmpty(account)) {
                    state.setText("未开通支付宝免密支付");
                    return;
                }
                state.setText("已开通支付宝免密支付：" + account);
                button(page, "解约", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UnbindZfbdkTask(activity, new BaseTask.ResponseCallback<UnbindZfbdkTask.UnbindResult>() {
                            @Override
                            public void onResponse(int code, String msg, UnbindZfbdkTask.UnbindResult unbind) {
                                if (code == 0 && unbind != null && unbind.getErrorCode() == 0) {
                                    ToastUtil.showToastDefault(activity, "已解约支付宝免密支付");
                                    if (isShowing(page)) {
                                        showPage(currentPage);
                                    }
                                } else {
                                    ToastUtil.showToastDefault(activity, unbind != null && !TextUtils.isEmpty(unbind.getMessage()) ? unbind.getMessage() : "解约失败");
                                }
                            }
                        }).execute(account);
                    }
                });
            }
        }).execute(qid());
    }

    // ---- mobile pay password -----------------------------------------------------------------------

    private void showPassword(final LinearLayout page) {
        final boolean isSet = PreferenceUtils.getInt2(activity, "pay_pwd_switch") == 1;
        text(page, isSet ? "已设置手机支付密码" : "未设置手机支付密码");
        button(page, isSet ? "修改手机支付密码" : "设置手机支付密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPayPassword setter = new SetPayPassword(activity);
                setter.setActionListener(new ViewActionHandler() {
                    @Override
                    public void doAction(int actionCode, View view, Object... extras) {
                        SdkLog.logDebug(TAG, "set mobile pay password: ", actionCode);
                        if (isShowing(page)) {
                            showPage(currentPage);
                        }
                    }
                });
                setter.openMobilePwdSetting();
            }
        });
    }

    // ---- feedback ----------------------------------------------------------------------------------

    private void showFeedback(final LinearLayout page) {
        final TextView state = text(page, "正在加载反馈记录...");
        new FeedbackListTask(activity, intent).executeWithCallback(new ResultCallback() {
            @Override
            public void onResult(String value, Context context) {
                JSONObject reply = JsonUtils.parseJson(value);
                JSONObject content = reply == null ? null : reply.optJSONObject("content");
                JSONArray list = content == null ? null : content.optJSONArray("list");
                if (list == null) {
                    state.setText("反馈记录加载失败");
                    return;
                }
                state.setText(list.length() == 0 ? "暂无反馈记录" : "共" + list.length() + "条反馈");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        text(page, item.optString("content") + "  " + item.optString("reply"));
                    }
                }
            }
        });
    }

    /** Back is not taken here: the settings close. */
    public boolean onBackPressed() {
        return false;
    }

    /** Back from another screen (e.g. the pay-password flow): the page reloads. */
    public void onResume() {
        if (currentPage >= 0 && "password".equals(PAGES[currentPage][0])) {
            showPage(currentPage);
        }
    }
}
