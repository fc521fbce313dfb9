/*
 * Reads and writes friend rows in the friendinfo table through a DBHelper opened at version 1. add
 * looks up the stored row with findFriend and then returns unchanged, updates through updata, or
 * inserts a new row. deletePassive reads every stored friend of a user with find, uses
 * getdifferentList to keep those whose friendId is missing from a fresh list, and deletes each of
 * them. find and findFriend close the database they used, so the next call reopens it through the
 * helper. deleteTable clears friendmsg as well as friendinfo.
 */
package com.project.purse.util.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.project.purse.https.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class DbServer {

	private static final String TAG = "DbServer";
	/**
	 * Each DbServer holds its own helper; DbServerTest builds a new DbServer for every call.
	 */
	private final DBHelper dbhelper;
	
	public DbServer(Context paramContext) {
		// The version is fixed at 1 here, so opening through this class never asks for a newer
		// schema.
		this.dbhelper = new DBHelper(paramContext, null, 1);
	}

	/**
	 * 增加一条记录（增加好友）
	 * 
	 * @param friend
	 */
	public void add(FriendBase friend) {
		LogUtil.i(TAG, "增加:" + "toString= " + friend.toString() + "，userid= "
				+ friend.getUserid() + "，friendId= " + friend.getFriendId());
		// A null userid or friendId throws inside findFriend, because it calls toString on both.
		// findFriend closes the database before returning, and the insert or update below reopens
		// it through getWritableDatabase.
		FriendBase localFriend = findFriend(friend.getUserid(),
				friend.getFriendId());

		// findFriend already filtered by userid, so a row it found passes this check. For example,
		// stored userid 7 and given userid 7 give 7 - 7 == 0.
		if (localFriend != null
				&& localFriend.getUserid().intValue()
						- friend.getUserid().intValue() == 0) {
			// True when nothing has changed; a null field on the stored row throws here, except
			// applyPhone, which is compared null-safely.
			boolean isDateModify = localFriend.getApplyType().equals(
					friend.getApplyType())
					&& localFriend.getFriendName().equals(
							friend.getFriendName())
					&& localFriend.getFriendLogo().equals(
							friend.getFriendLogo())
					&& localFriend.getFriendMsgNumber().equals(
							friend.getFriendMsgNumber())
					&& localFriend.getApplymerType().equals(
							friend.getApplymerType())
					&& Objects.equals(localFriend.getApplyPhone(), friend.getApplyPhone());

			// Returning here skips the write when every compared field matches.
			if (isDateModify) {
				LogUtil.i(TAG, "add: 数据无变动，不进行更新操作！");
				return;
			} else {
				// updata matches on userid and friendId, so it rewrites the row found above,
				// together with any duplicate rows for the same pair.
				updata(friend);
			}
		} else {
			// applyPhone is written on insert and also takes part in the change check above.
			this.dbhelper
					.getWritableDatabase()
					.execSQL(
							"insert into friendinfo(userid,friendId,friendLogo,friendName,applyType,applyPhone,friendMsgNumber,applymerType) values(?,?,?,?,?,?,?,?)",
							new Object[] { friend.getUserid(),
									friend.getFriendId(), friend.getFriendLogo(),
									friend.getFriendName(),
									friend.getApplyType(),
									friend.getApplyPhone(),
									friend.getFriendMsgNumber(),
									friend.getApplymerType()});
			LogUtil.i(TAG, "add: 插入成功");
		}
	}

	/**
	 * 通过靶机，删除一条记录（删除手机通讯录中的一个好友）
	 * 
	 * @param userId
	 * @param friendId
	 */
	public void delete(Integer userId, Integer friendId) {
		LogUtil.i(TAG, "删除:" + "userid= " + userId);
		LogUtil.i(TAG, "删除:" + "friendId= " + friendId);
		// When no row matches, the delete removes nothing and no error is raised.
		this.dbhelper.getWritableDatabase().execSQL(
				"delete from friendinfo where userid = ? and friendId= ? ",
				new Object[] { userId, friendId });
		LogUtil.i(TAG, "删除:" + "刪除好友" + friendId + "成功");
	}

	/**
	 * 通过靶机，删除该用户的所有记录（删除手机通讯录中的所有好友）
	 * 
	 * @param userId
	 */
	public void delete(Integer userId) {
		// This removes every friendinfo row of the user; friendmsg is left as it is.
		this.dbhelper.getWritableDatabase().execSQL(
				"delete from friendinfo where userid = ? ",
				new Object[] { userId });
	}

	/**
	 * 删除整个表的记录
	 */
	public void deleteTable() {
		SQLiteDatabase localSQLiteDatabase = this.dbhelper
				.getWritableDatabase();
		// Both tables are emptied for all users, one statement after the other, with no
		// transaction around them.
		localSQLiteDatabase.execSQL("delete from friendinfo");
		localSQLiteDatabase.execSQL("delete from friendmsg");
	}

	/**
	 * 被动删除好友功能
	 * 
	 * @param localResulta
	 */
	public void deletePassive(ArrayList<FriendBase> localResulta) {
		// The user id is taken from the first element only, so an empty list throws
		// IndexOutOfBoundsException, and every entry is treated as belonging to that user.
		int i;
		// 从数据库读取好友列表
		ArrayList<FriendBase> localSqllist = find(localResulta.get(0)
				.getUserid(), 0);
		// Stored friends missing from the given list are deleted, whatever the list sizes.
		if (!localSqllist.isEmpty()) {
			// Example: stored friendIds {3, 5, 8} and given friendIds {5, 8, 9} give [3], so only
			// friend 3 is deleted. Friend 9 is not inserted here.
			ArrayList<FriendBase> result = getdifferentList(localSqllist,
					localResulta);
			LogUtil.e(TAG, "数据库处理完成:\n " + result);
			for (i = 0; i < result.size(); i++) {
				FriendBase localFriendBase = result.get(i);
				// Each call opens the writable database again and runs its own delete statement.
				delete(localFriendBase.getUserid(),
						localFriendBase.getFriendId());
			}
		} else {
			LogUtil.i("deletePassive: " + "不进行数据处理");
		}
	}

	/**
	 * 获取两个结果集的差集（旧结果中不在新结果里的记录）
	 * 
	 * @param localArrayList1
	 *            旧结果
	 * @param localArrayList2
	 *            新结果
	 * @return
	 */
	private static ArrayList<FriendBase> getdifferentList(
			ArrayList<FriendBase> localArrayList1,
			ArrayList<FriendBase> localArrayList2) {
		// Runs in O(n+m): friendIds of the new list go into a map, then the old list is
		// scanned against it.
		Object localObject = new HashMap();
		// Keys are "" + friendId strings, so a null friendId becomes "null" and matches another
		// null friendId.
		ArrayList<FriendBase> localResult = new ArrayList<FriendBase>();

		Iterator localIterator = localArrayList2.iterator();
		while (localIterator.hasNext()) {
			FriendBase localFriendBase2 = (FriendBase) localIterator.next();
			((Map) localObject).put("" + localFriendBase2.getFriendId(),
					Integer.valueOf(0));
		}

		// The result is a new list; neither of the caller's lists is changed.
		localIterator = localArrayList1.iterator();
		while (localIterator.hasNext()) {
			FriendBase localFriendBase1 = (FriendBase) localIterator.next();

			// Every value stored in the map is 0, so get returns null only for a friendId that is
			// absent from the new list.
			Integer localInteger = (Integer) ((Map) localObject)
					.get("" + localFriendBase1.getFriendId());
			if (localInteger == null) {
				localResult.add(localFriendBase1);
			}
		}
		return localResult;

	}

	/**
	 * 通过靶机，更新指定id记录
	 * 
	 * @param paramFriend
	 */
	public void updata(FriendBase paramFriend) {
		LogUtil.i(TAG, "更新:" + "applyType= " + paramFriend.getApplyType()
				+ "更新:" + "friendLogo= " + paramFriend.getFriendLogo() + "更新:"
				+ "friendName= " + paramFriend.getFriendName() + "更新:"
				+ "applyPhone= " + paramFriend.getApplyPhone() + "更新:"
				+ "friendMsgNumber= " + paramFriend.getFriendMsgNumber()
				+ "更新:" + "applymerType= " + paramFriend.getApplymerType());
		// Every listed column is overwritten, with nulls where the object holds them. When no row
		// matches the pair, nothing changes and no row is inserted.
		this.dbhelper
				.getWritableDatabase()
				.execSQL(
						"update friendinfo set applyType=?, friendLogo=?,friendName=?,applyPhone=?,friendMsgNumber=?,applymerType=? where userid=? and friendId= ? ",
						new Object[] { paramFriend.getApplyType(),
								paramFriend.getFriendLogo(), paramFriend.getFriendName(),
								paramFriend.getApplyPhone(), paramFriend.getFriendMsgNumber(),
								paramFriend.getApplymerType(), paramFriend.getUserid(),
								paramFriend.getFriendId() });
		LogUtil.i(TAG, "更新: " + "更新成功");
	}

	/**
	 * 通过靶机，查询所有信息或者邀请信息
	 */
	public ArrayList<FriendBase> find(int userId, int paramMerkbName) {
		SQLiteDatabase localSQLiteDatabase = this.dbhelper
				.getReadableDatabase();
		ArrayList<FriendBase> localResult = new ArrayList<FriendBase>();
		try {
			localSQLiteDatabase.beginTransaction();

			Cursor localCursor;
			// Only the value 2 selects invitation rows, those with applyType 2. Any other value
			// returns all rows for the user, so find(7, 0) and find(7, 5) give the same result.
			if (paramMerkbName == 2) // 邀请信息
				localCursor = localSQLiteDatabase
						.rawQuery(
								"select * from friendinfo where userId = ? and applyType=2",
								new String[] { "" + userId });
			else {
				// 所有信息（0）
				localCursor = localSQLiteDatabase.rawQuery(
						"select * from friendinfo where userId = ? ",
						new String[] { "" + userId });
			}

			// Columns are looked up by name, so their order in the table does not matter here.
			// getInt reads a null integer column as 0.
			while (localCursor.moveToNext()) {
				int friendId = localCursor.getInt(localCursor
						.getColumnIndex("friendId"));
				int friendUserId = localCursor.getInt(localCursor
						.getColumnIndex("userid"));
				String friendLogo = localCursor.getString(localCursor
						.getColumnIndex("friendLogo"));
				String friendName = localCursor.getString(localCursor
						.getColumnIndex("friendName"));
				int applyType = localCursor.getInt(localCursor
						.getColumnIndex("applyType"));
				String applyPhone = localCursor.getString(localCursor
						.getColumnIndex("applyPhone"));
				int friendMsgNumber = localCursor.getInt(localCursor
						.getColumnIndex("friendMsgNumber"));
				String applymerType = localCursor.getString(localCursor
						.getColumnIndex("applymerType"));
				FriendBase friend = new FriendBase(friendUserId, friendId,
						friendLogo, friendName, applyType, applyPhone,
						friendMsgNumber, applymerType);
				localResult.add(friend);
			}
			localCursor.close();
		} catch (Exception localException) {
			// The exception is only printed, so the caller gets the rows gathered before the
			// failure, possibly an empty list.
			localException.printStackTrace();
		} finally {
			localSQLiteDatabase.endTransaction();
			// The database is closed after every call, whether the query succeeded or failed.
			localSQLiteDatabase.close();

		}
		return localResult;
	}

	/**
	 * 通过好友FriendId，查询信息
	 */
	public FriendBase findFriend(Integer userId, Integer friendId) {
		LogUtil.i(TAG, "查询:" + "user= " + userId + "，friend:" + friendId);
		SQLiteDatabase localSQLiteDatabase = this.dbhelper
				.getReadableDatabase();
		FriendBase localFriend = null;
		Cursor localCursor0 = null;
		// When the database is not open, no query runs and the method returns null.
		if (localSQLiteDatabase.isOpen()) {
			try {
				localSQLiteDatabase.beginTransaction();
				localCursor0 = localSQLiteDatabase.rawQuery(
						"select * from friendinfo where userId = ? and friendId=?",
						new String[] { userId.toString(), friendId.toString() });

				// Only the first matching row is read. The cursor is closed in finally.
				if (localCursor0.moveToNext()) {
					int friendId2 = localCursor0.getInt(localCursor0
							.getColumnIndex("friendId"));
					int friendUserId = localCursor0.getInt(localCursor0
							.getColumnIndex("userid"));
					String friendLogo = localCursor0.getString(localCursor0
							.getColumnIndex("friendLogo"));
					String friendName = localCursor0.getString(localCursor0
							.getColumnIndex("friendName"));
					int applyType = localCursor0.getInt(localCursor0
							.getColumnIndex("applyType"));
					String applyPhone = localCursor0.getString(localCursor0
							.getColumnIndex("applyPhone"));
					int friendMsgNumber = localCursor0.getInt(localCursor0
							.getColumnIndex("friendMsgNumber"));
					String applymerType = localCursor0.getString(localCursor0
							.getColumnIndex("applymerType"));

					FriendBase localFriend1 = new FriendBase(friendUserId,
							friendId2, friendLogo, friendName, applyType,
							applyPhone, friendMsgNumber, applymerType);
					localFriend = localFriend1;
					LogUtil.i(TAG, "findFriend: " + "查询成功");
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			} finally {
				if (localCursor0 != null) {
					localCursor0.close();
				}
				// The transaction is marked successful in finally, which runs whether or not the
				// query threw.
				localSQLiteDatabase.setTransactionSuccessful();
				localSQLiteDatabase.endTransaction();
				localSQLiteDatabase.close();
			}
		}

		// The result is null when no row matched, when the query threw, or when the database was
		// not open.
		return localFriend;
	}

	/**
	 * 查询表的数据记录
	 * @param userid
	 * @return
	 */
	public long getCount(Integer userid) {
		SQLiteDatabase localSQLiteDatabase = this.dbhelper.getReadableDatabase();
		long count = 0;
		// The user id is placed directly into the SQL text. A null userid gives "userId = null",
		// which matches no rows, so the count is 0.
		Cursor localCursor = localSQLiteDatabase.rawQuery(
				"select count(*) from friendinfo where userId = "
						+ userid, null);
		localCursor.moveToFirst();
		// count(*) always returns exactly one row, so moveToFirst succeeds even when the user has
		// no friends.
		count = localCursor.getLong(0);
		localCursor.close();
		return count;
	}

}
