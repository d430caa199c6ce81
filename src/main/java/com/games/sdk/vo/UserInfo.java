/*
 * Plain holder of a user's uid, token, platform and two integer codes.
 */
package com.games.sdk.vo;

public class UserInfo {
    public int operation;
    public int type;
    public String uid;
    public String token;
    public String platform; //uid所属platform
}
