/*
 * Gives an Activity-bound front to msg_DbServer, building a new msg_DbServer for each call and
 * passing the arguments straight through.
 */
package com.project.purse.util.sql;

import android.app.Activity;

import com.project.purse.https.LogUtil;

import java.util.ArrayList;

public class msg_DbServerTest {
    private static final String TAG = "msg_DbServerTest";

    Activity mactyvity;
    public msg_DbServerTest(Activity activity){
        this.mactyvity=activity;
    }

    public void add(MsgFriendBase friendMsgBase){
        msg_DbServer msg_dbServer=new msg_DbServer(mactyvity);
        msg_dbServer.add(friendMsgBase);
    }

    public void deleteFriend(String userId,String friendId){
        msg_DbServer msg_dbServer=new msg_DbServer(mactyvity);
        msg_dbServer.delete(userId,friendId);
    }

    public Integer getCount(String userId,String friendId){
        msg_DbServer msg_dbServer=new msg_DbServer(mactyvity);
        int i=0;
        try {
            // The long count is narrowed to int, and any exception is logged and reported as 0, so
            // an empty table and a failed count look the same.
            i=(int)msg_dbServer.getCount(userId,friendId);
        }catch (Exception e){
            LogUtil.e("getCount: e= "+e);
        }
        return i;

    }

    public ArrayList<MsgFriendBase> getFind(String userId,String friendId){
        msg_DbServer msg_dbServer=new msg_DbServer(mactyvity);
        return msg_dbServer.find(userId,friendId);
    }


}
