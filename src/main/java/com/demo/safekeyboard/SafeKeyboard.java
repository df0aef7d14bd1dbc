/*
 * Builds a PIN-entry dialog view entirely in code. The top panel holds a title, six square input
 * boxes and a close icon, and the bottom panel holds ten digit keys and two action keys, all
 * styled with layered gradient drawables. getDialogLayout must first fill the button fields and
 * passwordViews, and only then attach those same views to new containers in the landscape or
 * portrait arrangement. Every size constant is in dp and goes through dip2px. Panel widths are
 * summed from key widths and margins so the top and bottom panels line up. Taps on keys and the
 * close icon all reach onClick.
 */
package com.demo.safekeyboard;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yeepay.safekeyboard.PngCloseNormal;
import com.yeepay.safekeyboard.PngClosePress;

/**
 * Shared through getInstance; each getDialogLayout call replaces the key, box and close icon
 * fields, so onClick only recognises views from the most recent layout.
 */
public class SafeKeyboard implements View.OnClickListener {
	/**
	 * The dimension constants below are in dp and go through dip2px; the two text sizes go to
	 * TextView.setTextSize(float), which reads them as scaled pixels.
	 */
	public static final int BUTTON_WIDTH_PROTRAIT = 90;
	public static final int BUTTON_WIDTH_LANDSCAPE = 70;
	public static final int BUTTON_HEIGHT = 45;
	public static final int BUTTON_MARGIN = 3;
	public static final int BUTTON_TEXT_SIZE = 24;
	public static final int INPUTBOX_WIDTH = 34; 
	public static final int INPUTBOX_HEIGHT = 34; 
	public static final int INPUTBOX_PADDING = 8;
	public static final int INPUTBOX_MARGIN_PROTRAIT = 7;
	public static final int INPUTBOX_MARGIN_LANDSCAPE = 3;
	public static final int DIALOG_TOP_PADDING = 5;
	public static final int DIALOG_BOTTOM_PADDING = 3; 
	public static final int DIALOG_TOP_HEIGHT_PROTRAIT = 100;
	public static final int DIALOG_TOP_HEIGHT_LANDSCAPE = 60;
	public static final int TITLE_TOP_BOTTOM_PADDING = 10;
	public static final int TITLE_TEXT_SIZE = 18;
	/**
	 * An ARGB color packed as a signed int; the same value starts the border row of grayColor, is
	 * the gray key text color and starts the bottom panel border.
	 */
	public static final int TITLE_TEXT_COLOR = -9145468;
	/**
	 * The top layouts pin a square of this size to the right edge of the header.
	 */
	public static final int CLOSE_WIDTH = 30;
	public static final int CLOSE_HEIGHT = 30; 
	private final String TITLE = "请输入银行取款密码";	
	private static SafeKeyboard instance;
	private ImageView closeIcon;
	/**
	 * Six box views, index 0 leftmost, created by createAllInputBox and added to the header in
	 * index order.
	 */
	private ImageView[] passwordViews = new ImageView[6]; 
	private static final float RAD = (float)10;
	/**
	 * About 84.85, passed to every GradientDrawable through setGradientRadius.
	 */
	private static final float RADIUS = (float)(60*Math.sqrt(2)); 
	/**
	 * setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
	 * bottom-left, so this rounds all four corners by RAD pixels.
	 */
	private static final float[] RADII_ROUND = { RAD,RAD, RAD,RAD, RAD,RAD, RAD,RAD };
	/**
	 * Only the two top corners are rounded, so the header's square bottom edge meets the keypad
	 * panel, whose top corners are square.
	 */
	private static final float[] RADII_ROUND_TOP = { RAD,RAD, RAD,RAD, 0,0, 0,0 };
	private static final float[] RADII_ROUND_BOTTOM = { 0,0, 0,0, RAD,RAD, RAD,RAD };
	//////////////////button各状态背景颜色色值字面量////////////////
	private static final int BTN_NORMAL   = 1;
	/**
	 * Each state index names the first of two consecutive rows, so BTN_PRESS uses rows 3 and 4;
	 * blueColor has rows 0 to 4 only, so it can take BTN_NORMAL and BTN_PRESS but not BTN_DISABLE.
	 */
	private static final int BTN_PRESS    = 3;
	private static final int BTN_DISABLE  = 5;
	// row 0 is the border; rows BTN_NORMAL, BTN_PRESS and BTN_DISABLE start a pair of inner layers
	private final static     int grayColor[][] = new int[][] {                  
        new int[] {-9145468, -10856084},
        new int[] {-1, -3553073},
        new int[] {-1250066, -1579030, -2105373, -2500131, -2763302},
        new int[] {-6316374, -8224366},
        new int[] {-9079675, -8882297, -8684918, -7566438, -6908509},
        new int[] {-1250066, -1184273},
        new int[] {-2829095, -2565923, -2039581, -1579030, -1250066}
		};  
	/**
	 * Same row layout as grayColor for the normal and pressed states; only the confirm key uses
	 * it.
	 */
	private final static     int blueColor[][] = new int[][] {                  
        new int[] {-13398838, -16489562},
        new int[] {-5184773, -16416319},
        new int[] {-11223308, -12208915, -13785629, -15559464, -16544815},
        new int[] {-7944215, -14970933},
        new int[] {-16610607, -15690793, -13982494, -12143122, -11091979}
		};  
	/**
	 * getDialogLayout recreates these before any layout builder adds them, since a view that
	 * already has a parent cannot be added to another.
	 */
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6; 
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btnDel;
	private Button btnOk;
	private Button btn0; 
	public SafeKeyboard() {
	}
	/**
	 * Multiplies by the screen density and truncates: at density 1.5, 90 dp gives 135 px and 45 dp
	 * gives 67 px (67.5 truncated).
	 */
	private static int dip2px(Activity act,int p) {
		final float scale = act.getResources().getDisplayMetrics().density;
		return (int)(p * scale);
	}
	/**
	 * The digit keys and the delete key use the gray theme; only the confirm key uses the blue
	 * theme. createButton registers this object as the click listener of every key.
	 */
	private void createAllButton(Activity act,boolean isLandscape) {
		this.btn0   = createButton(act,isLandscape,true, "0",true);			
		this.btn1   = createButton(act,isLandscape,true, "1",true);			
		this.btn2   = createButton(act,isLandscape,true, "2",true);					
		this.btn3   = createButton(act,isLandscape,true, "3",true);					
		this.btn4   = createButton(act,isLandscape,true, "4",true);			
		this.btn5   = createButton(act,isLandscape,true, "5",true);				
		this.btn6   = createButton(act,isLandscape,true, "6",true);
		this.btn7   = createButton(act,isLandscape,true, "7",true);
		this.btn8   = createButton(act,isLandscape,true, "8",true);					
		this.btn9   = createButton(act,isLandscape,true, "9",true);					
		this.btnDel = createButton(act,isLandscape,true, "删除",false);						
		this.btnOk = createButton(act,isLandscape,false, "确认",false);
	}
	/**
	 * Replaces all six entries, so boxes from an earlier layout are no longer referenced here.
	 */
	private void createAllInputBox(Activity act,boolean isLandscape) {			
		this.passwordViews[0] = createInputBox(act,isLandscape);			
		this.passwordViews[1] = createInputBox(act,isLandscape);			
		this.passwordViews[2] = createInputBox(act,isLandscape);				
		this.passwordViews[3] = createInputBox(act,isLandscape);				
		this.passwordViews[4] = createInputBox(act,isLandscape);			
		this.passwordViews[5] = createInputBox(act,isLandscape);			
	}
	
