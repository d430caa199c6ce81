/*
 * Holds one user's login state as public fields, most strings defaulting to "" so they can be read
 * without null checks, plus a few derived views. The guest and real-name checks, the binding-based
 * account type and toUserInfo are computed from the current field values on each call. getUserData
 * and getReloadData both return a freshly built UserInfo from toUserInfo.
 */
package com.games.sdk.base.entity;

import android.text.TextUtils;

import com.games.sdk.vo.UserInfo;

import java.util.List;

public class LoginSession {

    public String uid = "";
    public String uuid = "";

    public String token = "";
    public String sessionToken = "";

    public String platform = "";

    public String password = "";
    public String username = "";
    public String email = "";
    public String mobile = "";

    /**
     * Both switches start on, unlike the boolean flags further down, which start off.
     */
    public boolean autoSave = true;
    public boolean reportEnabled = true;

    public String sdkVersion = "";

    public String serverId = "";
    public String serverName = "";
    public String serverType = "";
    public String serverCode = "";
    public String nickname = "";
    public String roleName = "";

    /**
     * Unlike the string fields above, these profile fields and the status strings below start as
     * null, so readers must allow for null.
     */
    public String birthday;
    public String address;
    public String province;
    public String city;

    public int loginMode;
    public boolean needBind = false;
    //游客标记，Y是游客
    public String guestFlag;
    //绑定状态
    public int bindState;
    //绑定的账户
    public String bindedAccount;
    //实名制状态，"Y"为已实名
    public String realNameVerified;
    //年龄等级
    public int ageGroup;
    //账号等级
    public int level;
    //状态
    public int status;
    //账号列表
    public List<AccountInfo> accounts;
    //最近登录列表
    public UserListInfo recentUserList;
    //最近登录的账号
    public String lastLoginAccount;

    public LoginSession() {
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Null or empty counts as not verified; otherwise only "Y" in either case passes, so "y" gives
     * true and "N" or "1" gives false.
     */
    public boolean isRealNameVerified() {
        if (TextUtils.isEmpty(realNameVerified)) {
            return false;
        }
        return "Y".equalsIgnoreCase(realNameVerified);
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    /**
     * Result is 1 when bindedAccount is null or empty and 2 otherwise; toUserInfo copies it into
     * UserInfo.operation.
     */
    public int getAccountType() {
        if (TextUtils.isEmpty(bindedAccount)) {
            return 1;//未绑定账号
        } else {
            return 2;//已绑定账号
        }
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * A null guestFlag gives false because the literal is the receiver of equalsIgnoreCase.
     */
    public boolean isGuest() {
        return "Y".equalsIgnoreCase(guestFlag);
    }

    /**
     * 登出状态
     */
    public boolean loggedOut = false;

    public boolean isLoggedOut() {
        return loggedOut;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }

    /**
     * Each call builds a new UserInfo from the current platform, token and uid. type is 1 only
     * when platform equals "device" exactly, case included, so "Device" or the default "" give 2.
     * platform is dereferenced directly, so it must not be null.
     */
    public UserInfo toUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.platform = platform;
        userInfo.token = token;
        userInfo.uid = uid;
        if (platform.equals("device"))
            userInfo.type = 1;
        else
            userInfo.type = 2;
        userInfo.operation = getAccountType();
        return userInfo;
    }

    public String userId = "";
    public String sid = "";
    public String accountId = "";
    //账号类型，"phone" 为手机号账号
    public String accountType = "";
    //带国家区号的手机号
    public String phoneNumber = "";
    public String roleId = "";
    public int vipLevel;
    //0 必须重设密码，大于 0 可跳过，小于 0 无需重设
    public int passwordResetMode = -1;
    //小于 0 无需重设，0 进入重设页面，其他值显示提示
    public int resetPasswordStatus = -1;
    //退款状态，非 0 不能充值
    public int refundState;
    public int refundBlock;
    public boolean hasCustomNotice;
    /**
     * Kept private and reached only through hasNewPost and setHasNewPost.
     */
    private boolean newPost;

    public boolean hasNewPost() {
        return newPost;
    }

    public void setHasNewPost(boolean hasNewPost) {
        this.newPost = hasNewPost;
    }

    /**
     * Both this and getReloadData delegate to toUserInfo, so later field changes are not seen by a
     * UserInfo already returned.
     */
    public UserInfo getUserData() {
        return toUserInfo();
    }

    public UserInfo getReloadData() {
        return toUserInfo();
    }
}
