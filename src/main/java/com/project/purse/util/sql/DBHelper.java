/*
 * Opens a SQLite database file named friend_new.db and, when it has no schema yet, creates two
 * tables: friendinfo for per-user friend rows and friendmsg for message and order rows. onUpgrade
 * only logs the old and new version numbers, so raising the version leaves the existing tables and
 * their data as they are.
 */
package com.project.purse.util.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.project.purse.https.LogUtil;

public class DBHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "friendinfo";
	public static final String TABLE_NAME_MSG = "friendmsg";

	/**
	 * Rows are keyed by the autoincrement Id alone. Nothing in the schema makes a (userid,
	 * friendId) pair unique, so duplicate friends are avoided only by callers checking before they
	 * insert.
	 */
	public static final String CREATE_BOOK = "create table friendinfo (Id integer primary key autoincrement,userid integer,friendId integer,friendLogo text,friendName text,friendMsgNumber integer,applyType text,applyPhone text,applymerType text)";
	public static final String CREATE_BOOK_MSG = "create table friendmsg (Id integer primary key autoincrement,userid text,friendId text,chitchatId text,chitchatTrand text,merkbLogo text,merkbName text,merkbId text,chitchatTrandType text,goodQuantity text,orderAmt text, orderStatus text, createDateTime text, finishDateTime text, msgDateTime text, goodName text, goodPhoto text)";

	public DBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		// The file name is fixed here. The version the caller passes decides whether
		// SQLiteOpenHelper runs onCreate or onUpgrade when the database is first opened.
		super(context, "friend_new.db", factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created in the same onCreate call.
		db.execSQL(CREATE_BOOK);
		db.execSQL(CREATE_BOOK_MSG);
		System.out.println("数据库创建成功" + CREATE_BOOK);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.i("onUpgrade:oldVersion: " + oldVersion);
		LogUtil.i("onUpgrade:newVersion: " + newVersion);//版本有变化时调用
	}

}
