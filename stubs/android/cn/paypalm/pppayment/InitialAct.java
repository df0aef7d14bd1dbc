package cn.paypalm.pppayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the PalmPay (手机支付) plugin's entry activity, which the host app links in. No
 * bank account is set up on this device, so it takes the order (extra zsht_bundle_orders) and
 * returns at once unpaid: result -2 (cancelled) with the failure action and the order.
 */
public class InitialAct extends Activity {

    public static final int RESULT_CANCELLED = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String order = getIntent().getStringExtra("zsht_bundle_orders");
        Intent result = new Intent("zsht_failed");
        result.putExtra("zsht_bundle_orders", order);
        setResult(RESULT_CANCELLED, result);
        finish();
    }
}
