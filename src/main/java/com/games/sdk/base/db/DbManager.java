package com.games.sdk.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares one SQLiteDatabase across callers with a reference count. A manager is counted once, at
 * its first operation after it was made or closed, and close() drops it; the database stays open
 * until every manager that holds it has been closed.
 */
public class DbManager {
    // Shared by every manager, since they all get the database of the one helper
    private static AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;
    private final DbOpenHelper dbHelper;

    public DbManager(Context context, String[] createStatements, String[] upgradeStatements) {
        dbHelper = DbOpenHelper.getInstance(context, createStatements, upgradeStatements);
    }

    // Reference counted: the database is opened by the first user
    private synchronized void acquire() {
        // Only a manager's first operation counts it and takes the handle; later ones reuse it.
        if (database == null) {
            database = dbHelper.getWritableDatabase();
            openCount.incrementAndGet();
            // Write-ahead logging lets readers proceed while a write is in progress on the same
            // file.
            database.enableWriteAheadLogging();
        }
    }

    // Reference counted: the database is closed when the last user releases it
    private synchronized void release() {
        // The handle is closed only when the count returns to zero; a manager that does not hold
        // it (never used, or already closed) leaves the count alone.
        if (database != null) {
            if (openCount.decrementAndGet() == 0)
                database.close();
            database = null;
        }
    }

    public void close() {
        // Waits for an operation in progress, which locks the same helper.
        synchronized (dbHelper) {
            release();
        }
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
