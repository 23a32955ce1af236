/*
 * Fills a PanelInfo from a JSON string through the static parse method, building UserInfo,
 * ModuleInfo and BenefitInfo objects from the "user", "module" and "benefit" keys. The other
 * methods are plain accessors for the fields parse fills. parse creates a new PanelInfo only when
 * none is passed in. Otherwise it changes only the fields whose keys are present, so values
 * already held in the passed object survive when a key is missing. Module entries that lack
 * package, activity or function code fall back to defaults. When someone is logged in, that
 * session's avatar and nick take priority over the JSON values. A JSON error stops parsing partway
 * and leaves a partly filled object.
 */
package com.qihoo.gamecenter.sdk.suspend.panel.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.account.SessionHelper;
import com.qihoo.gamecenter.sdk.login.plugin.manager.PluginLoginManager;

/*
游戏悬浮菜单相关模块
*/
public class PanelInfo {
    private int mode;
    private UserInfo user;
    private String title;
    /**
     * Untyped list of BenefitInfo items built by parse; null until a "benefit" array has been
     * parsed.
     */
    private ArrayList benefits;
    /**
     * Untyped list of ModuleInfo items built by parse; null until a "module" array has been
     * parsed.
     */
    private ArrayList modules;
    /**
     * True only when the "hasrank" value converts to integer 1; any other value, such as 0 or 2,
     * gives false.
     */
    private boolean hasRank;
    private String packName;

