package com.games.sdk.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares one SQLiteDatabase across callers with a reference count. Every public operation calls
 * acquire() but never release(), so close() is the only place the count drops; the database stays
 * open until close() has been called as many times as operations plus one.
 */
public class DbManager {
    private AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;
    private final DbOpenHelper dbHelper;

    public DbManager(Context context, String[] createStatements, String[] upgradeStatements) {
        dbHelper = DbOpenHelper.getInstance(context, createStatements, upgradeStatements);
    }

    // Reference counted: the database is opened by the first user
    private synchronized void acquire() {
        // Only the 0-to-1 transition opens the database; later acquires reuse the same handle.
        if (openCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
            // Write-ahead logging lets readers proceed while a write is in progress on the same
            // file.
            database.enableWriteAheadLogging();
        }
    }

    // Reference counted: the database is closed when the last user releases it
    private synchronized void release() {
        // The handle is closed only when the count returns to zero; a negative count from extra
        // close() calls never closes it again.
        if (openCount.decrementAndGet() == 0) {
            if (database != null)
                database.close();
        }
    }

    public void close() {
        release();
    }


    public long insert(String table, ContentValues values) {
        // Locks on the shared helper, so all DbManager instances built on it serialize their
        // operations.
        synchronized (dbHelper) {
            acquire();
            return database.insert(table, null, values);
        }
    }

    public int delete(String table, String where, String[] whereArgs) {
        synchronized (dbHelper) {
            acquire();
            return database.delete(table, where, whereArgs);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
        synchronized (dbHelper) {
            acquire();
            Cursor cursor = null;
            try {
                // The first argument true makes this a DISTINCT query, so duplicate rows are
                // collapsed.
                cursor = database.query(true, table, columns, selection, selectionArgs, null, null, null, null);
                if (cursor == null) {
                    return cursor;
                }
                // The returned cursor is already on its first row; callers must read before
                // calling moveToNext(), or check isAfterLast() for an empty result.
                cursor.moveToFirst();
            } catch (Exception e) {
                // Any query error is swallowed and reported as a null cursor, so callers must
                // handle null as well as an empty cursor.
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            return cursor;
        }
    }

    public Cursor queryOrdered(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        synchronized (dbHelper) {
            acquire();
            Cursor cursor = null;
            try {
                cursor = database.query(true, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                if (cursor == null) {
                    return cursor;
                }
                cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            return cursor;
        }
    }

    public boolean update(String table, ContentValues values, String where) {
        synchronized (dbHelper) {
            acquire();
            // Passes no bind arguments, so the where clause must hold literal values; true means
            // at least one row changed.
            return database.update(table, values, where, null) > 0;
        }
    }

    public boolean updateWithArgs(String table, ContentValues values, String where, String[] whereArgs) {
        synchronized (dbHelper) {
            acquire();
            return database.update(table, values, where, whereArgs) > 0;
        }
    }

    public Cursor queryLimited(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        synchronized (dbHelper) {
            acquire();
            Cursor cursor = null;
            try {
                cursor = database.query(true, table, columns, selection, selectionArgs, null, null, orderBy, limit);
                if (cursor == null) {
                    return cursor;
                }
                cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            return cursor;
        }
    }
}
