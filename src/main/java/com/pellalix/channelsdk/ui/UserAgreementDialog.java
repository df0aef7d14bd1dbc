/*
 * Wraps an AlertDialog built from a layout and theme looked up by resource name, with a title, a
 * content text and two buttons the caller labels and wires. The constructor catches any failure,
 * so each setter checks its view for null and does nothing when setup failed. Outside taps and
 * Back are blocked, leaving the caller's button listeners to decide how it closes.
 */
package com.pellalix.channelsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pellalix.channelsdk.util.ResourceUtils;

public class UserAgreementDialog
{

    private TextView mTipTV;
    private TextView mContentTV;
    private TextView mLeftBT;
    private TextView mRightBT;
    /**
     * Becomes null after the first dismiss, after which further dismiss calls do nothing.
     */
    private AlertDialog mAlertDialog;

    public UserAgreementDialog(Activity activity){

        try {
            mAlertDialog = new AlertDialog.Builder(activity,ResourceUtils.getStyleIdByName(activity.getApplication(),"YYDialog_Fullscreen")).create();
            View mDialogView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutIdByName(activity.getApplication(),"user_agreement_dialog"), null);
            // Zero view spacing lets the inflated layout fill the dialog edge to edge.
            mAlertDialog.setView(mDialogView, 0, 0, 0, 0);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Every Back event with repeat count zero, which covers the press and its
                    // release, is consumed, so Back cannot cancel the dialog; only auto-repeat
                    // presses fall through.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && keyEvent.getRepeatCount() == 0){
                        return true;
                    }else{
                        return false;
                    }
                }
            });

            mTipTV = mDialogView.findViewById(ResourceUtils.getIdByName(activity.getApplication(), "tv_title"));
            mContentTV = mDialogView.findViewById(ResourceUtils.getIdByName(activity.getApplication(), "tv_content"));
            mLeftBT = mDialogView.findViewById(ResourceUtils.getIdByName(activity.getApplication(), "tv_cancel"));
            mRightBT = mDialogView.findViewById(ResourceUtils.getIdByName(activity.getApplication(), "tv_agree"));
            // Without LinkMovementMethod the clickable spans in the content text would not receive
            // taps.
            mContentTV.setMovementMethod(LinkMovementMethod.getInstance());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setTip(String tip){
        if (mTipTV == null){return;}
        mTipTV.setText(tip);
    }

    public void setTipContent(SpannableString ContentTip){

        if (mContentTV == null)return;
        mContentTV.setText(ContentTip);
    }

    public void setLeftButton(String text, View.OnClickListener listener){
        if (mLeftBT == null){
            return;
        }
        mLeftBT.setText(text);
        mLeftBT.setOnClickListener(listener);
    }

    public void setRightButton(String text, View.OnClickListener listener){

        if (mRightBT == null){
            return;
        }
        mRightBT.setText(text);
        mRightBT.setOnClickListener(listener);
    }

    public void dismiss(){
        // Dismisses only while showing; an exception from dismiss is printed and the reference is
        // still dropped.
        if (mAlertDialog!= null && mAlertDialog.isShowing()) {
            try {
                mAlertDialog.dismiss();
            }catch (Exception e) {
                e.printStackTrace();
            }
            mAlertDialog = null;
        }

    }

    public void show(){

        mAlertDialog.show();

    }
}
