/*
 * Builds the confirm step of setting a mobile password: a hint, an input box and a confirm button
 * inside a scroll view, driven by an on-screen KeyboardView attached to the callback's root view.
 * Tapping the input calls showKeyboard, which builds a keyboard of type 1 in portrait or 2 in
 * landscape and scrolls the content up when the input would sit under it. The keyboard listener
 * mirrors the typed length into the input, enables the button on completion and stores the values
 * from getSec and getSecMd5, which the button passes to clickSetMobilePwd. Orientation changes
 * rebuild the layout through updateByDirection and reopen the keyboard for the new orientation,
 * while resetInputs clears the stored values and the input state.
 */
package com.zentero.qcoinpay.mobilepwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.DrawableUtils;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.view.SetMobilePwdView;

public class SetConfirmMobilePwdPage extends BasePage
{
  private static final String TAG = "MimaSetConfirmActPage";
  private CustomScrollView scrollView;
  private RelativeLayout contentLayout;
  private RelativeLayout innerLayout;
  private TextView hintView;
  private MobileKeyBoardEditView mobileEditView;
  private TextView nextButton;
  private KeyboardView keyboardView;
  /**
   * Type of the keyboard currently built: 0 until showKeyboard first runs, then 1 (portrait) or 2
   * (landscape). showKeyboard compares against it to decide whether to rebuild.
   */
  private int keyboardType = 0;
  /**
   * secCode and secMd5 are filled by onCompleted and set to empty by resetInputs; the confirm
   * button refuses to submit while secCode is empty.
   */
  private String secCode;
  private String secMd5;
  /**
   * Supplies the root view the keyboard is attached to and receives the submit, back and exit
   * actions.
   */
  private SetMobilePwdView callback;

  /**
   * Shared by every keyboard this page builds, because showKeyboard installs it only when the
   * KeyboardView is first created.
   */
  private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener()
  {
    @Override
    public void onChanged(int length)
    {
      // This branch only ever disables the button; enabling is left to onCompleted, so a length
      // such as 5 keeps it off until the keyboard completes.
      if (length < 6)
        SetConfirmMobilePwdPage.this.nextButton.setEnabled(false);
      SetConfirmMobilePwdPage.this.mobileEditView.setLength(length);
    }

    @Override
    public void onError(int errorCode)
    {
      MessageStrings.StringKey messageKey;
      // Maps the keyboard's rejection codes to toast messages: 200 to illegal_input_repeat, 300 to
      // illegal_input_loopup, 400 to illegal_input_loopdown, and any other code to
      // illegal_input_other.
      switch (errorCode)
      {
      case 200:
        messageKey = MessageStrings.StringKey.illegal_input_repeat;
        break;
      case 300:
        messageKey = MessageStrings.StringKey.illegal_input_loopup;
        break;
      case 400:
        messageKey = MessageStrings.StringKey.illegal_input_loopdown;
        break;
      default:
        messageKey = MessageStrings.StringKey.illegal_input_other;
      }
      ToastUtil.show(SetConfirmMobilePwdPage.this.activity.getApplicationContext(),MessageStrings.getString(messageKey));
    }

    @Override
    public void onCompleted()
    {
      // The values are captured here once the keyboard reports completion; the submit click reads
      // these fields, not the keyboard.
      SetConfirmMobilePwdPage.this.secCode = SetConfirmMobilePwdPage.this.keyboardView.getSec();
      SetConfirmMobilePwdPage.this.secMd5 = SetConfirmMobilePwdPage.this.keyboardView.getSecMd5();
      SetConfirmMobilePwdPage.this.nextButton.setEnabled(true);
      // Scrolls back to the top, undoing any offset that checkKeyboardPosition applied when the
      // keyboard opened.
      Configuration configuration = DisplayUtils.getConfiguration(SetConfirmMobilePwdPage.this.activity);
      SetConfirmMobilePwdPage.this.resetScroll(configuration);
    }
  };

  public SetConfirmMobilePwdPage(Activity activity, SetMobilePwdView callback)
  {
    super(activity);
    this.callback = callback;
    // initPage runs after callback is assigned, so anything it reaches through buildView already
    // has a non-null callback.
    initPage();
  }

