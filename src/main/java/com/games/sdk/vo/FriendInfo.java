package com.games.sdk.vo;

/**
 * A Facebook friend: id, name and picture URL.
 */
public class FriendInfo {
    public String id;
    public String name;
    public String picture;
}
