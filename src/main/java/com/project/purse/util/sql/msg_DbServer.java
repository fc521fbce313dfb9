/*
 * Stores and reads chat and order messages in a SQLite table named friendmsg, through a DBHelper
 * owned by each instance. add is the entry point for saving. It looks the message up with findmsg
 * by user, friend and chitchatId, then inserts a new row, does nothing, or hands over to updata
 * when the order status or finish time has changed. delete, find and getCount each work on all
 * rows of one user and friend pair, and every statement binds its values as ? parameters.
 */
package com.project.purse.util.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.project.purse.https.LogUtil;

import java.util.ArrayList;

public class msg_DbServer {
    private static final String TAG = "msg_DbServer";
    /**
     * Created once per instance; each method asks it for a database handle when it runs.
     */
    private final DBHelper dbhelper;

    public msg_DbServer(Context context) {
        this.dbhelper = new DBHelper(context, null,1);
    }

    /**
     * @param friendMsgBase
     * @Title: add
     * @Description: 添加聊天数据前的洗牌，看是object可以用，还是要更新
     */
    public void add(MsgFriendBase friendMsgBase) {
        // friendMsgBase must be non-null, since this log line already calls its methods.
        LogUtil.i(TAG, "增加方法:toString= "+friendMsgBase.toString()+"\nuserid= "+friendMsgBase.getUserid()+"，friendId= "+friendMsgBase.getFriendId());

       //先看一下这个交易存在不存在？
        MsgFriendBase friendMsgBaseExist = findmsg(friendMsgBase.getUserid(), friendMsgBase.getFriendId(), friendMsgBase.getChitchatId());
        // For example, saving chitchatId "A" the first time inserts a row; saving the same message
        // again finds that row and moves on to the comparison below.
        if (friendMsgBaseExist ==null||!friendMsgBaseExist.getChitchatId().equals(friendMsgBase.getChitchatId())){
            SQLiteDatabase database = this.dbhelper.getWritableDatabase();
            // The column list and the sixteen values are in the same order, so adding a column
            // means changing both.
            database.execSQL("insert into friendmsg(userid,friendId,chitchatId,chitchatTrand,merkbLogo,merkbName, merkbId, chitchatTrandType, goodQuantity, orderAmt, orderStatus, createDateTime, finishDateTime, msgDateTime, goodName, goodPhoto) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{friendMsgBase.getUserid(),friendMsgBase.getFriendId(),friendMsgBase.getChitchatId(),friendMsgBase.getChitchatTrand(),
                            friendMsgBase.getMerkbLogo(),friendMsgBase.getMerkbName(),friendMsgBase.getMerkbId(),friendMsgBase.getChitchatTrandType(),friendMsgBase.getGoodQuantity(), friendMsgBase.getOrderAmt(), friendMsgBase.getOrderStatus()
                            , friendMsgBase.getCreateDateTime(),friendMsgBase.getFinishDateTime(),friendMsgBase.getMsgDateTime(), friendMsgBase.getGoodName(), friendMsgBase.getGoodPhoto()
                    });
            LogUtil.i(TAG, "add: 插入成功");
        }else if (friendMsgBaseExist.getOrderStatus().equals(friendMsgBase.getOrderStatus())&&
                friendMsgBaseExist.getFinishDateTime().equals(friendMsgBase.getFinishDateTime())){
            LogUtil.i(TAG, "add: 数据无变动，不进行更新操作！");
        }else {
            // At least one of status and finish time differs here, and updata writes just those
            // two columns, so other changed fields are dropped.
            updata(friendMsgBase);
        }
    }

    /**
     * @param friendMsgBase
     * @Title: updata
     * @Description: 和先前交易一样，只是要更新状况
     */
    public void updata(MsgFriendBase friendMsgBase){
        LogUtil.i(TAG, "更新:OrderStatus= "+ friendMsgBase.getOrderStatus()+
                ":FinishDateTime= "+friendMsgBase.getFinishDateTime()+":ChitchatId= "+
                friendMsgBase.getChitchatId());
        SQLiteDatabase database = this.dbhelper.getWritableDatabase();
        // The values follow the placeholders: the two new values, then userid, friendId and
        // chitchatId to pick the row. If no row matches, nothing changes and success is still
        // logged.
        database.execSQL("update friendmsg set orderStatus=?, finishDateTime=?" +
                        "where userid=? and friendId= ? and chitchatId=?",
                new Object[]{friendMsgBase.getOrderStatus(),friendMsgBase.getFinishDateTime(),friendMsgBase.getUserid(),  friendMsgBase.getFriendId(),friendMsgBase.getChitchatId()});
        LogUtil.i(TAG, "更新: 更新成功");
    }

    /**
     * @param userId,friendId
     * @Title: delete
     * @Description: 删除整个好友的聊天记录
     */
    public void delete(String userId,String friendId) {
        LogUtil.i(TAG, "删除:userid= "+userId);
        LogUtil.i(TAG, "删除:friendId= "+friendId);
        SQLiteDatabase database = this.dbhelper.getWritableDatabase();
        // Removes every row of the pair whatever its chitchatId; a pair with no rows is a no-op.
        database.execSQL("delete from friendmsg where userid = ? and friendId= ? ", new Object[]{userId, friendId});
        LogUtil.i(TAG, "删除:刪除好友消息"+friendId+"成功");
    }

    /**
     * @param userId,friendId
     * @Title: find
     * @Description: 查询所有与他人间的记录
     */
    public ArrayList<MsgFriendBase> find(String userId,String friendId) {
        // The transaction is ended without being marked successful, which only rolls back, and
        // this method writes nothing, so the results are unaffected. The database is closed in
        // finally on every call.
        SQLiteDatabase database = this.dbhelper.getReadableDatabase();
        ArrayList<MsgFriendBase> list = new ArrayList<>();
        try {
            database.beginTransaction();
            // There is no ORDER BY, so rows come back in whatever order SQLite returns.
            Cursor cursor = database.rawQuery("select * from friendmsg where userid = ? and friendId= ?", new String[]{userId, friendId});
            while (cursor.moveToNext()){
                // getColumnIndex returns -1 for a column the table lacks, and getString(-1) then
                // throws; the catch prints it and the rows read so far are still returned.
                int userIdIndex = cursor.getColumnIndex("userid");
                int friendIdIndex = cursor.getColumnIndex("friendId");
                int chitchatIdIndex = cursor.getColumnIndex("chitchatId");
                int chitchatTrandIndex = cursor.getColumnIndex("chitchatTrand");
                int merkbLogoIndex = cursor.getColumnIndex("merkbLogo");
                int merkbNameIndex = cursor.getColumnIndex("merkbName");
                int merkbIdIndex = cursor.getColumnIndex("merkbId");
                int chitchatTrandTypeIndex = cursor.getColumnIndex("chitchatTrandType");
                int goodQuantityIndex = cursor.getColumnIndex("goodQuantity");
                int orderAmtIndex = cursor.getColumnIndex("orderAmt");
                int orderStatusIndex = cursor.getColumnIndex("orderStatus");
                int createDateTimeIndex = cursor.getColumnIndex("createDateTime");
                int finishDateTimeIndex = cursor.getColumnIndex("finishDateTime");
                int msgDateTimeIndex = cursor.getColumnIndex("msgDateTime");
                int goodPhotoIndex = cursor.getColumnIndex("goodPhoto");
                int goodNameIndex = cursor.getColumnIndex("goodName");

                String rowUserId = cursor.getString(userIdIndex);
                String rowFriendId = cursor.getString(friendIdIndex);
                String rowChitchatId = cursor.getString(chitchatIdIndex);
                String rowChitchatTrand = cursor.getString(chitchatTrandIndex);
                String rowMerkbLogo = cursor.getString(merkbLogoIndex);
                String rowMerkbName = cursor.getString(merkbNameIndex);
                String rowMerkbId = cursor.getString(merkbIdIndex);
                String rowChitchatTrandType = cursor.getString(chitchatTrandTypeIndex);
                String rowGoodQuantity = cursor.getString(goodQuantityIndex);
                String rowOrderAmt = cursor.getString(orderAmtIndex);
                String rowOrderStatus = cursor.getString(orderStatusIndex);
                String rowCreateDateTime = cursor.getString(createDateTimeIndex);
                String rowFinishDateTime = cursor.getString(finishDateTimeIndex);
                String rowMsgDateTime = cursor.getString(msgDateTimeIndex);
                String rowGoodPhoto = cursor.getString(goodPhotoIndex);
                String rowGoodName = cursor.getString(goodNameIndex);
                // Argument order follows the MsgFriendBase constructor, goodName before goodPhoto,
                // even though their indexes were read the other way round.
                list.add(new MsgFriendBase(rowUserId,rowFriendId,rowChitchatId,rowChitchatTrand,rowMerkbLogo,rowMerkbName,rowMerkbId,rowChitchatTrandType,rowGoodQuantity,rowOrderAmt,rowOrderStatus,rowCreateDateTime,rowFinishDateTime,rowMsgDateTime,rowGoodName,rowGoodPhoto));
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            database.endTransaction();
            database.close();
        }
        return list;
    }

    /**
     * @param userId,friendId,chitchatId
     * @Title: findmsg
     * @Description: 查询有某笔交易的记录人
     */
    public MsgFriendBase findmsg(String userId,String friendId,String chitchatId) {
        LogUtil.i(TAG, "查询:user= "+userId+"，friend:"+friendId);
        // When the handle is not open, the query is skipped and the method returns null at the
        // end.
        SQLiteDatabase database = this.dbhelper.getReadableDatabase();
        Cursor cursor = null;
        if (database.isOpen())
            try {
                database.beginTransaction();
                // SQLite column names ignore case, so userId here names the same column as userid
                // elsewhere.
                cursor = database.rawQuery("select * from friendmsg where userId = ? and friendId=?and chitchatId=?", new String[]{userId, friendId, chitchatId});
                // Only the first matching row is read; further rows with the same three keys are
                // ignored.
                if (cursor.moveToNext()) {

                    int userIdIndex = cursor.getColumnIndex("userid");
                    int friendIdIndex = cursor.getColumnIndex("friendId");
                    int chitchatIdIndex = cursor.getColumnIndex("chitchatId");
                    int chitchatTrandIndex = cursor.getColumnIndex("chitchatTrand");
                    int merkbLogoIndex = cursor.getColumnIndex("merkbLogo");
                    int merkbNameIndex = cursor.getColumnIndex("merkbName");
                    int merkbIdIndex = cursor.getColumnIndex("merkbId");
                    int chitchatTrandTypeIndex = cursor.getColumnIndex("chitchatTrandType");
                    int goodQuantityIndex = cursor.getColumnIndex("goodQuantity");
                    int orderAmtIndex = cursor.getColumnIndex("orderAmt");
                    int orderStatusIndex = cursor.getColumnIndex("orderStatus");
                    int createDateTimeIndex = cursor.getColumnIndex("createDateTime");
                    int finishDateTimeIndex = cursor.getColumnIndex("finishDateTime");
                    int msgDateTimeIndex = cursor.getColumnIndex("msgDateTime");
                    int goodPhotoIndex = cursor.getColumnIndex("goodPhoto");
                    int goodNameIndex = cursor.getColumnIndex("goodName");

                    String rowUserId = cursor.getString(userIdIndex);
                    String rowFriendId = cursor.getString(friendIdIndex);
                    String rowChitchatId = cursor.getString(chitchatIdIndex);
                    String rowChitchatTrand = cursor.getString(chitchatTrandIndex);
                    String rowMerkbLogo = cursor.getString(merkbLogoIndex);
                    String rowMerkbName = cursor.getString(merkbNameIndex);
                    String rowMerkbId = cursor.getString(merkbIdIndex);
                    String rowChitchatTrandType = cursor.getString(chitchatTrandTypeIndex);
                    String rowGoodQuantity = cursor.getString(goodQuantityIndex);
                    String rowOrderAmt = cursor.getString(orderAmtIndex);
                    String rowOrderStatus = cursor.getString(orderStatusIndex);
                    String rowCreateDateTime = cursor.getString(createDateTimeIndex);
                    String rowFinishDateTime = cursor.getString(finishDateTimeIndex);
                    String rowMsgDateTime = cursor.getString(msgDateTimeIndex);
                    String rowGoodPhoto = cursor.getString(goodPhotoIndex);
                    String rowGoodName = cursor.getString(goodNameIndex);

                    MsgFriendBase msgFriendBase = new MsgFriendBase(rowUserId,rowFriendId,rowChitchatId,rowChitchatTrand,rowMerkbLogo,rowMerkbName,rowMerkbId,rowChitchatTrandType,rowGoodQuantity,rowOrderAmt,rowOrderStatus,rowCreateDateTime,rowFinishDateTime,rowMsgDateTime,rowGoodName,rowGoodPhoto);

                    LogUtil.i(TAG, "findFriend: 查询成功");
                    // The finally block still closes the cursor, commits and ends the transaction
                    // and closes the database before the caller gets this object.
                    return msgFriendBase;
                } else {
                    return null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                // Any error during the read is printed and reported as not found, which add treats
                // as a new message.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
        return null;

    }

    /**
     * @Title: getCount
     * @Description: 返回和好友聊天的记录笔数
     */
    public long getCount(String userId,String friendId) {
        SQLiteDatabase sqLiteDatabase=dbhelper.getReadableDatabase();
        // count(*) always yields exactly one row, so moveToFirst succeeds and a pair with no
        // messages gives 0; query errors are not caught here.
        Cursor cursor= sqLiteDatabase.rawQuery("select count(*) from friendmsg where userid = ? and friendId= ?", new String []{userId, friendId});
        cursor.moveToFirst();

        long counts= cursor.getLong(0);
        cursor.close();
        return counts;
    }
}