  /**
   * Landscape arrangement: a 330dp-wide input and button centred under the hint, with the input
   * opening keyboard type 2. Views are created once and reused, so the same instances, ids and
   * button listener carry across orientations. contentLayout must already be empty, as
   * updateByDirection ensures, or adding innerLayout would fail because it would still have a
   * parent.
   */
  private void buildLandscapeLayout()
  {
    if (this.innerLayout == null)
    {
      this.innerLayout = new RelativeLayout(this.activity);
      this.innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }
    // Children are detached before being re-added below, since addView throws for a view that
    // already has a parent. The padding is cleared in case adjustLayoutForOffset left a bottom
    // padding.
    this.innerLayout.removeAllViews();
    this.innerLayout.setPadding(0, 0, 0, 0);
    RelativeLayout.LayoutParams innerParams = (RelativeLayout.LayoutParams)this.innerLayout.getLayoutParams();
    innerParams.width = -1;
    innerParams.height = -1;
    // Rule 14 with -1 sets CENTER_HORIZONTAL to true. Sizes of -1 mean MATCH_PARENT and -2 mean
    // WRAP_CONTENT.
    innerParams.addRule(14, -1);
    this.contentLayout.addView(this.innerLayout, innerParams);
    RelativeLayout.LayoutParams hintParams;
    if (this.hintView == null)
    {
      this.hintView = new TextView(this.activity);
      this.hintView.setId(DisplayUtils.generateViewId());
      this.hintView.setTextColor(-13421773);
      this.hintView.setTextSize(1, 16.0F);
      this.hintView.setText(MessageStrings.getString(MessageStrings.StringKey.mobile_pwd_hint3));
      this.hintView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }
    hintParams = (RelativeLayout.LayoutParams)this.hintView.getLayoutParams();
    hintParams.width = -2;
    hintParams.height = -2;
    hintParams.topMargin = DisplayUtils.dip2px(this.activity,18.0F);
    hintParams.addRule(14, -1);
    this.innerLayout.addView(this.hintView, hintParams);
    RelativeLayout.LayoutParams editParams;
    if (this.mobileEditView == null)
    {
      this.mobileEditView = new MobileKeyBoardEditView(this.activity);
      this.mobileEditView.setId(DisplayUtils.generateViewId());
      this.mobileEditView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }
    // Re-installed on every rebuild so that a tap opens the keyboard type for the current
    // orientation.
    this.mobileEditView.setOnClickListener(new DebouncedClickListener()
    {
      @Override
      public void onDebouncedClick(View view)
      {
        SetConfirmMobilePwdPage.this.showKeyboard(2);
      }
    });
    editParams = (RelativeLayout.LayoutParams)this.mobileEditView.getLayoutParams();
    editParams.width = DisplayUtils.dip2px(this.activity, 330.0F);
    editParams.height = DisplayUtils.dip2px(this.activity, 55.0F);
    // Rule 3 is BELOW, which chains the input under the hint and the button under the input; that
    // chaining is why the hint and the input get generated ids.
    editParams.addRule(3, this.hintView.getId());
    editParams.addRule(14, -1);
    editParams.topMargin = DisplayUtils.dip2px(this.activity, 15.0F);
    this.innerLayout.addView(this.mobileEditView, editParams);
    RelativeLayout.LayoutParams nextParams;
    if (this.nextButton == null)
    {
      this.nextButton = new TextView(this.activity);
      // Set only when the button is created, so one listener serves both orientations. It submits
      // only after onCompleted has stored a non-empty secCode.
      this.nextButton.setOnClickListener(new DebouncedClickListener()
      {
        @Override
        public void onDebouncedClick(View view)
        {
          if (TextUtils.isEmpty(SetConfirmMobilePwdPage.this.secCode))
            ToastUtil.show(SetConfirmMobilePwdPage.this.activity,MessageStrings.getString(MessageStrings.StringKey.mp_check_fail));
          else
            SetConfirmMobilePwdPage.this.callback.clickSetMobilePwd(SetConfirmMobilePwdPage.this.secCode, SetConfirmMobilePwdPage.this.secMd5);
        }
      });
      this.nextButton.setBackgroundDrawable(DrawableUtils.createStateBackground(-300544, -3355444, -2007296, DisplayUtils.dip2px(this.activity,3.0F)));
      // Starts disabled. onCompleted enables it, and onChanged or resetInputs disable it again.
      this.nextButton.setEnabled(false);
      this.nextButton.setGravity(17);
      this.nextButton.setTextSize(1, 16.0F);
      this.nextButton.setTextColor(-1);
      this.nextButton.setText(MessageStrings.getString(MessageStrings.StringKey.confirm));
      this.nextButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }
    nextParams = (RelativeLayout.LayoutParams)this.nextButton.getLayoutParams();
    nextParams.width = DisplayUtils.dip2px(this.activity, 330.0F);
    nextParams.height = DisplayUtils.dip2px(this.activity, 45.0F);
    nextParams.topMargin = DisplayUtils.dip2px(this.activity, 25.0F);
    nextParams.addRule(14, -1);
    nextParams.addRule(3, this.mobileEditView.getId());
    this.innerLayout.addView(this.nextButton, nextParams);
  }

