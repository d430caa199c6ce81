/*
 * Empty base type with no fields or methods; UserListInfo extends it.
 */
package com.games.sdk.base.entity;

public class BaseEntity {
}
