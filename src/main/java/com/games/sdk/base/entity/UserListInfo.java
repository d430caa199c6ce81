/*
 * Wraps a list of user profiles; the list may be null.
 */
package com.games.sdk.base.entity;

import java.util.List;

public class UserListInfo extends BaseEntity {
    public List<UserProfile> users;
}