  /**
   * Portrait arrangement: the same views as the landscape build, but with a 45dp hint margin, a
   * full-width input with 15dp side margins, and taps opening keyboard type 1.
   */
  private void buildPortraitLayout()
  {
    if (this.innerLayout == null)
    {
      this.innerLayout = new RelativeLayout(this.activity);
      this.innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }
    this.innerLayout.removeAllViews();
    this.innerLayout.setPadding(0, 0, 0, 0);
    RelativeLayout.LayoutParams innerParams = (RelativeLayout.LayoutParams)this.innerLayout.getLayoutParams();
    innerParams.width = -1;
    innerParams.height = -1;
    innerParams.addRule(14, -1);
    this.contentLayout.addView(this.innerLayout, innerParams);
    RelativeLayout.LayoutParams hintParams;
    if (this.hintView == null)
    {
      this.hintView = new TextView(this.activity);
      this.hintView.setId(DisplayUtils.generateViewId());
      this.hintView.setTextColor(-13421773);
      this.hintView.setTextSize(1, 16.0F);
      this.hintView.setText(MessageStrings.getString(MessageStrings.StringKey.mobile_pwd_hint3));
      this.hintView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }
    hintParams = (RelativeLayout.LayoutParams)this.hintView.getLayoutParams();
    hintParams.width = -2;
    hintParams.height = -2;
    hintParams.topMargin = DisplayUtils.dip2px(this.activity,45.0F);
    hintParams.addRule(14, -1);
    this.innerLayout.addView(this.hintView, hintParams);
    RelativeLayout.LayoutParams editParams;
    if (this.mobileEditView == null)
    {
      this.mobileEditView = new MobileKeyBoardEditView(this.activity);
      this.mobileEditView.setId(DisplayUtils.generateViewId());
      this.mobileEditView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }
    this.mobileEditView.setOnClickListener(new DebouncedClickListener()
    {
      @Override
      public void onDebouncedClick(View view)
      {
        SetConfirmMobilePwdPage.this.showKeyboard(1);
      }
    });
    editParams = (RelativeLayout.LayoutParams)this.mobileEditView.getLayoutParams();
    editParams.width = -1;
    editParams.height = DisplayUtils.dip2px(this.activity, 55.0F);
    editParams.leftMargin = DisplayUtils.dip2px(this.activity, 15.0F);
    editParams.rightMargin = DisplayUtils.dip2px(this.activity, 15.0F);
    editParams.topMargin = DisplayUtils.dip2px(this.activity, 15.0F);
    editParams.addRule(3, this.hintView.getId());
    this.innerLayout.addView(this.mobileEditView, editParams);
    RelativeLayout.LayoutParams nextParams;
    if (this.nextButton == null)
    {
      this.nextButton = new TextView(this.activity);
      this.nextButton.setOnClickListener(new DebouncedClickListener()
      {
        @Override
        public void onDebouncedClick(View view)
        {
          if (TextUtils.isEmpty(SetConfirmMobilePwdPage.this.secCode))
            ToastUtil.show(SetConfirmMobilePwdPage.this.activity,MessageStrings.getString(MessageStrings.StringKey.mp_check_fail));
          else
            SetConfirmMobilePwdPage.this.callback.clickSetMobilePwd(SetConfirmMobilePwdPage.this.secCode, SetConfirmMobilePwdPage.this.secMd5);
        }
      });
      this.nextButton.setBackgroundDrawable(DrawableUtils.createStateBackground(-300544, -3355444, -2007296, DisplayUtils.dip2px(this.activity,3.0F)));
      this.nextButton.setEnabled(false);
      this.nextButton.setGravity(17);
      this.nextButton.setTextSize(1, 16.0F);
      this.nextButton.setTextColor(-1);
      this.nextButton.setText(MessageStrings.getString(MessageStrings.StringKey.confirm));
      this.nextButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }
    nextParams = (RelativeLayout.LayoutParams)this.nextButton.getLayoutParams();
    nextParams.width = DisplayUtils.dip2px(this.activity, 330.0F);
    nextParams.height = DisplayUtils.dip2px(this.activity, 45.0F);
    nextParams.topMargin = DisplayUtils.dip2px(this.activity, 25.0F);
    nextParams.addRule(14, -1);
    nextParams.addRule(3, this.mobileEditView.getId());
    this.innerLayout.addView(this.nextButton, nextParams);
  }

