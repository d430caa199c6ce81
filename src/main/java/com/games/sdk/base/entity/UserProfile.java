package com.games.sdk.base.entity;

import java.util.List;

public class UserProfile {
    public String userId;
    public String uuid;
    public String platform;
    public String sessionToken;
    public String username;
    public String nickname;
    public String email;
    public String avatarUrl;
    public String birthday;
    public String region;
    public List<RoleProfile> roles;

    /**
     * A shallow copy: the roles list is shared with the original.
     */
    public UserProfile copy() {
        UserProfile clone = new UserProfile();
        clone.userId = this.userId;
        clone.uuid = this.uuid;
        clone.platform = this.platform;
        clone.sessionToken = this.sessionToken;
        clone.username = this.username;
        clone.nickname = this.nickname;
        clone.email = this.email;
        clone.avatarUrl = this.avatarUrl;
        clone.birthday = this.birthday;
        clone.region = this.region;
        clone.roles = this.roles;
        return clone;
    }
}
