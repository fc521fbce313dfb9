/*
 * Binds a list of friend records to grouped rows, each showing a section letter, a name, an avatar
 * and an unread-count badge, and opens a friend's message or detail screen when the row or avatar
 * is tapped. getData prepares a list by filling each record's display name and sorting it by
 * pinyin, and getView then shows a section header only where a row's header differs from the row
 * before it. The list held in mDataList is the one drawn, and MyFilter replaces it with a
 * prefix-filtered copy taken from a snapshot of the list as it stood at the first filtering. The
 * hosting screen must register the row-button callback before that button is tapped.
 */
package com.project.purse.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.YuanJiaoImageView;
import com.project.purse.R;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.sql.FriendBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LetterAdapter extends BaseAdapter {
    /**
     * Guards the copies made of mOriginalValues, since filtering runs off the UI thread.
     */
    private final Object mLock = new Object();
    private final Context mContext;
    /**
     * List currently drawn; the constructor stores the caller's list, and publishResults swaps it
     * for each filter result.
     */
    private ArrayList<FriendBase> mDataList;
    private onClickMyTextView onClickMyTextView;
    private MyFilter myFilter;
    /**
     * Unfiltered list, copied from mDataList the first time a filter runs and used as the source
     * for every later filter.
     */
    private ArrayList<FriendBase> mOriginalValues;


    /**
     * The caller's list is kept as given, not copied or sorted, so section headers come out right
     * only if rows with the same header already sit next to each other.
     */
    public LetterAdapter(Context context, ArrayList<FriendBase> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    public void setOnClickMyTextView(LetterAdapter.onClickMyTextView onClickMyTextView) {
        this.onClickMyTextView = onClickMyTextView;
    }

    /**
     * Returns the list being drawn, which after filtering is the filtered list rather than the one
     * passed in.
     */
    public ArrayList<FriendBase> getDataList() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it changes when filtering reorders or drops rows.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are recycled, so every field set below must be set on each bind, or a reused row
        // keeps the last row's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_letter_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.tvLetter = convertView.findViewById(R.id.tvLetter);
            viewHolder.mImage_friend_button = convertView.findViewById(R.id.mImage_friend_button);
            viewHolder.mText_friend_phone = convertView.findViewById(R.id.mText_friend_phone);
            viewHolder.mText_friend_name = convertView.findViewById(R.id.mText_friend_name);
            viewHolder.mImage_friend_logo = convertView.findViewById(R.id.mImage_friend_logo);
            viewHolder.mLin_list = convertView.findViewById(R.id.mLin_list);
            viewHolder.mLin_red = convertView.findViewById(R.id.mLin_red);
            viewHolder.mView = convertView.findViewById(R.id.mView);
            viewHolder.mText_number = convertView.findViewById(R.id.mText_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FriendBase contact = mDataList.get(position);
        // Used both for the name shown in "~" and "#" rows and for the name sent to the next
        // screen on a tap.
        final String friendName = showname(contact.getFriendName());
        //首字母
        if ("~".equals(contact.getNameHeader())) {
            viewHolder.tvLetter.setText("~".equals(contact.getNameHeader()) ? "好友申请" : contact.getNameHeader());
            viewHolder.mText_friend_name.setText(friendName);
            viewHolder.mText_friend_phone.setVisibility(View.VISIBLE);
            viewHolder.mImage_friend_button.setVisibility(View.VISIBLE);
            viewHolder.mText_friend_phone.setText(contact.getApplyPhone());
        } else if ("#".equals(contact.getNameHeader())) {
            viewHolder.tvLetter.setText("#".equals(contact.getNameHeader()) ? "新消息" : contact.getNameHeader());
            viewHolder.mText_friend_name.setText(friendName);
            viewHolder.mText_friend_phone.setVisibility(View.GONE);
            viewHolder.mImage_friend_button.setVisibility(View.GONE);
        } else {
            viewHolder.tvLetter.setText(contact.getNameHeader());
            viewHolder.mText_friend_name.setText(contact.getNameChinese());
            viewHolder.mText_friend_phone.setVisibility(View.GONE);
            viewHolder.mImage_friend_button.setVisibility(View.GONE);
        }

        // The badge appears only for a count above zero; otherwise it is hidden and its text
        // cleared so a recycled row does not show an old count.
        int number = contact.getFriendMsgNumber();
        if (number > 0) {
            viewHolder.mLin_red.setVisibility(View.VISIBLE);
            viewHolder.mText_number.setText(number + "");
        } else {
            viewHolder.mLin_red.setVisibility(View.GONE);
            viewHolder.mText_number.setText("");
        }

        String logo = contact.getFriendLogo();
        // A null or empty logo name falls back to the default drawable, which also clears an image
        // left over from a recycled row.
        if (logo != null && logo.length() > 0) {
            Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + logo, viewHolder.mImage_friend_logo);
        } else {
            viewHolder.mImage_friend_logo.setImageResource(R.drawable.db_home_footbar);
        }

        // The first row always shows its header; any later row shows it only when its header
        // differs from the one above, so the letter marks the start of each group.
        if (position == 0) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
        } else {
            if (mDataList.get(position).getNameHeader().equals(mDataList.get(position - 1).getNameHeader())) {
                viewHolder.tvLetter.setVisibility(View.GONE);
            } else {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
            }
        }
        // The listener is rebuilt on every bind and reads mDataList at tap time, so the position
        // refers to whatever list is current when the tap happens.
        viewHolder.mLin_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                int applyType = mDataList.get(position).getApplyType();
                // An applyType of 2 or more opens the message screen with the raw id and the type
                // as text; for example, type 1 opens the detail screen with the id as text and the
                // phone number.
                if (applyType >= 2) {
                    intent = new Intent(mContext, FrinendMsgActivity.class);
                    intent.putExtra("friendId", mDataList.get(position).getFriendId());
                    intent.putExtra("friendName", friendName);
                    intent.putExtra("applymerType", mDataList.get(position).getApplymerType());
                    intent.putExtra("applyType", "" + mDataList.get(position).getApplyType());
                } else {
                    intent = new Intent(mContext, FrinendContentModifyActivity.class);
                    intent.putExtra("friendId", "" + mDataList.get(position).getFriendId());
                    intent.putExtra("friendName", friendName);
                    intent.putExtra("friendPhone", mDataList.get(position).getApplyPhone());
                }
                mContext.startActivity(intent);
            }
        });

        viewHolder.mImage_friend_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws if setOnClickMyTextView has not been called before the button is tapped.
                onClickMyTextView.myTextViewClick(position);
            }
        });

        // The avatar always opens the detail screen, whatever the applyType.
        viewHolder.mImage_friend_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FrinendContentModifyActivity.class);
                intent.putExtra("friendId", "" + mDataList.get(position).getFriendId());
                intent.putExtra("friendName", friendName);
                intent.putExtra("friendPhone", mDataList.get(position).getApplyPhone());
                mContext.startActivity(intent);
            }
        });


        return convertView;
    }

    /**
     * The name must be non-null. When it begins with "2", every "2" in it is removed, not only the
     * first; for example, "2ab2" becomes "ab".
     */
    public String showname(String s) {
        String name = s;
        if (name.startsWith("2")) {
            name = name.replace("2", "");
        }
        return name;
    }

    public Filter getFilter() {
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    /**
     * Changes the records in place and sorts the same list object it returns. For each record the
     * display name is the friend name, with "1" put in front when applyType is 1.
     */
    public static ArrayList<FriendBase> getData(ArrayList<FriendBase> ListData) {
        //遍历联系人数据
        for (FriendBase contact : ListData) {
            String name = contact.getFriendName();
            // applyType is unboxed by the comparison below, so it must not be null.
            Integer applyType = contact.getApplyType();
            contact.getFriendMsgNumber();
            if (applyType == 1) {
                name = "1" + name;
            }
            //将名称添加到联系人中
            contact.setNameChinese(name);
        }
        //遍历之后，对现有的数据进行排序
        Collections.sort(ListData, new Comparator<FriendBase>() {
            @Override
            public int compare(FriendBase o1, FriendBase o2) {
                return o1.getNamePinyin().compareTo(o2.getNamePinyin());
            }
        });

        return ListData;
    }

    static class ViewHolder {
        private TextView tvLetter;
        private ImageView mImage_friend_button;
        private TextView mText_friend_phone;
        private TextView mText_friend_name;
        private YuanJiaoImageView mImage_friend_logo;
        private LinearLayout mLin_list;
        private RelativeLayout mLin_red;
        private View mView;
        private TextView mText_number;
    }

    /**
     * Callback that receives the position of the row whose action button was tapped.
     */
    public interface onClickMyTextView {
        void myTextViewClick(int position);
    }

    class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The snapshot is taken only once, so later filters start from the list as it stood at
            // the first filtering, not from the current mDataList.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<FriendBase>(mDataList);
                }
            }
            // A null or empty query restores a fresh copy of the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<FriendBase> list = new ArrayList<FriendBase>(
                            mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // The query is lowercased before the test below.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<FriendBase> values = mOriginalValues;
                int count = values.size();

                ArrayList<FriendBase> newValues = new ArrayList<FriendBase>(count);

                for (int i = 0; i < count; i++) {
                    FriendBase value = values.get(i);
                    // A record passes if its friend name or its id written as text begins with the
                    // query; for example, the query "12" matches id 1234.
                    if (value.getFriendName().startsWith(prefixString) || ("" + value.getFriendId()).startsWith(prefixString)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // An empty result invalidates the list view, while any other result tells it to redraw
            // with the new list.
            mDataList = (ArrayList<FriendBase>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