  @Override
  protected void onExit()
  {
    this.callback.handleExit();
  }

  @Override
  protected CustomTitlebar createTitlebar()
  {
    CustomTitlebar titlebar = new CustomTitlebar(this.activity, null);
    titlebar.setTitle(MessageStrings.getString(MessageStrings.StringKey.set_confirm_mobile_pwd));
    titlebar.setId(DisplayUtils.generateViewId());
    titlebar.setLeftClickListener(new DebouncedClickListener()
    {
      @Override
      public void onDebouncedClick(View view)
      {
        DisplayUtils.hideSoftInput(SetConfirmMobilePwdPage.this.activity);
        SetConfirmMobilePwdPage.this.callback.goBack();
      }
    });
    return titlebar;
  }

  @Override
  protected void onReset()
  {
    // Passes false so the keyboard stays attached to its parent; only its contents, the input and
    // the stored values are reset.
    resetInputs(false);
  }

  public void hideKeyboard()
  {
    if (this.keyboardView != null)
      this.keyboardView.setVisibility(8);
  }

  public boolean isKeyboardShowing()
  {
    return (this.keyboardView != null) && (this.keyboardView.getVisibility() == 0);
  }

  public void triggerInputClick()
  {
    // Clicks only while the input is on screen. The click runs the input's listener, which opens
    // the keyboard for the current orientation.
    if ((this.mobileEditView != null) && (this.mobileEditView.isShown()))
      this.mobileEditView.performClick();
  }

  public void scrollToTop()
  {
    int visibleHeight = this.activity.getResources().getDisplayMetrics().heightPixels - DisplayUtils.getStatusBarHeight(this.activity);
    // Scrolls just far enough for the button plus a 45dp gap to fit the visible height. Example:
    // visible height 1800px, 45dp = 135px at density 3, button bottom 1700 and height 135 gives
    // 135 + 1700 + 135 - 1800 = 170, so the page jumps to y 170. A result of 0 or less means no
    // scroll.
    int up = DisplayUtils.dip2px(this.activity,45.0F) + this.nextButton.getBottom() + this.nextButton.getHeight() - visibleHeight;
    Logger.d("MimaSetConfirmActPage", "scrollToTop up : " + up);
    Logger.d("MimaSetConfirmActPage", "scrollToTop mNext.getBottom() : " + this.nextButton.getBottom());
    Logger.d("MimaSetConfirmActPage", "scrollToTop mNext.getHeight() : " + this.nextButton.getHeight());
    if (up > 0)
      scrollPage(up);
  }

