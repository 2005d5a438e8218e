package com.melvaren.lib.modservice.dispatch;

import android.database.MatrixCursor;

import com.alibaba.fastjson.JSON;

/**
 * The two cursor layouts CursorParser reads: one row holding a whole list (or one object) as JSON
 * text, or one row per object each holding that object as JSON text.
 */
final class JsonRows {

    private JsonRows() {
    }

    /** One row, one column: the value as JSON ("[]" for a null array). */
    static MatrixCursor single(String column, Object value) {
        MatrixCursor cursor = new MatrixCursor(new String[]{column});
        cursor.addRow(new Object[]{JSON.toJSONString(value == null ? new Object[0] : value)});
        return cursor;
    }

    /** One row per item, each the item as JSON. */
    static MatrixCursor each(String column, Object[] items) {
        MatrixCursor cursor = new MatrixCursor(new String[]{column});
        if (items != null) {
            for (Object item : items) {
                cursor.addRow(new Object[]{JSON.toJSONString(item)});
            }
        }
        return cursor;
    }

    static MatrixCursor empty() {
        return new MatrixCursor(new String[]{});
    }
}
