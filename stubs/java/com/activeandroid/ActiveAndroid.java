// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): a small working replacement over SQLite.
// It opens the database "Application.db" and runs transactions on it; tables are created from the
// annotated Model classes when they are first used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {

    private static final String DATABASE_NAME = "Application.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper openHelper;

    private ActiveAndroid() {
    }

    /**
     * Opens the database of the given application; a database opened before is closed first.
     */
    public static synchronized void initialize(Context context) {
        if (openHelper != null) {
            openHelper.close();
        }
        openHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created when their Model class is first used.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // There is only one version.
            }
        };
    }

    /**
     * @throws IllegalStateException before initialize
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return openHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