  private void updateByDirection(String newDirection)
  {
    // Rejects any value other than the two direction strings, logging it and leaving the layout
    // untouched.
    if ((!"IS_PORT".equals(newDirection)) && (!"IS_LAND".equals(newDirection)))
    {
      Logger.d("MimaSetConfirmActPage","illegal param for updateViewByDirection!");
      return;
    }
    // Rebuilds only when the inherited direction field actually changes, so repeated calls with
    // the same orientation keep the current views. Emptying contentLayout first lets the build
    // re-add innerLayout.
    if (!newDirection.equals(this.direction))
    {
      this.direction = newDirection;
      this.contentLayout.removeAllViews();
      if ("IS_PORT".equals(this.direction))
        buildPortraitLayout();
      else
        buildLandscapeLayout();
    }
  }

  private void checkKeyboardPosition(int topPosition)
  {
    // Keeps the input's bottom plus 45dp above the keyboard. Example: input bottom 600px plus
    // 135px gives 735; against a keyboard top of 700 the overlap is 35, so the content scrolls by
    // 35px. A sum at or below the keyboard top moves nothing.
    int editBottom = this.mobileEditView.getBottom() + DisplayUtils.dip2px(this.activity,45.0F);
    Logger.d("MimaSetConfirmActPage","mMobilePwdView Bottom : " + editBottom);
    if (editBottom > topPosition)
    {
      int overlap = editBottom - topPosition;
      adjustLayoutForOffset(overlap);
    }
  }

  private void adjustLayoutForOffset(int offset)
  {
    Logger.d("MimaSetConfirmActPage", "updateSelfParam up is : " + offset);
    Configuration configuration = DisplayUtils.getConfiguration(this.activity);
    // A bottom padding equal to the visible height makes the content tall enough for the scroll
    // view to move by offset; resetScroll removes it again.
    int visibleHeight = this.activity.getResources().getDisplayMetrics().heightPixels - DisplayUtils.getStatusBarHeight(this.activity);
    int topPadding = DisplayUtils.dip2px(this.activity,15.0F);
    int sidePadding = DisplayUtils.dip2px(this.activity,15.0F);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
    layoutParams.height = -1;
    // Portrait (1) and any other value fill the width with 15dp side padding; landscape (2) uses
    // the fixed 330dp width and no side padding.
    if (configuration.orientation == 1)
    {
      layoutParams.width = -1;
      this.innerLayout.setPadding(sidePadding, topPadding, sidePadding, visibleHeight);
    }
    else if (configuration.orientation == 2)
    {
      layoutParams.width = DisplayUtils.dip2px(this.activity,330.0F);
      this.innerLayout.setPadding(0, topPadding, 0, visibleHeight);
    }
    else
    {
      layoutParams.width = -1;
      this.innerLayout.setPadding(sidePadding, topPadding, sidePadding, visibleHeight);
    }
    layoutParams.addRule(14, -1);
    // innerLayout is removed and re-added so that the new params replace the ones it was added
    // with.
    this.contentLayout.removeView(this.innerLayout);
    this.contentLayout.addView(this.innerLayout, layoutParams);
    DisplayUtils.smoothScrollTo(this.activity, this.scrollView, offset, 500);
  }

  // Attaches the keyboard to the bottom of the root view and returns its top position
  private int addKeyboardView(int panelHeight)
  {
    // The result is in visible-height coordinates: screen height minus status bar, minus the
    // keyboard height taken from its Keyboard model. Example: 1800 - 700 gives a top of 1100.
    // Gravity 80 is BOTTOM. The caller must detach keyboardView first, because addView rejects a
    // view that has a parent.
    int visibleHeight = this.activity.getResources().getDisplayMetrics().heightPixels - DisplayUtils.getStatusBarHeight(this.activity);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
    layoutParams.gravity = 80;
    this.callback.getRootViewGroup().addView(this.keyboardView, layoutParams);
    int keyboardHeight = this.keyboardView.getKeyboard().getHeight();
    return visibleHeight - keyboardHeight;
  }

  @Override
  public void buildView(RelativeLayout parent, Configuration configuration)
  {
    // Creates the scroll view and its content container, then lets updateByDirection fill
    // contentLayout. Any orientation other than landscape falls back to the portrait layout.
    this.scrollView = new CustomScrollView(this.activity);
    parent.addView(this.scrollView, new RelativeLayout.LayoutParams(-1, -1));
    this.contentLayout = new RelativeLayout(this.activity);
    this.scrollView.addView(this.contentLayout, new ViewGroup.LayoutParams(-1, -1));
    if (configuration.orientation == 1)
      updateByDirection("IS_PORT");
    else if (configuration.orientation == 2)
      updateByDirection("IS_LAND");
    else
      updateByDirection("IS_PORT");
  }

