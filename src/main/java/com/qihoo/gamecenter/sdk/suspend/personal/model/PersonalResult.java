/*
 * Builds the personal-center result from the profile reply: request status and message, user info,
 * module list, benefit list, rank flag and skin values. parseResult fills these into a given or
 * new instance. It keeps only modules whose key is one of the eleven names getFunctionCode
 * recognises. It lets the local account's avatar and nickname override the server's values when
 * the login session allows it. getFunctionCode, getModuleTitle and isSupportedModule share the
 * same eleven names, compared without regard to case.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountStore;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *个人信息返回结果集
 */
public class PersonalResult {
    private static final String TAG = "PersonalResult";
    /**
     * Stays null when the reply has no benefit array or parsing stopped before reaching it; user,
     * modules and skins behave the same way.
     */
    private ArrayList<BenefitItem> benefits;
    private boolean hasRank;
    private ArrayList<ModuleItem> modules;
    private String packageName;
    private String skinHorizontal;
    private String skinVertical;
    /**
     * Copied from the HTTP result by the caller, and FloatPersonalTask parses the body only when
     * this is 0.
     */
    private int status;
    private String message;
    private UserInfo user;

    /**
     * Matches coreKey against fixed names without regard to case, so "Wallet" and "WALLET" give
     * the same code; null, empty or unknown keys give 0.
     */
    public static int getFunctionCode(String coreKey) {
        if (TextUtils.isEmpty(coreKey)) {
            return 0;
        }
        if ("wallet".compareToIgnoreCase(coreKey) == 0) {
            return 67109246;
        }
        if ("gift".compareToIgnoreCase(coreKey) == 0) {
            return 67109222;
        }
        if ("service".compareToIgnoreCase(coreKey) == 0) {
            return 67109260;
        }
        if ("activity".compareToIgnoreCase(coreKey) == 0) {
            return 67109193;
        }
        if ("officialsite".compareToIgnoreCase(coreKey) == 0) {
            return 67109283;
        }
        if ("strategy".compareToIgnoreCase(coreKey) == 0) {
            return 67109277;
        }
        if ("bbs".compareToIgnoreCase(coreKey) == 0) {
            return 67109195;
        }
        if ("friend".compareToIgnoreCase(coreKey) == 0) {
            return 67109216;
        }
        if ("gold".compareToIgnoreCase(coreKey) == 0) {
            return 67109224;
        }
        if ("vmall".compareToIgnoreCase(coreKey) == 0) {
            return 67109281;
        }
        if ("webview".compareToIgnoreCase(coreKey) == 0) {
            return 67109284;
        }
        return 0;
    }

    /**
     * Uses the same key list as getFunctionCode and returns "" for null, empty or unknown keys, so
     * a key added to one method needs adding to the other for titles and support to stay in step.
     */
    public static String getModuleTitle(String coreKey) {
        if (TextUtils.isEmpty(coreKey)) {
            return "";
        }
        if ("wallet".compareToIgnoreCase(coreKey) == 0) {
            return "钱包";
        }
        if ("gift".compareToIgnoreCase(coreKey) == 0) {
            return "我的礼包";
        }
        if ("service".compareToIgnoreCase(coreKey) == 0) {
            return "贴心客服";
        }
        if ("activity".compareToIgnoreCase(coreKey) == 0) {
            return "活动专区";
        }
        if ("officialsite".compareToIgnoreCase(coreKey) == 0) {
            return "官网";
        }
        if ("strategy".compareToIgnoreCase(coreKey) == 0) {
            return "攻略";
        }
        if ("bbs".compareToIgnoreCase(coreKey) == 0) {
            return "游戏论坛";
        }
        if ("friend".compareToIgnoreCase(coreKey) == 0) {
            return "我的好友";
        }
        if ("gold".compareToIgnoreCase(coreKey) == 0) {
            return "金币商城";
        }
        if ("vmall".compareToIgnoreCase(coreKey) == 0) {
            return "Vip特权";
        }
        if ("webview".compareToIgnoreCase(coreKey) == 0) {
            return "推广";
        }
        return "";
    }

    /**
     * True exactly when getFunctionCode returns non-zero, e.g. "bbs" is supported and "news" is
     * not.
     */
    public static boolean isSupportedModule(String coreKey) {
        if (TextUtils.isEmpty(coreKey)) {
            return false;
        }
        if (0 != getFunctionCode(coreKey)) {
            return true;
        }
        return false;
    }

