/*
 * Shows the phone-binding step: a hint, a labelled number field and a next button, hosted by
 * BindMobileAct, which receives the entered number, back presses and exit. buildView sets up a
 * scroll view and an inner content layout, then passes the current configuration through
 * onConfigurationChanged to updateViewByDirection, which rebuilds only when the orientation
 * changes. The two build methods create each child view once and reuse it afterwards, detaching it
 * and adding it back with params for that orientation. Because the views are reused, typed text
 * and the button's enabled state carry over a rotation.
 */
package com.zentero.qcoinpay.mobilepwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.DrawableUtils;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.payview.customview.CustomEditText;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.DisplayUtils;

public class BindMobilePage extends BasePage
{
  private static final String TAG = "BindMobileActPage";
  private ScrollView scrollView;
  /**
   * Created once and added back to contentLayout on every rebuild; it holds the hint, the input
   * row and the next button.
   */
  private RelativeLayout panel;
  /**
   * Emptied on each orientation change. Both build methods add to it, so buildView must create it
   * before either of them runs.
   */
  private RelativeLayout contentLayout;
  private RelativeLayout inputRow;
  private TextView mobileLabel;
  private CustomEditText mobileInput;
  private TextView nextButton;
  private TextView hintText;
  private BindMobileAct bindActivity;

  public BindMobilePage(Activity activity, BindMobileAct bindMobileAct)
  {
    super(activity);
    this.bindActivity = bindMobileAct;
    initPage();
  }

  /**
   * Strips surrounding whitespace; this is the value handed to checkAccountExist.
   */
  private String getMobile()
  {
    return this.mobileInput.getText().toString().trim();
  }

