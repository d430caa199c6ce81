/*
 * Plain data for one game role on a server, with its level and power figures.
 */
package com.games.sdk.base.entity;

public class RoleProfile {
    public String id;
    public String serverId;
    public String name;
    public String serverName;
    public String serverStatus;
    public int powerScore;
    public int level;
    public int battleLevel;
}
