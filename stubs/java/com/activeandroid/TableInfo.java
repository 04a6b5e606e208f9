// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): a small working replacement over SQLite.
// The table of a Model class: its name, its columns, and the conversion of fields to and from rows.
// Columns hold String fields as TEXT and List<String> fields as TEXT with the JSON array of the list.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds, once per Model class, the table name, an ordered column-to-field map and the CREATE
 * TABLE text from the annotations. It then turns models into ContentValues and cursor rows back
 * into models, so a model is stored and loaded by way of the same column map.
 */
public final class TableInfo {

    static final String ID_COLUMN = "Id";

    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final Class<? extends Model> type;
    private final String tableName;
    private final Map<String, Field> columns = new LinkedHashMap<String, Field>();
    private final String createTableSql;

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        tableName = table.name();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (\"")
                .append(ID_COLUMN).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                // Only String and List fields are accepted here. ActiveAndroid itself maps
                // primitive and boxed numbers, booleans, strings, byte arrays, enums and Model
                // references, and handles other types through registered type serializers.
                if (field.getType() != String.class && !List.class.isAssignableFrom(field.getType())) {
                    throw new IllegalArgumentException("Unsupported column type " + field.getType().getName()
                            + " of " + c.getName() + "." + field.getName());
                }
                String name = column.name().isEmpty() ? field.getName() : column.name();
                field.setAccessible(true);
                columns.put(name, field);
                sql.append(", \"").append(name).append("\" TEXT");
                if (column.unique()) {
                    sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
                }
            }
        }
        createTableSql = sql.append(')').toString();
    }

    public static TableInfo of(Class<? extends Model> type) {
        TableInfo tableInfo = TABLES.get(type);
        if (tableInfo == null) {
            tableInfo = new TableInfo(type);
            TABLES.put(type, tableInfo);
        }
        return tableInfo;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * @return the database, with this table created if it was not there
     */
    public SQLiteDatabase openDatabase() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        // Run on every use rather than remembered: a creation inside a transaction that is rolled back
        // is undone with it.
        db.execSQL(createTableSql);
        return db;
    }

    ContentValues toContentValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Object value = column.getValue().get(model);
                if (value == null) {
                    values.putNull(column.getKey());
                } else if (value instanceof List) {
                    values.put(column.getKey(), new JSONArray((List<?>) value).toString());
                } else {
                    values.put(column.getKey(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Makes a model through the class's no-argument constructor and fills it from the cursor's row.
     */
    public <T extends Model> T load(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN)));
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                if (index < 0) {
                    continue;
                }
                Field field = column.getValue();
                String text = cursor.isNull(index) ? null : cursor.getString(index);
                if (field.getType() == String.class) {
                    field.set(model, text);
                } else {
                    field.set(model, text == null ? null : toList(text));
                }
            }
            @SuppressWarnings("unchecked")
            T loaded = (T) model;
            return loaded;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + type.getName(), e);
        } catch (JSONException e) {
            throw new IllegalStateException("Cannot load " + type.getName(), e);
        }
    }

    private static ArrayList<String> toList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<String> list = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.isNull(i) ? null : array.getString(i));
        }
        return list;
    }
}
