package com.alvivia.edu345.os.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class MyProvider extends ContentProvider {
    private static UriMatcher uriMatcher;
    private static SQLHelper sqlHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "account", 2);
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "account/#", 1);
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "owner", 4098);
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "owner/#", 4097);
        // session
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "tb_session", 16386);
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "tb_session/#", 16385);
        // chat
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "tb_chat", 8194);
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "tb_chat/#", 8193);
        // group
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "tb_group", 12290);
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "tb_group/#", 12289);
        // friend
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "tb_firend", 20482);
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "tb_firend/#", 20481);
        //sensitive
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "tb_sensitive", 24578);
        uriMatcher.addURI("com.alvivia.edu345.os.provider", "tb_sensitive/#", 24577);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            onCreate();
            SQLiteDatabase wd = sqlHelper.getWritableDatabase();
            int uriType = uriMatcher.match(uri);
            int tableIndex = uriType >> 12;
            switch (uriType) {
                case 2:
                case 4098:
                case 8194:
                case 12290:
                case 16386:
                case 20482:
                case 24578:
                    count = wd.delete(
                            BaseColumns.TABLENAMES[tableIndex], selection, selectionArgs);
                    break;
                case 1:// 单条删除
                case 4097:
                case 8193:
                case 12289:
                case 16385:
                case 20481:
                case 24577:
                    String id =
                            uri.getPathSegments().get(1);
                    count = wd.delete(
                            BaseColumns.TABLENAMES[tableIndex], appendWhere(id, selection),
                            selectionArgs);
                    break;

                default:
                    throw new IllegalArgumentException(
                            "UNKNOWN URI = " + uri);
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            onCreate();
            SQLiteDatabase wd = sqlHelper.getWritableDatabase();
            int uriType = uriMatcher.match(uri);
            int tableIndex = uriType >> 12;
            String tbName = BaseColumns.TABLENAMES[tableIndex];
            long id = wd.insert(tbName, null, values);
            if (id > 0) {
                Uri insertedUri = ContentUris.withAppendedId(getContentUri(tbName), id);
                getContext().getContentResolver().notifyChange(insertedUri, null);
                return insertedUri;
            } else {
                throw new IllegalArgumentException("UNKNOWN URI = " + uri);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("UNKNOWN URI = " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(getContext());
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            onCreate();
            SQLiteDatabase rd = sqlHelper.getReadableDatabase();
            int uriType = uriMatcher.match(uri);
            int uriTableIndex = uriType >> 12;
            switch (uriType) {
                case 2:
                case 4098:
                case 8194:
                case 12290:
                case 16386:
                case 20482:
                case 24578:
                    // without a projection the selection is run as raw SQL
                    if (projection == null) {
                        cursor = rd.rawQuery(selection, selectionArgs);
                    } else {
                        cursor = rd.query(
                                BaseColumns.TABLENAMES[uriTableIndex], projection, selection,
                                selectionArgs, null, null, sortOrder);
                    }
                    break;
                case 1:
                case 4097:
                case 8193:
                case 12289:
                case 16385:
                case 20481:
                case 24577: {
                    String id =
                            uri.getPathSegments().get(1);
                    cursor = rd.query(
                            BaseColumns.TABLENAMES[uriTableIndex], projection,
                            appendWhere(id, selection),
                            selectionArgs, null, null, sortOrder);
                }
                break;
                default:
                    throw new IllegalArgumentException(
                            "UNKNOWN URI = " + uri);
            }
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            e.printStackTrace();
        }
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        onCreate();
        try {
            int uriType = uriMatcher.match(uri);
            int tableIndex = uriType >> 12;
            SQLiteDatabase wd = sqlHelper.getReadableDatabase();
            switch (uriType) {
                case 2:
                case 8194:
                case 12290:
                case 16386:
                case 20482:
                case 24578:
                    // without values the selection is executed as a SQL statement
                    if (values == null) {
                        try {
                            if (selectionArgs == null || "".equals(selectionArgs)) {
                                wd.execSQL(selection);
                            } else {
                                wd.execSQL(selection, selectionArgs);
                            }
                            count = 1;
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        count = wd.update(
                                BaseColumns.TABLENAMES[tableIndex], values, selection,
                                selectionArgs);
                    }
                    break;
                case 1:
                case 4097:
                case 8193:
                case 12289:
                case 16385:
                case 20481:
                case 24577:
                    if (values == null) {
                        try {
                            if (selectionArgs == null || "".equals(selectionArgs)) {
                                wd.execSQL(selection);
                            } else {
                                wd.execSQL(selection, selectionArgs);
                            }
                            count = 1;
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String id =
                                uri.getPathSegments().get(1);
                        count = wd.update(
                                BaseColumns.TABLENAMES[tableIndex], values, appendWhere(id, selection), selectionArgs);
                    }
                    break;
                default:
                    throw new IllegalArgumentException(
                            "UNKNOWN URI = " + uri);
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        onCreate();
        SQLiteDatabase wd = sqlHelper.getWritableDatabase();
        ContentProviderResult[] results;
        wd.beginTransaction();
        try {
            results = super.applyBatch(operations);
            wd.setTransactionSuccessful();
        } finally {
            wd.endTransaction();
        }
        return results;
    }

    private String appendWhere(String Id, String selection) {
        String selections = "_ID = " + Id;
        return selections
                + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ")"));
    }

    private Uri getContentUri(String tableName) {
        Uri uri = Uri.parse("content://com.alvivia.edu345.os.provider/" + tableName);
        return uri;
    }
}
