/*
 * A single shared helper for the database "SDKDB" at schema version 9. Only the first getInstance
 * call builds the helper and stores its context and statement arrays. Later calls get the same
 * helper, and their arrays are ignored. onCreate runs the non-blank create statements. onUpgrade
 * runs every upgrade statement and then onCreate.
 */
package com.games.sdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {

    private static volatile DbOpenHelper instance;
    private String[] createStatements;
    private String[] upgradeStatements;


    public DbOpenHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing databases
        // when they are next opened.
        super(context, "SDKDB", null, 9);
    }

    public static DbOpenHelper getInstance(Context context, String[] createStatements, String[] upgradeStatements) {
        synchronized (DbOpenHelper.class) {
            if (instance == null) {
                instance = new DbOpenHelper(context);
                // Statements are stored only when the helper is first created, under the class
                // lock.
                instance.createStatements = createStatements;
                instance.upgradeStatements = upgradeStatements;
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        int count = createStatements.length;
        for (int i = 0; i < count; i++)
            if (createStatements[i] != null && createStatements[i].trim().length() > 0)
                db.execSQL(createStatements[i]);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("DatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        int count = upgradeStatements.length;
        // Unlike onCreate, every entry runs here with no blank or null check.
        for (int i = 0; i < count; i++)
            db.execSQL(upgradeStatements[i]);

        // The create statements run right after the upgrade ones, so they must succeed against
        // whatever schema the upgrade leaves.
        onCreate(db);
    }

}
