/*
 * Forwards each friend-table operation to a DbServer that is built anew from the stored Activity
 * on every call. getCount also catches and logs errors and converts the result to Integer, and
 * getFind logs the rows it returns.
 */
package com.project.purse.util.sql;

import android.app.Activity;

import com.project.purse.https.LogUtil;

import java.util.ArrayList;

public class DbServerTest {
	private static final String TAG = "DbServerTest";
	/**
	 * The Activity serves only as the Context from which each DbServer is built.
	 */
	Activity mactyvity;

	public DbServerTest(Activity activity) {
		this.mactyvity = activity;
	}

	/**
	 * 增加一条记录
	 * 
	 * @param paramFriend
	 */
	public void add(FriendBase paramFriend) {
		DbServer dbserver = new DbServer(mactyvity);
		dbserver.add(paramFriend);
	}

	/**
	 * 被动删除好友功能
	 * 
	 * @param localResulta
	 */
	public void deletePassivelist(ArrayList<FriendBase> localResulta) {
		DbServer dbserver = new DbServer(mactyvity);
		dbserver.deletePassive(localResulta);
	}

	/**
	 * 通过靶机，删除一条记录（删除手机通讯录中的一个好友）
	 * 
	 * @param userId
	 * @param friendId
	 */
	public void deleteFriend(Integer userId, Integer friendId) {
		DbServer dbserver = new DbServer(mactyvity);
		dbserver.delete(userId, friendId);
	}
	
	/**
	 * 通过靶机，删除该用户的所有记录（删除手机通讯录中的所有好友）
	 * 
	 * @param userId
	 */
	public void deleteFriendAll(Integer userId) {
		DbServer dbserver = new DbServer(mactyvity);
		dbserver.delete(userId);		
	}

	
	/**
	 * 查询表的数据记录
	 * @param userid
	 * @return
	 */
	public Integer getCount(Integer userid) {
		DbServer dbserver = new DbServer(mactyvity);
		int count = 0;
		try {
			// The long count is narrowed to int. If the query throws, the error is logged and 0 is
			// returned.
			count = (int) dbserver.getCount(userid);
		} catch (Exception e) {
			LogUtil.e("getCount: e= " + e);
		}
		// The logged value comes from a second, separate count query, not from the count variable.
		LogUtil.i(TAG, "getCount: " + "getCount()：" + dbserver.getCount(userid));
		return count;
	}
	
	
	/**
	 * 通过靶机，查询所有信息或者邀请信息
	 * 
	 */
	public ArrayList<FriendBase> getFind(Integer userId, Integer paramMerkbName) {
		DbServer dbserver = new DbServer(mactyvity);

		// paramMerkbName is unboxed here, so a null value throws NullPointerException. A value of
		// 2 returns invitation rows only, and any other value returns all rows for the user.
		ArrayList<FriendBase> result = dbserver.find(userId, paramMerkbName);
		LogUtil.i(TAG, "数据库数据:\n " + result.toString());
		return result;
	}

}