	/**
	 * Builds the dark oval mark shown in a box; both gradient stops are equal, so the fill is
	 * flat.
	 */
	private GradientDrawable createBlackPoint() {
		new GradientDrawable();
		GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {0xff444444,0xff444444});
		gd.setShape(GradientDrawable.OVAL);
		return gd;
	}
	
	/**
	 * Three stacked rounded rectangles: layer 0 shows as the outer edge, layer 1 as an inner edge
	 * and layer 2 as the white face.
	 */
	private static LayerDrawable createInputBoxBG() {				
		GradientDrawable[] gd = new GradientDrawable[3];
		gd[0] = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {-5000253, -6118734});		
		gd[0].setGradientRadius(RADIUS);		
		gd[0].setShape(GradientDrawable.RECTANGLE);
		gd[0].setCornerRadii(RADII_ROUND);
		gd[1] = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {-2171166, -657930});		 
		gd[1].setGradientRadius(RADIUS);		
		gd[1].setShape(GradientDrawable.RECTANGLE);
		gd[1].setCornerRadii(RADII_ROUND);		
		gd[2] = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {0xffffffff,0xffffffff});  
		gd[2].setGradientRadius(RADIUS);
		gd[2].setShape(GradientDrawable.RECTANGLE);
		gd[2].setCornerRadii(RADII_ROUND);
		
		LayerDrawable lg = new LayerDrawable(gd);
		// Insets are in pixels, not dp. Layer 1 leaves a 1 px rim of layer 0 on every side. Layer
		// 2 sits 3 px in at the sides and bottom but 6 px from the top, so a wider band of layer 1
		// shows above the face.
		lg.setLayerInset(1, 1, 1, 1, 1);
		lg.setLayerInset(2, 3, 6, 3, 3);
		return lg;
	}
	/**
	 * Orientation changes only the margin: 7 dp around each box in portrait, 3 dp in landscape.
	 */
	private ImageView createInputBox(Activity act,boolean isLandscape) {
		int margin = dip2px(act,INPUTBOX_PADDING);		
		ImageView iv = new ImageView(act);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(dip2px(act,INPUTBOX_WIDTH),	dip2px(act,INPUTBOX_HEIGHT));		
		if(isLandscape) {
			int dp = dip2px(act,INPUTBOX_MARGIN_LANDSCAPE);
			ll.setMargins(dp,dp,dp,dp);				
		}
		else {
			int dp = dip2px(act,INPUTBOX_MARGIN_PROTRAIT);
			ll.setMargins(dp,dp,dp,dp);							
		}
		iv.setLayoutParams(ll);
		iv.setBackgroundDrawable(createInputBoxBG());	
		// FIT_XY stretches the mark to the area inside the 8 dp padding; 34 dp minus 8 dp on each
		// side leaves an 18 dp square, so the oval appears as a circle.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setPadding(margin,margin,margin,margin);				
		return iv;		
	}
	/**
	 * Returns a new LayoutParams on each call, because createButton sets margins on the object it
	 * receives and each key needs its own.
	 */
	private LinearLayout.LayoutParams getButtonPortraitLayoutParam(Activity act) {
		int width = dip2px(act,BUTTON_WIDTH_PROTRAIT);
		int height = dip2px(act,BUTTON_HEIGHT);
		LinearLayout.LayoutParams portrait = new LinearLayout.LayoutParams(width,height);
		return portrait;			
	}
	private LinearLayout.LayoutParams getButtonLandscapeLayoutParam(Activity act) {
		int width = dip2px(act,BUTTON_WIDTH_LANDSCAPE);
		int height = dip2px(act,BUTTON_HEIGHT);
		LinearLayout.LayoutParams landScape = new LinearLayout.LayoutParams(width,height);
		return landScape;			
	}
	// border layer from color[0], inner layers from color[index] and color[index+1]
	private static LayerDrawable createButtonBG(int color[][],int index) {				
		// Layered like the input box background; index must leave index + 1 inside the color
		// table.
		GradientDrawable[] gd = new GradientDrawable[3];
		gd[0] = new GradientDrawable(Orientation.TOP_BOTTOM,color[0]);		
		gd[0].setShape(GradientDrawable.RECTANGLE);
		gd[0].setGradientRadius(RADIUS);		
		gd[0].setCornerRadii(RADII_ROUND);
				
		gd[1] = new GradientDrawable(Orientation.TOP_BOTTOM,color[index]);		
		gd[1].setShape(GradientDrawable.RECTANGLE);
		gd[1].setGradientRadius(RADIUS);		
		gd[1].setCornerRadii(RADII_ROUND);
		
		gd[2] = new GradientDrawable(Orientation.TOP_BOTTOM,color[index+1]);		
		gd[2].setShape(GradientDrawable.RECTANGLE);
		gd[2].setGradientRadius(RADIUS);		
		gd[2].setCornerRadii(RADII_ROUND);
				
		LayerDrawable lg = new LayerDrawable(gd);
		lg.setLayerInset(1, 1, 1, 1, 1);
		// Layer 2 sits 2 px in at the sides, 4 px at the top and 3 px at the bottom, so more of
		// layer 1 shows above the face than below it.
		lg.setLayerInset(2, 2, 4,2, 3);
		return lg;
	}
	/**
	 * Pressed is added before enabled because a StateListDrawable uses the first entry whose
	 * states all match. An enabled key that is pressed matches both entries, and this order gives
	 * it the pressed look.
	 */
	private static StateListDrawable createBlueButtonSelector() {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[]{android.R.attr.state_pressed}, createButtonBG(blueColor,BTN_PRESS));
		bg.addState(new int[]{android.R.attr.state_enabled}, createButtonBG(blueColor,BTN_NORMAL));		
		return bg;	
	}
	/**
	 * The negated attribute in the last entry matches only views that are not enabled, so disabled
	 * keys get the BTN_DISABLE rows.
	 */
	private static StateListDrawable createGrayButtonSelector() {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[]{android.R.attr.state_pressed}, createButtonBG(grayColor,BTN_PRESS));
		bg.addState(new int[]{android.R.attr.state_enabled}, createButtonBG(grayColor,BTN_NORMAL));
		bg.addState(new int[]{-android.R.attr.state_enabled}, createButtonBG(grayColor,BTN_DISABLE));
		
		return bg;			
	}
	/**
	 * The state rows pair in order with the colors: pressed gives white, while the other rows give
	 * the same value as TITLE_TEXT_COLOR. The first matching row wins, as with the drawable
	 * selectors.
	 */
	private static ColorStateList createGrayButtonTextSelector() {
		ColorStateList col = new ColorStateList(
			    new int[][]{                   
			        new int[]{android.R.attr.state_pressed},     
			        new int[]{android.R.attr.state_enabled},
			        new int[]{-android.R.attr.state_enabled}     
			        }, 
			    new int[]{0xffffffff,-9145468,-9145468});
		return col;			
	}
	
	/**
	 * Orientation picks the key width (90 dp portrait, 70 dp landscape, 45 dp tall in both), and
	 * isGrayTheme picks the state drawables and text colors. A 3 dp margin goes on every side, and
	 * the layout width sums depend on it.
	 */
	private Button createButton(Activity act,boolean isLandscape,boolean isGrayTheme,
						String btnStr,boolean isNumBtn) {
		LinearLayout.LayoutParams ll;
		int margin = dip2px(act,BUTTON_MARGIN);
		Button btn = new Button(act);			
		if(isLandscape)
			ll = getButtonLandscapeLayoutParam(act);
		else
			ll = getButtonPortraitLayoutParam(act);
		ll.setMargins(margin,margin,margin,margin);
		btn.setLayoutParams(ll);
		if(isGrayTheme) {
			btn.setTextColor(createGrayButtonTextSelector());
			btn.setBackgroundDrawable(createGrayButtonSelector());
		}
		else {
			btn.setTextColor(0xffffffff);
			btn.setBackgroundDrawable(createBlueButtonSelector());
		}
		
		if(isNumBtn)
			btn.setTextSize(BUTTON_TEXT_SIZE);
		else
			btn.setTextSize(BUTTON_TEXT_SIZE);
		
		btn.setText(btnStr);
		// All keys share this listener, so onClick tells them apart by comparing the view with the
		// fields.
		btn.setOnClickListener(this);
		return btn;
	}
	/**
	 * width is a pixel size or a constant such as WRAP_CONTENT or MATCH_PARENT. The landscape
	 * header passes WRAP_CONTENT so the boxes follow on the same line; the portrait header passes
	 * MATCH_PARENT so the centered title spans the panel above the boxes.
	 */
	private TextView createTitle(Activity act,String str,int width) {
		TextView title = new TextView(act);
		title.setLayoutParams(new LinearLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT));
		title.setPadding(0,dip2px(act,TITLE_TOP_BOTTOM_PADDING),0,
				dip2px(act,TITLE_TOP_BOTTOM_PADDING));
		title.setText(str);
		title.setTextSize(TITLE_TEXT_SIZE);
		title.setTextColor(TITLE_TEXT_COLOR);
		title.setGravity(Gravity.CENTER);
		return title;	
	}
	/////////////////////关闭图标////////////////////////
	private StateListDrawable createCloseIcon(Activity act) {
		// Both images are decoded with the screen's densityDpi as inTargetDensity. The pressed
		// image is listed first so it wins while the icon is pressed.
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = dm.densityDpi;		
		BitmapDrawable normalBD = new BitmapDrawable(BitmapFactory.decodeByteArray(
				PngCloseNormal.PNG,0,PngCloseNormal.PNG.length,opts));	
		BitmapDrawable pressBD = new BitmapDrawable(BitmapFactory.decodeByteArray(
				PngClosePress.PNG, 0, PngClosePress.PNG.length, opts));	
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[]{android.R.attr.state_pressed}, pressBD);
		bg.addState(new int[]{android.R.attr.state_enabled}, normalBD);
		return bg;				
	}	
	///////////////////dialog背景图///////////////////////////
	private static LayerDrawable createDialogBGTop() {				
		// Layer 1 is inset 1 px on the left, top and right but 0 px at the bottom, so the edge of
		// layer 0 shows on three sides only.
		GradientDrawable[] gd = new GradientDrawable[2];
		gd[0] = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {-5000253, -6118734});		
		gd[0].setGradientRadius(RADIUS);		
		gd[0].setShape(GradientDrawable.RECTANGLE);
		gd[0].setCornerRadii(RADII_ROUND_TOP);
		gd[1] = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {-328966, -1184273});		 
		gd[1].setGradientRadius(RADIUS);		
		gd[1].setShape(GradientDrawable.RECTANGLE);
		gd[1].setCornerRadii(RADII_ROUND_TOP);		
		
		LayerDrawable lg = new LayerDrawable(gd);
		lg.setLayerInset(1, 1, 1, 1, 0);		
		return lg;
	}
	/**
	 * 1 px of layer 0 shows on all four sides around a flat fill, with only the bottom corners
	 * rounded.
	 */
	private static LayerDrawable createDialogBGBottom() {				
		GradientDrawable[] gd = new GradientDrawable[2];
		gd[0] = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {-9145468, -10856084});		
		gd[0].setGradientRadius(RADIUS);		
		gd[0].setShape(GradientDrawable.RECTANGLE);
		gd[0].setCornerRadii(RADII_ROUND_BOTTOM);
		gd[1] = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] {-6316373, -6316373});		 
		gd[1].setGradientRadius(RADIUS);		
		gd[1].setShape(GradientDrawable.RECTANGLE);
		gd[1].setCornerRadii(RADII_ROUND_BOTTOM);		
		
		LayerDrawable lg = new LayerDrawable(gd);
		lg.setLayerInset(1, 1, 1, 1, 1);		
		return lg;
	}		
	 
	
	/**
	 * Lays out the landscape keypad as two rows of six keys. Each key takes its width plus a 3 dp
	 * margin on both sides, and the panel adds 3 dp of padding on both sides. Because
	 * BUTTON_MARGIN equals DIALOG_BOTTOM_PADDING, dp (two margins in px) is counted once per key
	 * and once more for the padding.
	 */
	private LinearLayout getHorizentalBottomLayout(Activity act) {
		int padding = dip2px(act,DIALOG_BOTTOM_PADDING);		
		LinearLayout ll = new LinearLayout(act);		
		int dp = padding*2;
		// At density 2: 420 dp gives 840 px and dp is 12, so 840 + 7 * 12 = 924 px, which is six
		// keys of 140 + 12 px plus 12 px of padding.
		int width = dip2px(act,BUTTON_WIDTH_LANDSCAPE*6);
		width += dp*7;
		// At density 2: 90 dp gives 180 px, plus 3 * 12 gives 216 px, which is two rows of 90 + 12
		// px plus 12 px of padding.
		int height = dip2px(act,BUTTON_HEIGHT*2);
		height += dp*3;
		ll.setLayoutParams(new LinearLayout.LayoutParams(width,height));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundDrawable(createDialogBGBottom());
		ll.setPadding(padding,padding,padding,padding);
		LinearLayout line1 = new LinearLayout(act);
		line1.setOrientation(LinearLayout.HORIZONTAL);
		line1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// Each key view can have only one parent, so every key goes into exactly one row.
		line1.addView(btn1);
		line1.addView(btn2);
		line1.addView(btn3);
		line1.addView(btn4);
		line1.addView(btn5);
		line1.addView(btnDel);	
		ll.addView(line1);
		LinearLayout line2 = new LinearLayout(act);
		line2.setOrientation(LinearLayout.HORIZONTAL);
		line2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		line2.addView(btn7);
		line2.addView(btn8);
		line2.addView(btn9);
		line2.addView(btn6);
		line2.addView(btn0);
		line2.addView(btnOk);	
		ll.addView(line2);		
		return ll;
	}

	/**
	 * Builds the landscape header: the title and boxes share one vertically centered line, and the
	 * close icon sits at the top right. Its width adds seven pairs of key margins to the key
	 * widths, the same figure as the landscape keypad since both margins are 3 dp, so the two
	 * panels line up.
	 */
	private RelativeLayout getHorizentalTopLayout(Activity act) {
		int padding = dip2px(act,DIALOG_TOP_PADDING);
		int btnMargin = dip2px(act,BUTTON_MARGIN);		
		RelativeLayout rl = new RelativeLayout(act);
		int width = dip2px(act,BUTTON_WIDTH_LANDSCAPE*6);
		width += btnMargin*2*7;
		rl.setLayoutParams(new LinearLayout.LayoutParams(width,
				dip2px(act,DIALOG_TOP_HEIGHT_LANDSCAPE)));
		rl.setBackgroundDrawable(createDialogBGTop());
		rl.setPadding(padding,padding,padding,padding);
		LinearLayout ll = new LinearLayout(act);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		// The title is sized to its text, so the box row gets the remaining width of the line.
		ll.addView(createTitle(act,TITLE+":",LayoutParams.WRAP_CONTENT));
		LinearLayout ll1 = new LinearLayout(act);
		ll1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		ll1.setOrientation(LinearLayout.HORIZONTAL);		
		ll1.addView(passwordViews[0]);
		ll1.addView(passwordViews[1]);
		ll1.addView(passwordViews[2]);
		ll1.addView(passwordViews[3]);
		ll1.addView(passwordViews[4]);
		ll1.addView(passwordViews[5]);
		ll.addView(ll1);
		rl.addView(ll);
		
		// Overwrites the field on each header build. The icon is added last, so the RelativeLayout
		// draws it above the title row it overlaps.
		closeIcon = new ImageView(act);
		RelativeLayout.LayoutParams relativeParams = 
				new RelativeLayout.LayoutParams(dip2px(act,CLOSE_WIDTH),dip2px(act,CLOSE_HEIGHT));
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeIcon.setLayoutParams(relativeParams);
		closeIcon.setBackgroundDrawable(createCloseIcon(act));			
		closeIcon.setOnClickListener(this);
		rl.addView(closeIcon);
		return rl;
	}	
	/**
	 * Lays out the portrait keypad as four rows of three keys. The width adds dp four times (three
	 * keys plus the padding) and the height adds it five times (four rows plus the padding). At
	 * density 2, 270 dp gives 540 + 48 = 588 px and 180 dp gives 360 + 60 = 420 px.
	 */
	private LinearLayout getVerticalBottomLayout(Activity act) {
		int padding = dip2px(act,DIALOG_BOTTOM_PADDING);
		LinearLayout ll = new LinearLayout(act);		
		int dp = padding*2;
		int width = dip2px(act,BUTTON_WIDTH_PROTRAIT*3);
		width += dp*4;
		int height = dip2px(act,BUTTON_HEIGHT*4);
		height += dp*5;
		ll.setLayoutParams(new LinearLayout.LayoutParams(width,height));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundDrawable(createDialogBGBottom());
		ll.setPadding(padding,padding,padding,padding);
		
		LinearLayout line1 = new LinearLayout(act);
		line1.setOrientation(LinearLayout.HORIZONTAL);
		line1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		line1.addView(btn1);
		line1.addView(btn2);
		line1.addView(btn3);
		ll.addView(line1);
		
		LinearLayout line2 = new LinearLayout(act);
		line2.setOrientation(LinearLayout.HORIZONTAL);
		line2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		line2.addView(btn4);
		line2.addView(btn5);
		line2.addView(btn6);
		ll.addView(line2);
		
		LinearLayout line3 = new LinearLayout(act);
		line3.setOrientation(LinearLayout.HORIZONTAL);
		line3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		line3.addView(btn7);
		line3.addView(btn8);
		line3.addView(btn9);
		ll.addView(line3);
		
		LinearLayout line4 = new LinearLayout(act);
		line4.setOrientation(LinearLayout.HORIZONTAL);
		line4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		line4.addView(btnDel);
		line4.addView(btn0);
		line4.addView(btnOk);
		ll.addView(line4);
		return ll;
	}
	/**
	 * Builds the portrait header: the full-width title sits above the box row, and the close icon
	 * is pinned at the top right.
	 */
	private RelativeLayout getVerticalTopLayout(Activity act) {
		int padding = dip2px(act,DIALOG_TOP_PADDING);
		int btnMargin = dip2px(act,BUTTON_MARGIN);		
		RelativeLayout rl = new RelativeLayout(act);
		int width = dip2px(act,BUTTON_WIDTH_PROTRAIT*3);
		// Counts the margins as the portrait keypad does; at density 2, 540 + 6 * 2 * 4 = 588 px,
		// equal to that keypad's width.
		width += btnMargin*2*4;
		rl.setLayoutParams(new LinearLayout.LayoutParams(width,dip2px(act,DIALOG_TOP_HEIGHT_PROTRAIT)));
		rl.setBackgroundDrawable(createDialogBGTop());
		rl.setPadding(padding,padding,padding,padding);
		LinearLayout ll = new LinearLayout(act);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(createTitle(act,TITLE,LayoutParams.MATCH_PARENT));
		LinearLayout ll1 = new LinearLayout(act);
		ll1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		ll1.setOrientation(LinearLayout.HORIZONTAL);		
		ll1.addView(passwordViews[0]);
		ll1.addView(passwordViews[1]);
		ll1.addView(passwordViews[2]);
		ll1.addView(passwordViews[3]);
		ll1.addView(passwordViews[4]);
		ll1.addView(passwordViews[5]);
		ll.addView(ll1);
		rl.addView(ll);
		
		closeIcon = new ImageView(act);
		RelativeLayout.LayoutParams relativeParams = 
				new RelativeLayout.LayoutParams(dip2px(act,CLOSE_WIDTH),dip2px(act,CLOSE_HEIGHT));
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeIcon.setLayoutParams(relativeParams);
		closeIcon.setBackgroundDrawable(createCloseIcon(act));			
		closeIcon.setOnClickListener(this);		
		rl.addView(closeIcon);
		return rl;	
	}
	/**
	 * Creates a single shared instance on the first call and returns it on every later call.
	 */
	public static SafeKeyboard getInstance() {
		if(instance == null)
			instance = new SafeKeyboard();
		return instance;			
	}
	
	/**
	 * The keys and boxes must exist before the layout builders add them, or on a first call those
	 * fields are still null. A second call builds new views and rebinds the fields; layouts
	 * returned earlier keep the old views, which onClick no longer matches.
	 */
	public LinearLayout getDialogLayout(Activity act,boolean isLandscape) {		
		createAllButton(act,isLandscape);	
		createAllInputBox(act,isLandscape);
		LinearLayout mainContainer = new LinearLayout(act);
		mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		if(isLandscape) {
			mainContainer.addView(getHorizentalTopLayout(act));
			mainContainer.addView(getHorizentalBottomLayout(act));								
		}
		else {
			mainContainer.addView(getVerticalTopLayout(act));
			mainContainer.addView(getVerticalBottomLayout(act));				
		}
		return mainContainer;
	}
	
	/**
	 * Matches the tapped view by identity against the current fields. btn1 puts a new oval in the
	 * first box and btnDel clears that box's image; other keys and the close icon reach neither
	 * branch.
	 */
	@Override
	public void onClick(View v) {
		if(v == btn1) {
			passwordViews[0].setImageDrawable(createBlackPoint());
		}else if(v == btnDel) {
			passwordViews[0].setImageDrawable(null);
		}
	}
}
