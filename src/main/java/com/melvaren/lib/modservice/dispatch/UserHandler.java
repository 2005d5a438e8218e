package com.melvaren.lib.modservice.dispatch;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

/**
 * 用户与账本: "user" is the signed-in user, "accountBooks" the books of the current agent.
 */
public class UserHandler extends BaseProvider {

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public UserHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "user", 1);
        matcher.addURI(authority, "accountBooks", 2);
    }

    @Override
    public int matchUri(Uri uri) {
        return matcher.match(uri);
    }

    @Override
    protected Cursor query(ServiceManager manager, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = JsonRows.empty();
        switch (matchUri(uri)) {
            case 1: {
                UserInfo user = UserManager.getInstance(mContext).getCurrentUserInfo();
                cursor = new MatrixCursor(new String[]{"displayName", "isLogin", "userId", "token",
                        "nickname", "phone", "email", "avatarUrl", "city", "job"});
                if (user != null) {
                    cursor.addRow(new Object[]{user.getDisplayName(), String.valueOf(user.isLogin()),
                            user.getUserId(), user.getToken(), user.getNickname(), user.getPhone(),
                            user.getEmail(), user.getAvatarUrl(), user.getCity(), user.getJob()});
                }
                break;
            }
            case 2: {
                cursor = new MatrixCursor(new String[]{"accountBooksId", "accountBooksName", "roleUUID",
                        "accountBooksUri", "status", "interHost", "bookInfo"});
                ServiceAgent agent = getUserAgent();
                AccountBooksInfo[] books = agent != null ? agent.getAccountBooks() : null;
                if (books != null) {
                    for (AccountBooksInfo book : books) {
                        cursor.addRow(new Object[]{book.getAccountBooksId(), book.getAccountBookName(),
                                book.getRoleUUID(), book.getAccountBooksUri(), book.getStatus(),
                                book.getInterHost(), JSON.toJSONString(book.getBookInfo())});
                    }
                }
                break;
            }
            default:
                break;
        }
        cursor.setNotificationUri(mContext.getContentResolver(), uri);
        return cursor;
    }
}
