// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): a small working replacement over SQLite.
// The table part of a Select or Delete, with its where clause. Where arguments are bound as SQL
// parameters, never written into the SQL text: null as NULL, anything else as its string.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {

    private final Class<? extends Model> table;
    private final boolean delete;
    private String whereClause;
    private final List<Object> arguments = new ArrayList<Object>();

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    /**
     * Adds a condition with "?" placeholders for args; a second call joins its condition with AND.
     */
    public From where(String clause, Object... args) {
        whereClause = whereClause == null ? clause : "(" + whereClause + ") AND (" + clause + ")";
        arguments.addAll(Arrays.asList(args));
        return this;
    }

    /**
     * Runs the query.
     *
     * @return for a Select, the matching models in row order; for a Delete, null after deleting
     */
    public <T extends Model> List<T> execute() {
        if (delete) {
            runDelete();
            return null;
        }
        return runSelect("");
    }

    /**
     * @return for a Select, the first matching model or null; for a Delete, null after deleting
     */
    public <T extends Model> T executeSingle() {
        if (delete) {
            runDelete();
            return null;
        }
        List<T> models = runSelect(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    private <T extends Model> List<T> runSelect(String limit) {
        TableInfo tableInfo = TableInfo.of(table);
        SQLiteDatabase db = tableInfo.openDatabase();
        String sql = "SELECT * FROM \"" + tableInfo.getTableName() + "\"" + whereSql() + limit;
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                bindArguments(query);
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        }, sql, null, tableInfo.getTableName());
        List<T> models = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                models.add(tableInfo.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    private void runDelete() {
        TableInfo tableInfo = TableInfo.of(table);
        SQLiteDatabase db = tableInfo.openDatabase();
        SQLiteStatement statement = db.compileStatement("DELETE FROM \"" + tableInfo.getTableName() + "\"" + whereSql());
        try {
            bindArguments(statement);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private String whereSql() {
        return whereClause == null ? "" : " WHERE " + whereClause;
    }

    private void bindArguments(SQLiteProgram program) {
        for (int i = 0; i < arguments.size(); i++) {
            Object argument = arguments.get(i);
            int index = i + 1;
            if (argument == null) {
                program.bindNull(index);
            } else {
                program.bindString(index, argument.toString());
            }
        }
    }
}
