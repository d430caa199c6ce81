/*
 * Account data for one user, including the roles the account holds.
 */
package com.games.sdk.base.entity;

import java.util.List;

public class UserProfile {
    public String userId;
    public String uuid;
    public String platform;
    public String accountKind;
    public String username;
    public String nickname;
    public String email;
    public String phone;
    public String lastUsed;
    public String region;
    public List<RoleProfile> roles;

    /**
     * Shallow copy: each field is copied by reference, so the clone shares the same roles list,
     * and adding or removing roles through one object shows in the other.
     */
    public UserProfile copy() {
        UserProfile clone = new UserProfile();
        clone.userId = this.userId;
        clone.uuid = this.uuid;
        clone.platform = this.platform;
        clone.accountKind = this.accountKind;
        clone.username = this.username;
        clone.nickname = this.nickname;
        clone.email = this.email;
        clone.phone = this.phone;
        clone.lastUsed = this.lastUsed;
        clone.region = this.region;
        clone.roles = this.roles;
        return clone;
    }
}
