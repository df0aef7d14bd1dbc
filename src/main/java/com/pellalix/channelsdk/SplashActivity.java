/*
 * Gates the game's launch on a one-time privacy consent stored in SharedPreferences. On first
 * launch onCreate finds no stored flag and shows a UserAgreementDialog whose body has its policy
 * markers turned into clickable spans by generateSp, each opening GameWebActivity on its page.
 * Agreeing stores the flag and continues to NirvanaPlayerActivity, while refusing ends the
 * process. Later launches read the stored true flag and go straight to the player activity.
 */
package com.pellalix.channelsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;

import com.pellalix.channelsdk.ui.GameWebActivity;
import com.pellalix.channelsdk.ui.QMUITouchableSpan;
import com.pellalix.channelsdk.ui.UserAgreementDialog;
import com.pellalix.channelsdk.util.ResourceUtils;
import com.pellalix.unity.NirvanaPlayerActivity;

public class SplashActivity extends Activity{

    /**
     * Read in onCreate and written later by the agree button's listener, so it must be assigned
     * before the dialog is shown.
     */
    private SharedPreferences sp;
    private boolean agreed;

    /**
     * Finishing the splash after starting the player keeps it out of the back stack, so Back in
     * the player does not return here.
     */
    public void startMain() {

        Intent intent = new Intent(SplashActivity.this, NirvanaPlayerActivity.class);
        startActivity(intent);
        SplashActivity.this.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The file name and the key are the same string; a missing key reads as false, so a fresh
        // install always shows the dialog.
        sp = this.getSharedPreferences("yyUserAgreementResult", Activity.MODE_PRIVATE);
        agreed = sp.getBoolean("yyUserAgreementResult", false);
        if(agreed) {
            Log.i("YY", "SplashActivity isAgree ? Yes");
            startMain();
        }else{
            Log.i("YY", "SplashActivity isAgree ? No");
            // Every setter below silently does nothing if the dialog's layout failed to load in
            // its constructor.
            final UserAgreementDialog userAgreementDialog = new UserAgreementDialog(this);
            userAgreementDialog.setTip("用户隐私政策提示");

            userAgreementDialog.setTipContent(generateSp("为了更好地为您提供与游戏相关的服务，我们会根据您使用服务的具体功能需要，收集必要的用户信息。您可以通过阅读《用户协议》和《隐私政策》了解我们收集、使用、存储、分享个人信息的情况，以及对您个人隐私的保护措施。\n如您同意，请点击下方按钮【同意并继续】接受我们的服务。"));
            userAgreementDialog.setLeftButton("不同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userAgreementDialog.dismiss();
                    SplashActivity.this.finish();
                    // Refusing consent ends the whole process instead of only closing this
                    // activity.
                    System.exit(0);
                }
            });
            userAgreementDialog.setRightButton("同意并继续", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userAgreementDialog.dismiss();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("yyUserAgreementResult",true);
                    // apply() writes to disk asynchronously, but the in-memory preferences already
                    // hold true, so the player can start at once.
                    editor.apply();
                    startMain();
                }
            });
            userAgreementDialog.show();
        }

    }

    private void requestPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try{
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    startMain();
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }catch (Exception e){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }else{
            startMain();
        }
    }

    // Makes every 《用户协议》 and 《隐私政策》 in the text a clickable link to the matching page
    private SpannableString generateSp(String desc) {
        // User-agreement markers are all linked first; when none remain the search index is reset
        // to 0 and privacy-policy markers are linked, and the method returns only once no privacy
        // marker is left.
        SpannableString sp = new SpannableString(desc);
        int userProtocalStart = 0;
        while (true) {
            int start = desc.indexOf("《用户协议》", userProtocalStart);
            if(start <= -1) {
                userProtocalStart = 0;
                while(true) {
                    start = desc.indexOf("《隐私政策》", userProtocalStart);
                    if(start <= -1) {
                        return sp;
                    }

                    // Each marker is six characters long, so a marker found at index 40 gets the
                    // span 40 to 46 and the next search starts at 46, which keeps indexOf from
                    // finding the same match again.
                    userProtocalStart = start + 6;
                    int normalColor = getResources().getColor(ResourceUtils.getColorIdByName(getApplication(), "tip_blue"));
                    int pressColor = getResources().getColor(ResourceUtils.getColorIdByName(getApplication(), "tip_blue"));
                    int back = getResources().getColor(ResourceUtils.getColorIdByName(getApplication(), "tip_white"));
                    int backed = getResources().getColor(ResourceUtils.getColorIdByName(getApplication(), "tip_white"));
                    // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE: text inserted at the span's
                    // start joins it, text at its end does not.
                    sp.setSpan(new QMUITouchableSpan(normalColor, pressColor, back, backed) {
                        public void onSpanClick(View widget) {
                            // GameWebActivity reads this static URL in its onCreate, so it must be
                            // set before the activity starts.
                            GameWebActivity.sUrl = "http://play.example/privacy.html";
                            SplashActivity.this.startActivity(new Intent(SplashActivity.this, GameWebActivity.class));
                        }
                    }, start, userProtocalStart, 17);
                }
            }

            userProtocalStart = start + 6;
            int normalColor = getResources().getColor(ResourceUtils.getColorIdByName(getApplication(), "tip_blue"));
            int pressColor = getResources().getColor(ResourceUtils.getColorIdByName(getApplication(), "tip_blue"));
            int back = getResources().getColor(ResourceUtils.getColorIdByName(getApplication(), "tip_white"));
            int backed = getResources().getColor(ResourceUtils.getColorIdByName(getApplication(), "tip_blue"));
            sp.setSpan(new QMUITouchableSpan(normalColor, pressColor, back, backed) {
                public void onSpanClick(View widget) {
                    // Set before startActivity for the same reason as the privacy link.
                    GameWebActivity.sUrl = "http://play.example/user.html";
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, GameWebActivity.class));
                }
            }, start, userProtocalStart, 17);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
