/*
 * Supplies the SQL that SdkConfig.getDatabase hands to DbManager: five create-table statements and
 * an empty upgrade list.
 */
package com.games.sdk.base.util;

public class DbSchema {
    /**
     * Each uses "if not exists", so running them against an existing database leaves present
     * tables and rows untouched; the scenes columns are the ones SceneTracker reads and writes.
     */
    public final static String[] createTableStatements = {
            "create table if not exists googleorder (orderid varchar(100) primary key, orderdata text not null, ordersign text not null, createtime varchar not null, status varchar(10), ext1 varchar(100), ext2 text);",
            "create table if not exists mdata_events (eventid integer primary key autoincrement, eventname text not null, eventcontent text not null, createtime varchar not null, eventtype integer,ext1 varchar(100), ext2 text);",
            "create table if not exists samsungorder (orderid varchar(100) primary key, samsung_product_info text not null,createtime varchar not null, status varchar(10), ext1 varchar(100), ext2 text);",
            "create table if not exists scenes (sceneid integer primary key autoincrement,reporttype integer, scenename text not null,createtime integer not null, duration integer,startflag integer,reportflag integer,ext1 varchar(100), ext2 text);",
            "create table if not exists orderinfo (id integer primary key autoincrement, product_id varchar(100), payload text not null, createtime integer not null, ext1 varchar(100), ext2 text);",
    };

    public final static String[] upgradeStatements = {};

    /**
     * 10 * 60 * 1000 is 600,000 ms, ten minutes; the field is static but not final, so it can be
     * changed at runtime.
     */
    public static int sessionTimeoutMs = 10 * 60 * 1000;
}