  public void resetScroll(Configuration configuration)
  {
    // The 500ms delay equals the scroll duration, so the bottom padding from adjustLayoutForOffset
    // is removed only once the view is back at the top. The no-argument Handler posts to the
    // calling thread's looper, so this must run on a thread that has one, such as the UI thread.
    DisplayUtils.smoothScrollTo(this.activity, this.scrollView, 0, 500);
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        SetConfirmMobilePwdPage.this.innerLayout.setPadding(0, 0, 0, 0);
      }
    }, 500L);
  }

  private void showKeyboard(int type)
  {
    // The KeyboardView is created once and keeps the shared listener; later calls only swap its
    // Keyboard.
    if (this.keyboardView == null)
    {
      this.keyboardView = new KeyboardView(this.activity);
      this.keyboardView.setPadding(0, 1, 0, 0);
      this.keyboardView.setOnKeyboardLegalActionListener(this.keyboardListener);
    }
    // A new type, including the first call while keyboardType is still 0, clears the input,
    // installs a fresh Keyboard, re-attaches the view and scrolls if the keyboard covers the
    // input. A repeated type only makes the existing view visible, keeping any typed digits and
    // skipping the position check.
    if (this.keyboardType != type)
    {
      this.keyboardType = type;
      // Passing true detaches the keyboard from its parent, which addKeyboardView needs before it
      // adds the view again. It also clears digits typed with the previous keyboard.
      resetInputs(true);
      KeyboardInfo keyboardInfo = KeyboardInfo.newStandardInstance(this.activity, type);
      Keyboard keyboard = new Keyboard(this.activity, keyboardInfo);
      this.keyboardView.setKeyboard(keyboard);
      int topPosition = addKeyboardView(DisplayUtils.dip2px(this.activity,230.0F));
      Logger.d("MimaSetConfirmActPage", "real_top_position is : " + topPosition);
      checkKeyboardPosition(topPosition);
    }
    else
    {
      this.keyboardView.setVisibility(0);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    ViewGroup rootView = this.callback.getRootViewGroup();
    DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
    // Resizes the root view to the new screen width and to the height minus the status bar before
    // the layout is rebuilt.
    rootView.getLayoutParams().width = displayMetrics.widthPixels;
    rootView.getLayoutParams().height = (displayMetrics.heightPixels - DisplayUtils.getStatusBarHeight(this.activity));
    // Portrait and landscape each rebuild the layout and open the keyboard of the matching type,
    // which clears partial input whenever that type differs from the current one. Other
    // orientation values only resize the root view.
    if (configuration.orientation == 1)
    {
      updateByDirection("IS_PORT");
      showKeyboard(1);
    }
    else if (configuration.orientation == 2)
    {
      updateByDirection("IS_LAND");
      showKeyboard(2);
    }
  }

  public void resetInputs(boolean removeKeyboard)
  {
    // Each step is null-checked, so this also works before buildView or showKeyboard have created
    // the views.
    if (this.mobileEditView != null)
      this.mobileEditView.clear();
    if (this.nextButton != null)
      this.nextButton.setEnabled(false);
    if (this.keyboardView != null)
    {
      ViewParent parent = this.keyboardView.getParent();
      if ((parent != null) && (removeKeyboard))
        ((ViewGroup)parent).removeView(this.keyboardView);
      // The keyboard is reset whether or not it was detached.
      this.keyboardView.reset();
    }
    // Empty values make the confirm button toast mp_check_fail until the keyboard completes again.
    this.secCode = "";
    this.secMd5 = "";
  }

  private void scrollPage(int y)
  {
    // Jumps straight to the absolute offset y without animation, unlike the 500ms smooth scroll in
    // adjustLayoutForOffset.
    this.scrollView.setEnabled(true);
    this.scrollView.scrollTo(0, y);
  }
}
