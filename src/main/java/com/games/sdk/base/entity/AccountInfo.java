package com.games.sdk.base.entity;

/**
 * 账号信息
 */

public class AccountInfo {
    /**
     * 用户名
     */
    public String username;
    /**
     * 密码
     */
    public String password;

    /**
     * 登录平台
     */
    public String platform;

    /**
     * 邮箱
     */
    public String email;

    /**
     * 手机号
     */
    public String mobile;

    /**
     * 是否已登录
     */
    public boolean loggedIn = false;

    /**
     * 自动登录开关，true开，false关
     */
    public boolean autoLogin = false;

    /**
     * 用户昵称
     */
    public String nickname;
}
