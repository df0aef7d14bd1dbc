package com.cmic.sso.sdk;

import android.view.View;

import com.cmic.sso.sdk.auth.BackPressedListener;
import com.cmic.sso.sdk.auth.LoginClickListener;

/**
 * Stand-in for China Mobile one-tap sign-in (outside SDK, plain stand-in): the look of the
 * authorization page. The builder keeps what the caller sets; with no carrier the page is never
 * shown, so only the listeners are read back.
 */
public class AuthThemeConfig {

    final View authContentView;
    final int themeId;
    final BackPressedListener backPressedListener;
    final LoginClickListener loginClickListener;

    private AuthThemeConfig(Builder builder) {
        this.authContentView = builder.authContentView;
        this.themeId = builder.themeId;
        this.backPressedListener = builder.backPressedListener;
        this.loginClickListener = builder.loginClickListener;
    }

    public static class Builder {
        private View authContentView;
        private int numberSize;
        private int numberColor;
        private int numFieldOffsetY;
        private int logBtnWidth;
        private int logBtnHeight;
        private int logBtnTextColor;
        private String logBtnImgPath;
        private String logBtnText;
        private int logBtnTextSize;
        private int logBtnMarginLeft;
        private int logBtnMarginRight;
        private int logBtnOffsetY;
        private boolean privacyState;
        private String checkedImgPath;
        private String uncheckedImgPath;
        private int checkBoxWidth;
        private int checkBoxHeight;
        private String privacyText;
        private String[] privacyLinks;
        private int privacyTextSize;
        private int privacyTextColor;
        private int privacyLinkColor;
        private boolean privacyTextGravityCenter;
        private int privacyMarginLeft;
        private int privacyMarginRight;
        private int privacyOffsetYBottom;
        private int themeId;
        private int windowWidth;
        private int windowHeight;
        private BackPressedListener backPressedListener;
        private LoginClickListener loginClickListener;

        public Builder setAuthContentView(View view) {
            this.authContentView = view;
            return this;
        }

        public Builder setNumberSize(int size) {
            this.numberSize = size;
            return this;
        }

        public Builder setNumberColor(int color) {
            this.numberColor = color;
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            this.numFieldOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtn(int width, int height) {
            this.logBtnWidth = width;
            this.logBtnHeight = height;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            this.logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnImgPath(String drawableName) {
            this.logBtnImgPath = drawableName;
            return this;
        }

        public Builder setLogBtnText(String text, int color, int size) {
            this.logBtnText = text;
            this.logBtnTextColor = color;
            this.logBtnTextSize = size;
            return this;
        }

        public Builder setLogBtnMargin(int left, int right) {
            this.logBtnMarginLeft = left;
            this.logBtnMarginRight = right;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            this.logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            this.privacyState = checked;
            return this;
        }

        public Builder setCheckBoxImgPath(String checked, String unchecked, int width, int height) {
            this.checkedImgPath = checked;
            this.uncheckedImgPath = unchecked;
            this.checkBoxWidth = width;
            this.checkBoxHeight = height;
            return this;
        }

        public Builder setPrivacyAlignment(String text, String name1, String url1, String name2, String url2) {
            this.privacyText = text;
            this.privacyLinks = new String[]{name1, url1, name2, url2};
            return this;
        }

        public Builder setPrivacyText(int size, int textColor, int linkColor, boolean gravityCenter) {
            this.privacyTextSize = size;
            this.privacyTextColor = textColor;
            this.privacyLinkColor = linkColor;
            this.privacyTextGravityCenter = gravityCenter;
            return this;
        }

        public Builder setPrivacyMargin(int left, int right) {
            this.privacyMarginLeft = left;
            this.privacyMarginRight = right;
            return this;
        }

        public Builder setPrivacyOffsetY_B(int offsetY) {
            this.privacyOffsetYBottom = offsetY;
            return this;
        }

        public Builder setThemeId(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public Builder setAuthPageWindowMode(int width, int height) {
            this.windowWidth = width;
            this.windowHeight = height;
            return this;
        }

        public Builder setBackPressedListener(BackPressedListener listener) {
            this.backPressedListener = listener;
            return this;
        }

        public Builder setLogBtnClickListener(LoginClickListener listener) {
            this.loginClickListener = listener;
            return this;
        }

        public AuthThemeConfig build() {
            return new AuthThemeConfig(this);
        }
    }
}
