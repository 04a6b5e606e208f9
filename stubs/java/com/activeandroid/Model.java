// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): a small working replacement over SQLite.
// A row of the table named by the subclass's @Table; its @Column fields are the stored values.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    /**
     * The row id; null until the model is saved or when it was not loaded from the database.
     */
    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the model as a new row, or, once it has a row id, updates that row. A unique column
     * with the REPLACE conflict action makes the insert replace the row holding the same value.
     *
     * @return the row id
     * @throws android.database.SQLException when SQLite refuses the row
     */
    public final Long save() {
        TableInfo tableInfo = TableInfo.of(getClass());
        SQLiteDatabase db = tableInfo.openDatabase();
        ContentValues values = tableInfo.toContentValues(this);
        if (mId == null) {
            mId = db.insertOrThrow(tableInfo.getTableName(), null, values);
        } else {
            db.update(tableInfo.getTableName(), values, TableInfo.ID_COLUMN + " = ?", new String[]{mId.toString()});
        }
        return mId;
    }
}