  /**
   * Landscape arrangement: the 15dp horizontal gap sits on the panel itself, so the hint, the
   * input row and a full-width next button all line up inside it. The views are shared with
   * buildPortLayout, so only the params and paddings set below differ between the two.
   */
  private void buildLandLayout()
  {
    if (null == this.panel)
    {
      this.panel = new RelativeLayout(this.activity);
      // Zero-size params are a placeholder so getLayoutParams below never returns null; the real
      // size is set a few lines later.
      this.panel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    // Children must leave the panel before they are added again, because Android refuses to add a
    // view that already has a parent.
    this.panel.removeAllViews();

    int sidePadding = DisplayUtils.dipToPx(this.activity, 15.0F);
    this.panel.setPadding(sidePadding, 0, sidePadding, 0);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.panel.getLayoutParams();
    layoutParams.width = -1;
    layoutParams.height = -1;
    // Rule 14 centres the panel horizontally. Rules added to a reused params object stay on it
    // across rebuilds, since nothing here removes them.
    layoutParams.addRule(14, -1);
    this.contentLayout.addView(this.panel, layoutParams);

    if (null == this.hintText)
    {
      this.hintText = new TextView(this.activity);
      this.hintText.setId(DisplayUtils.generateViewId());
      this.hintText.setTextColor(-6710887);
      this.hintText.setTextSize(1, 16.0F);

      // The hint text is picked only when the view is first made: bindLabel from the activity if
      // it is non-empty, otherwise the default string. Later changes to bindLabel never reach it.
      String bindLabel = this.bindActivity.bindLabel;
      if (TextUtils.isEmpty(bindLabel))
        this.hintText.setText(MessageStrings.getString(StringKey.bind_mobile_hint1));
      else {
        this.hintText.setText(bindLabel);
      }
      this.hintText.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    // Clears any horizontal padding that buildPortLayout put on the hint, since in this layout the
    // panel already supplies the gap.
    this.hintText.setPadding(0, 0, 0, 0);
    layoutParams = (RelativeLayout.LayoutParams)this.hintText.getLayoutParams();
    layoutParams.width = -1;
    layoutParams.height = -2;
    layoutParams.addRule(10, -1);
    layoutParams.topMargin = DisplayUtils.dipToPx(this.activity, 18.0F);
    this.panel.addView(this.hintText, layoutParams);

    if (null == this.inputRow)
    {
      this.inputRow = new RelativeLayout(this.activity);
      this.inputRow.setId(DisplayUtils.generateViewId());
      this.inputRow.setBackgroundDrawable(DrawableUtils.createBorderDrawable(-1, 0, -2236963, 1));

      this.inputRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    // Detaches the label and the field so they can be added back below with fresh params.
    this.inputRow.removeAllViews();
    layoutParams = (RelativeLayout.LayoutParams)this.inputRow.getLayoutParams();
    layoutParams.width = -1;
    layoutParams.height = DisplayUtils.dipToPx(this.activity, 51.0F);
    // Rule 3 places the row below the hint, which is why the hint was given a generated id.
    layoutParams.addRule(3, this.hintText.getId());
    layoutParams.topMargin = DisplayUtils.dipToPx(this.activity, 10.0F);
    this.inputRow.setPadding(DisplayUtils.dipToPx(this.activity, 15.0F), 0, DisplayUtils.dipToPx(this.activity, 15.0F), 0);
    this.panel.addView(this.inputRow, layoutParams);

    if (null == this.mobileLabel)
    {
      this.mobileLabel = new TextView(this.activity);
      this.mobileLabel.setId(DisplayUtils.generateViewId());
      this.mobileLabel.setTextSize(1, 16.0F);
      this.mobileLabel.setText(MessageStrings.getString(StringKey.mobile_phone_number));
      this.mobileLabel.setTextColor(-16777216);
      this.mobileLabel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    RelativeLayout.LayoutParams rowItemParams = (RelativeLayout.LayoutParams)this.mobileLabel.getLayoutParams();
    rowItemParams.width = -2;
    rowItemParams.height = -2;
    rowItemParams.addRule(9, -1);
    rowItemParams.addRule(15, -1);
    this.inputRow.addView(this.mobileLabel, rowItemParams);

    if (null == this.mobileInput)
    {
      this.mobileInput = new CustomEditText(this.activity);
      // onMaxCountReached enables the next button and onBelowMaxCount disables it, so the count
      // limit of 11 decides when the number can be submitted. The callbacks read nextButton, which
      // this method creates further down.
      this.mobileInput.setMaxCount(11);
      this.mobileInput.setCountNumCallback(new CustomEditText.CountCallback() {

        @Override
        public void onMaxCountReached() {
          BindMobilePage.this.nextButton.setEnabled(true);
        }

        @Override
        public void onBelowMaxCount() {
          BindMobilePage.this.nextButton.setEnabled(false);
        }
      });
      // Input type 2 is the number class, which brings up a numeric keyboard.
      this.mobileInput.setInputType(2);
      this.mobileInput.setId(DisplayUtils.generateViewId());
      this.mobileInput.setTextSize(1, 16.0F);
      this.mobileInput.setTextColor(-13421773);
      this.mobileInput.setHintTextColor(-6710887);
      this.mobileInput.setHint(MessageStrings.getString(StringKey.enter_mobile_hint));

      this.mobileInput.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    rowItemParams = (RelativeLayout.LayoutParams)this.mobileInput.getLayoutParams();
    rowItemParams.width = -1;
    rowItemParams.height = DisplayUtils.dipToPx(this.activity, 45.0F);
    rowItemParams.leftMargin = DisplayUtils.dipToPx(this.activity, 15.0F);
    // Rule 1 puts the field to the right of the label, 15dp apart, filling the rest of the row;
    // rule 15 centres it vertically.
    rowItemParams.addRule(1, this.mobileLabel.getId());
    rowItemParams.addRule(15, -1);
    this.inputRow.addView(this.mobileInput, rowItemParams);

    if (null == this.nextButton)
    {
      this.nextButton = new TextView(this.activity);

      this.nextButton.setOnClickListener(new DebouncedClickListener()
      {
        @Override
        public void onDebouncedClick(View view)
        {
          // Hands the trimmed number to the activity's account check. The button starts disabled,
          // so this can run only after the count callback has enabled it.
          BindMobilePage.this.bindActivity.checkAccountExist(BindMobilePage.this.getMobile());
        }
      });
      this.nextButton.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(-300544, -3355444, -2007296, DisplayUtils.dipToPx(this.activity, 3.0F)));

      this.nextButton.setEnabled(false);
      this.nextButton.setGravity(17);
      this.nextButton.setTextSize(1, 16.0F);
      this.nextButton.setTextColor(-1);
      this.nextButton.setText(MessageStrings.getString(StringKey.next_step));
      this.nextButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    layoutParams = (RelativeLayout.LayoutParams)this.nextButton.getLayoutParams();
    layoutParams.width = -1;
    layoutParams.height = DisplayUtils.dipToPx(this.activity, 45.0F);
    layoutParams.addRule(3, this.inputRow.getId());
    layoutParams.topMargin = DisplayUtils.dipToPx(this.activity, 25.0F);
    this.panel.addView(this.nextButton, layoutParams);
  }

  /**
   * Portrait arrangement: the panel has no padding, the hint carries its own 15dp horizontal
   * padding, and the next button is a fixed 330dp wide, centred under the input row.
   */
  private void buildPortLayout()
  {
    if (null == this.panel)
    {
      this.panel = new RelativeLayout(this.activity);
      this.panel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    this.panel.removeAllViews();
    this.panel.setPadding(0, 0, 0, 0);

    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.panel.getLayoutParams();
    layoutParams.width = -1;
    layoutParams.height = -1;
    layoutParams.addRule(14, -1);
    this.contentLayout.addView(this.panel, layoutParams);

    if (null == this.hintText)
    {
      this.hintText = new TextView(this.activity);
      this.hintText.setId(DisplayUtils.generateViewId());
      this.hintText.setTextColor(-6710887);
      this.hintText.setTextSize(1, 16.0F);

      String bindLabel = this.bindActivity.bindLabel;
      if (TextUtils.isEmpty(bindLabel))
        this.hintText.setText(MessageStrings.getString(StringKey.bind_mobile_hint1));
      else {
        this.hintText.setText(bindLabel);
      }

      this.hintText.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    layoutParams = (RelativeLayout.LayoutParams)this.hintText.getLayoutParams();
    layoutParams.width = -1;
    layoutParams.height = -2;
    layoutParams.topMargin = DisplayUtils.dipToPx(this.activity, 18.0F);
    layoutParams.addRule(10, -1);
    // Set on every portrait build because buildLandLayout resets this padding to zero.
    this.hintText.setPadding(DisplayUtils.dipToPx(this.activity, 15.0F), 0, DisplayUtils.dipToPx(this.activity, 15.0F), 0);
    this.panel.addView(this.hintText, layoutParams);

    if (null == this.inputRow)
    {
      this.inputRow = new RelativeLayout(this.activity);
      this.inputRow.setId(DisplayUtils.generateViewId());
      this.inputRow.setBackgroundDrawable(DrawableUtils.createBorderDrawable(-1, 0, -2236963, 1));

      this.inputRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    this.inputRow.removeAllViews();
    layoutParams = (RelativeLayout.LayoutParams)this.inputRow.getLayoutParams();
    layoutParams.width = -1;
    layoutParams.height = DisplayUtils.dipToPx(this.activity, 51.0F);
    // As in landscape, the row sits below the hint at 51dp high, with 15dp inner padding on each
    // side.
    layoutParams.addRule(3, this.hintText.getId());
    layoutParams.topMargin = DisplayUtils.dipToPx(this.activity, 10.0F);
    this.inputRow.setPadding(DisplayUtils.dipToPx(this.activity, 15.0F), 0, DisplayUtils.dipToPx(this.activity, 15.0F), 0);
    this.panel.addView(this.inputRow, layoutParams);

    if (null == this.mobileLabel)
    {
      this.mobileLabel = new TextView(this.activity);
      this.mobileLabel.setId(DisplayUtils.generateViewId());
      this.mobileLabel.setTextSize(1, 16.0F);
      this.mobileLabel.setText(MessageStrings.getString(StringKey.mobile_phone_number));
      this.mobileLabel.setTextColor(-16777216);
      this.mobileLabel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    RelativeLayout.LayoutParams rowItemParams = (RelativeLayout.LayoutParams)this.mobileLabel.getLayoutParams();
    rowItemParams.width = -2;
    rowItemParams.height = -2;
    rowItemParams.addRule(9, -1);
    rowItemParams.addRule(15, -1);
    this.inputRow.addView(this.mobileLabel, rowItemParams);

    if (null == this.mobileInput)
    {
      this.mobileInput = new CustomEditText(this.activity);
      this.mobileInput.setMaxCount(11);
      this.mobileInput.setCountNumCallback(new CustomEditText.CountCallback() {

        @Override
        public void onMaxCountReached() {
          BindMobilePage.this.nextButton.setEnabled(true);
        }

        @Override
        public void onBelowMaxCount() {
          BindMobilePage.this.nextButton.setEnabled(false);
        }
      });
      this.mobileInput.setInputType(2);
      this.mobileInput.setId(DisplayUtils.generateViewId());
      this.mobileInput.setTextSize(1, 16.0F);
      this.mobileInput.setTextColor(-13421773);
      this.mobileInput.setHintTextColor(-6710887);
      this.mobileInput.setHint(MessageStrings.getString(StringKey.enter_mobile_hint));

      this.mobileInput.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    rowItemParams = (RelativeLayout.LayoutParams)this.mobileInput.getLayoutParams();
    rowItemParams.width = -1;
    rowItemParams.height = DisplayUtils.dipToPx(this.activity, 45.0F);
    rowItemParams.leftMargin = DisplayUtils.dipToPx(this.activity, 15.0F);
    rowItemParams.addRule(1, this.mobileLabel.getId());
    rowItemParams.addRule(15, -1);
    this.inputRow.addView(this.mobileInput, rowItemParams);

    if (null == this.nextButton)
    {
      this.nextButton = new TextView(this.activity);
      this.nextButton.setOnClickListener( new DebouncedClickListener()
      {
        @Override
        public void onDebouncedClick(View view)
        {
          BindMobilePage.this.bindActivity.checkAccountExist(BindMobilePage.this.getMobile());
        }
      });
      this.nextButton.setBackgroundDrawable(DrawableUtils.createRoundedDrawable(-300544, -3355444, -2007296, DisplayUtils.dipToPx(this.activity, 3.0F)));

      this.nextButton.setEnabled(false);
      this.nextButton.setGravity(17);
      this.nextButton.setTextSize(1, 16.0F);
      this.nextButton.setTextColor(-1);
      this.nextButton.setText(MessageStrings.getString(StringKey.next_step));
      this.nextButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    layoutParams = (RelativeLayout.LayoutParams)this.nextButton.getLayoutParams();
    // A fixed 330dp width, centred by rule 14, in place of the full width used in landscape.
    // Gravity 17 set earlier centres the label inside it.
    layoutParams.width = DisplayUtils.dipToPx(this.activity, 330.0F);
    layoutParams.height = DisplayUtils.dipToPx(this.activity, 45.0F);
    layoutParams.addRule(14, -1);
    layoutParams.addRule(3, this.inputRow.getId());
    layoutParams.topMargin = DisplayUtils.dipToPx(this.activity, 25.0F);
    this.panel.addView(this.nextButton, layoutParams);
  }

  @Override
  protected void onExit()
  {
    // Exit handling is left to the hosting activity.
    this.bindActivity.handleExit();
  }

  @Override
  protected CustomTitlebar createTitlebar()
  {
    Logger.log(TAG, "enter initTileBar.");
    CustomTitlebar titlebar = new CustomTitlebar(this.activity, null);
    titlebar.setTitle(MessageStrings.getString(StringKey.bind_mobile));

    titlebar.setId(DisplayUtils.generateViewId());
    titlebar.setLeftClickListener(new DebouncedClickListener()
    {
      @Override
      public void onDebouncedClick(View view) {
        // Hides the soft keyboard first, then lets the activity handle going back.
        DisplayUtils.hideKeyboard(BindMobilePage.this.activity);
        BindMobilePage.this.bindActivity.goBack();
      }
    });
    return titlebar;
  }

  private void updateViewByDirection(String newDirection)
  {
    // Only the two direction strings are accepted. Anything else is logged and ignored, and the
    // current layout stays as it is.
    if (!"IS_PORT".equals(newDirection) && !"IS_LAND".equals(newDirection))
    {
      Logger.log(TAG, "illegal param for updateViewByDirection!");
      return;
    }
    // Repeating the current direction does nothing, so a configuration change without a rotation
    // leaves the views in place. The direction field comes from BasePage.
    if (!newDirection.equals(this.direction))
    {
      this.direction = newDirection;
      // Emptying contentLayout detaches the panel, which the chosen build method then adds back.
      this.contentLayout.removeAllViews();
      if ("IS_PORT".equals(this.direction))
      {
        buildPortLayout();
      }
      else {
        buildLandLayout();
      }
    }
  }

  @Override
  public void buildView(RelativeLayout container, Configuration newConfig)
  {
    // The content sits in a ScrollView so the form can scroll when it is taller than the visible
    // area.
    this.scrollView = new ScrollView(this.activity);
    container.addView(this.scrollView, new RelativeLayout.LayoutParams(-1, -1));

    this.contentLayout = new RelativeLayout(this.activity);
    this.scrollView.addView(this.contentLayout, new ViewGroup.LayoutParams(-1, -1));
    // Builds the first layout for the current orientation. contentLayout must exist by this point,
    // which is why it is created just above.
    onConfigurationChanged(newConfig);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    // Orientation 1 is portrait and 2 is landscape in Configuration. Any other value, such as 0
    // for undefined, falls back to portrait.
    int orientation = newConfig.orientation;
    if (1 == orientation)
      updateViewByDirection("IS_PORT");
    else if (2 == orientation)
      updateViewByDirection("IS_LAND");
    else
      updateViewByDirection("IS_PORT");
  }
}