    public ArrayList<ModuleItem> getModules() {
        return this.modules;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getSkinHorizontal() {
        return this.skinHorizontal;
    }

    public String getSkinVertical() {
        return this.skinVertical;
    }

    public String getMessage() {
        return this.message;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSkinHorizontal(String skinHorizontal) {
        this.skinHorizontal = skinHorizontal;
    }

    public void setSkinVertical(String skinVertical) {
        this.skinVertical = skinVertical;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static PersonalResult parseResult(String jsonString, PersonalResult r,String packageName) {
        // An empty body returns r unchanged, which may be null, and packageName is not set.
        if (TextUtils.isEmpty(jsonString)) {
            return r;
        }
        if (r == null) {
            r = new PersonalResult();
        }
        // Set before any JSON is read, so the package is recorded even if parsing fails later.
        r.setPackageName(packageName);
        try {
            JSONObject root = new JSONObject(jsonString);
            // Only a value of 1 sets the flag; 0, 2 or a non-number gives false.
            if (root.has("hasrank")) {
                r.setHasRank(1 == root.optInt("hasrank"));
            }
            if (root.has("user")) {
                JSONObject userObj = root.getJSONObject("user");
                UserInfo user = new UserInfo();
                // Missing user strings become "" through optString, and a missing vip_level
                // becomes 0.
                user.setQid(userObj.optString("qid"));
                user.setNickname(userObj.optString("nick"));
                user.setAvatar(userObj.optString("avatar"));
                user.setAvatarLarge(userObj.optString("avatar_large"));
                user.setWordScore(userObj.optString("word_score"));
                user.setWordInvite(userObj.optString("word_invite"));
                user.setMobile(userObj.optString("mobile"));
                user.setVipLevel(userObj.optInt("vip_level", 0));
                user.setVipUrl(userObj.optString("vip_url", ""));
                user.setMemberIcon(userObj.optString("member_icon", ""));
                user.setMemberUrl(userObj.optString("member_url", ""));
                user.setPaidMemberIcon(userObj.optString("paid_member_icon", ""));
                user.setPaidMemberUrl(userObj.optString("paid_member_url", ""));
                // 本地头像、昵称优先于服务端返回的值
                if (LoginSession.getInstance().useLocalProfile()) {
                    // Runs after every server field has been copied. A non-empty local avatar
                    // replaces both avatar sizes, and empty local values leave the server's values
                    // in place.
                    String avatar = AccountStore.getAvatar();
                    String nickname = AccountStore.getNickname();
                    if (!TextUtils.isEmpty(avatar)) {
                        user.setAvatar(avatar);
                        user.setAvatarLarge(avatar);
                    }
                    if (!TextUtils.isEmpty(nickname)) {
                        user.setNickname(nickname);
                    }
                }
                r.setUser(user);
            }
            if (root.has("module")) {
                // If module is present but is not an array, getJSONArray throws, and the benefits
                // and skins that follow are never read.
                JSONArray modules = root.getJSONArray("module");
                ArrayList<ModuleItem> list = new ArrayList();
                // Unsupported entries are only logged and skipped, so the list can be shorter than
                // the array, and positions need not match the server's.
                for (int i = 0; i < modules.length(); i++) {
                    JSONObject moduleobj = modules.getJSONObject(i);
                    ModuleItem mi = new ModuleItem();
                    String key = moduleobj.optString("key");
                    if (!isSupportedModule(key)) {
                        SuspendLog.info(TAG, "[unsupport]key==" + key);
                    } else {
                        SuspendLog.info(TAG, "[support]key==" + key);
                        mi.setKey(key);
                        mi.setValue(moduleobj.optString("value"));
                        if (moduleobj.has("packname")) {
                            mi.setPackName(moduleobj.optString("packname"));
                        } else {
                            // Modules without packname take the game package passed in, not the
                            // host app's package.
                            mi.setPackName(packageName);
                        }
                        if (moduleobj.has("activityname")) {
                            mi.setActivityName(moduleobj.optString("activityname"));
                        } else {
                            mi.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                        }
                        if (moduleobj.has("function_code")) {
                            mi.setFunctionCode(moduleobj.optInt("function_code"));
                        } else {
                            // Without function_code the stored value is 2049; the key's code from
                            // getFunctionCode is used only for filtering.
                            mi.setFunctionCode(2049);
                        }
                        if (moduleobj.has("app_name")) {
                            mi.setAppName(moduleobj.optString("app_name"));
                        }
                        if (moduleobj.has("sms")) {
                            mi.setSms(moduleobj.optString("sms"));
                        }
                        if (moduleobj.has("name")) {
                            mi.setName(moduleobj.optString("name"));
                        }
                        if (moduleobj.has("icon")) {
                            mi.setIcon(moduleobj.optString("icon"));
                        }
                        list.add(mi);
                    }
                }
                r.setModules(list);
            }
            if (root.has("benefit")) {
                JSONArray benefits = root.getJSONArray("benefit");
                ArrayList<BenefitItem> list2 = new ArrayList();
                for (int i2 = 0; i2 < benefits.length(); i2++) {
                    JSONObject benefitobj = benefits.getJSONObject(i2);
                    BenefitItem bi = new BenefitItem();
                    bi.setId(benefitobj.optString("id"));
                    bi.setIcon(benefitobj.optString("icon"));
                    bi.setTitle(benefitobj.optString("title"));
                    bi.setContent(benefitobj.optString("content"));
                    bi.setUrl(benefitobj.optString("url"));
                    bi.setType(benefitobj.optString("type"));
                    String superString = benefitobj.optString("super");
                    // Only "1" marks a benefit as super; "0", "true" or a missing value gives
                    // false.
                    bi.setSuper(!TextUtils.isEmpty(superString) && superString.compareToIgnoreCase("1") == 0);
                    bi.setFlag(benefitobj.optString("flag"));
                    list2.add(bi);
                }
                r.setBenefits(list2);
            }
            if (root.has("skin_vertical")) {
                r.setSkinVertical(root.optString("skin_vertical"));
            }
            if (root.has("skin_horizontal")) {
                r.setSkinHorizontal(root.optString("skin_horizontal"));
            }
        } catch (JSONException e) {
            // A JSONException ends parsing at the first bad section and keeps what was set before
            // it, e.g. a non-object module entry leaves user set but modules, benefits and skins
            // unset.
            e.printStackTrace();
        }
        return r;
    }

    public int getStatus() {
        return this.status;
    }

    public void setModules(ArrayList<ModuleItem> list) {
        this.modules = list;
    }

    public ArrayList<BenefitItem> getBenefits() {
        return this.benefits;
    }

    public void setBenefits(ArrayList<BenefitItem> list) {
        this.benefits = list;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHasRank(boolean hasRank) {
        this.hasRank = hasRank;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserInfo getUser() {
        return this.user;
    }

    public boolean isHasRank() {
        return this.hasRank;
    }

}