    public ArrayList getBenefits() {
        return benefits;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBenefits(ArrayList benefits) {
        this.benefits = benefits;
    }

    public void setHasRank(boolean hasRank) {
        this.hasRank = hasRank;
    }

    public int getMode() {
        return mode;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setModules(ArrayList modules) {
        this.modules = modules;
    }

    public ArrayList getModules() {
        return modules;
    }

    public String getPackName() {
        return packName;
    }

    public UserInfo getUser() {
        return user;
    }

    public boolean isHasRank() {
        return hasRank;
    }

    /**
     * Returns info, or a new PanelInfo when info is null, after applying the JSON in s; a null or
     * empty s returns info untouched, which is null if null was passed.
     */
    public static PanelInfo parse(String s, PanelInfo info, String packName) {
        if (!TextUtils.isEmpty(s)) {
            if (info == null) {
                info = new PanelInfo();
            }

            // Set before the JSON is read, so the package name is kept even when s is not valid
            // JSON.
            info.setPackName(packName);

            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.has("hasrank")) {
                    info.setHasRank(1 == jsonObject.optInt("hasrank"));
                }

                if (jsonObject.has("user")) {
                    // getJSONObject throws when "user" is not an object, which jumps to the catch
                    // and skips both the module and the benefit parsing.
                    JSONObject userObject = jsonObject.getJSONObject("user");
                    UserInfo user = new UserInfo();

                    // optString gives an empty string for a missing key, so an absent field is
                    // stored as "" and not null.
                    String tmpStr = userObject.optString("qid"); 
                    user.setQid(tmpStr);
                    
                    tmpStr = userObject.optString("nick");
                    user.setNick(tmpStr);
                    
                    tmpStr = userObject.optString("avatar"); 
                    user.setAvatar(tmpStr);

                    tmpStr = userObject.optString("avatar_large");
                    user.setAvatarLarge(tmpStr);

                    tmpStr = userObject.optString("word_score");
                    user.setWordScore(tmpStr);

                    tmpStr = userObject.optString("word_invite");
                    user.setWordInvite(tmpStr);

                    tmpStr =userObject.optString("mobile");
                    user.setMobile(tmpStr);

                    // Prefer the avatar and nick held by the current session
                    if (PluginLoginManager.getInstance().isLoggedIn()) {
                        String avatar = SessionHelper.getAvatar();
                        String nick = SessionHelper.getNick();

                        // A non-empty session avatar replaces both avatar and avatarLarge; empty
                        // session values leave the JSON values in place.
                        if (!TextUtils.isEmpty(avatar)) {
                            user.setAvatar(avatar);
                            user.setAvatarLarge(avatar);
                        }
                        if (!TextUtils.isEmpty(nick)) {
                            user.setNick(nick);
                        }
                    }

                    info.setUser(user);
                }

                if (jsonObject.has("module")) {
                    JSONArray jsonAry = jsonObject.getJSONArray("module");
                    // A fresh list is built on each call, so a parsed "module" array replaces any
                    // earlier modules entirely instead of appending to them.
                    ArrayList modules = new ArrayList();
                    for (int i = 0, len = jsonAry.length(); i < len; i++) {
                        JSONObject moduleObject = jsonAry.getJSONObject(i);
                        ModuleInfo mod = new ModuleInfo();
                        String tmpStr = moduleObject.optString("key"); 
                        mod.setKey(tmpStr);

                        tmpStr = moduleObject.optString("value");
                        mod.setValue(tmpStr);

                        // Without its own "packname", a module takes the packName argument given
                        // to parse.
                        if (moduleObject.has("packname")) {
                            tmpStr = moduleObject.optString("packname");
                            mod.setPackName(tmpStr);
                        } else {
                            mod.setPackName(packName);
                        }

                        if (moduleObject.has("activityname")) {
                            tmpStr = moduleObject.optString("activityname");
                            mod.setActivityName(tmpStr);
                        } else {
                            // Modules without "activityname" open the SDK container activity by
                            // default.
                            mod.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                        }

                        if (moduleObject.has("function_code")) {
                            // optInt gives 0 when the key is present but not numeric, so the
                            // default below applies only when the key is absent.
                            mod.setFunctionCode(moduleObject.optInt("function_code"));
                        } else {
                            // Default function code used when the module has no "function_code"
                            // key.
                            mod.setFunctionCode(2049);
                        }

                        // app_name and sms are set only when present, so absent keys leave the
                        // ModuleInfo's own defaults.
                        if (moduleObject.has("app_name")) {
                            tmpStr = moduleObject.optString("app_name");
                            mod.setAppName(tmpStr);
                        }
                        
                        if (moduleObject.has("sms")) {
                            mod.setSms(moduleObject.optString("sms"));
                        }

                        modules.add(mod);
                    }

                    info.setModules(modules);
                }

                if (jsonObject.has("benefit")) {
                    JSONArray jsonAry = jsonObject.getJSONArray("benefit");
                    ArrayList benefits = new ArrayList();
                    for (int i = 0, len = jsonAry.length(); i < len; i++) {
                        JSONObject benefitObject = jsonAry.getJSONObject(i);
                        BenefitInfo benefit = new BenefitInfo();
                        String tmpStr = benefitObject.optString("id");
                        benefit.setId(tmpStr);

                        tmpStr = benefitObject.optString("icon");
                        benefit.setIcon(tmpStr);

                        tmpStr = benefitObject.optString("title");
                        benefit.setTitle(tmpStr);
                        
                        tmpStr = benefitObject.optString("content");
                        benefit.setContent(tmpStr);

                        tmpStr = benefitObject.optString("url");
                        benefit.setUrl(tmpStr);

                        tmpStr = benefitObject.optString("type");
                        benefit.setType(tmpStr);

                        tmpStr = benefitObject.optString("super");
                        // Only the string "1" marks a benefit as super; "0", "true", or a missing
                        // key all give false.
                        if (!TextUtils.isEmpty(tmpStr) && 0 == tmpStr.compareToIgnoreCase("1")) {
                            benefit.setSuper(true);
                        } else {
                            benefit.setSuper(false);
                        }

                        benefit.setFlag(benefitObject.optString("flag"));

                        benefits.add(benefit);
                    }

                    info.setBenefits(benefits);
                }
            } catch (JSONException e) {
                // Parsing stops at the first JSON error; fields and lists already set stay, and
                // the partly filled info is still returned.
                e.printStackTrace();
            }
        }

        return info;
    }
}
