/*
 * Carries a game role's server and character details. String fields start empty and the levels
 * start at zero, and each setter returns the same instance so calls can be chained.
 */
package com.games.sdk;

public class RoleInfo {
    /**
     * 服务器标识
     */
    public String serverId = "";
    /**
     * 服务器名称
     */
    public String serverName = "";
    /**
     * 服务器类型
     */
    public String serverType = "";
    /**
     * 角色标识
     */
    public String roleId = "";
    /**
     * 角色名称
     */
    public String roleName = "";
    /**
     * 角色等级
     */
    public int level;
    /**
     * VIP等级
     */
    public int vipLevel;

    /**
     * Each setter stores the given value unchanged, null included, and returns this, so new
     * RoleInfo().setServerId(...).setLevel(5) fills two fields in one expression.
     */
    public RoleInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public RoleInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public RoleInfo setServerType(String serverType) {
        this.serverType = serverType;
        return this;
    }

    public RoleInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public RoleInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public RoleInfo setLevel(int level) {
        this.level = level;
        return this;
    }

    public RoleInfo setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }
}
