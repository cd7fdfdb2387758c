/*
 * A stand-in for the update center's provider (authority "com.lge.appbox.contentprovider"), which
 * belongs to another app on the phone. It answers from its own table update_app_info: the rows
 * inserted into it (e.g. by a test), each with package_name and any other column given. Queries
 * take a projection (null for every column) and a selection of "column = ?" terms joined by AND, or
 * none; sort orders are ignored. Nothing is updated or downloaded, no database.
 */
package standin.appbox;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateCenterProvider extends ContentProvider {
    private static final String TABLE = "update_app_info";

    private final List<Map<String, Object>> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static void checkTable(Uri uri) {
        if (uri.getPathSegments().isEmpty() || !TABLE.equals(uri.getPathSegments().get(0))) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        checkTable(uri);
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        mRows.add(row);
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        checkTable(uri);
        String[] terms = selection == null || selection.trim().isEmpty() ? new String[0]
                : selection.split("(?i)\\s+AND\\s+");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : mRows) {
            boolean match = true;
            for (int i = 0; i < terms.length && match; i++) {
                String column = terms[i].replace("=", " ").replace("?", " ").trim();
                Object value = row.get(column);
                match = value != null && String.valueOf(value).equals(selectionArgs[i]);
            }
            if (match) {
                found.add(row);
            }
        }
        String[] columns = projection;
        if (columns == null) {
            LinkedHashMap<String, Object> all = new LinkedHashMap<>();
            for (Map<String, Object> row : found) {
                all.putAll(row);
            }
            columns = all.keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
