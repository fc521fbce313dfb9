/*
 * Shows a sorted list of friend records for picking, grouped under section headers, with no tap
 * handling of its own. Unlike an adapter that takes a list as given, the constructor runs getData
 * at once, which fills each record's display name, sorts the caller's list in place and keeps it
 * as the drawn list. getView marks "~" rows as friend requests and starts a new header wherever a
 * row's header differs from the row above it. MyFilter keeps a snapshot from the first filtering
 * and replaces the drawn list with case-insensitive prefix matches on name or id.
 */
package com.project.purse.activity.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.purse.R;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.sql.FriendBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LetterSelectAdapter extends BaseAdapter {
    /**
     * Guards the copies made of mOriginalValues, since filtering runs off the UI thread.
     */
    private final Object mLock = new Object();
    private final Context mContext;
    private ArrayList<FriendBase> mDataList;
    private MyFilter myFilter;
    /**
     * Unfiltered list, copied from mDataList the first time a filter runs and used as the source
     * for every later filter.
     */
    private ArrayList<FriendBase> mOriginalValues;


    public LetterSelectAdapter(Context context, ArrayList<FriendBase> list) {
        this.mContext = context;
        // getData sorts the caller's list itself and returns it, so the caller sees the new order
        // and the changed display names too.
        this.mDataList = getData(list);
    }

    /**
     * Returns the list being drawn, which after filtering is the filtered list.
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
        // The id is the position, so it changes after filtering.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows keep earlier values, so every view state used here is set again on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_letter_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.tvLetter = convertView.findViewById(R.id.tvLetter);
            viewHolder.mImage_friend_button = convertView.findViewById(R.id.mImage_friend_button);
            viewHolder.mText_friend_phone = convertView.findViewById(R.id.mText_friend_phone);
            viewHolder.mText_friend_name = convertView.findViewById(R.id.mText_friend_name);
            viewHolder.mImage_friend_logo = convertView.findViewById(R.id.mImage_friend_logo);
            viewHolder.mView = convertView.findViewById(R.id.mView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FriendBase contact = mDataList.get(i);
        //首字母
        if ("~".equals(contact.getNameHeader())) {
            viewHolder.tvLetter.setText("~".equals(contact.getNameHeader()) ? "好友申请" : contact.getNameHeader());
            viewHolder.mText_friend_name.setText(contact.getFriendName());
            viewHolder.mText_friend_phone.setVisibility(View.VISIBLE);
            viewHolder.mImage_friend_button.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvLetter.setText(contact.getNameHeader());
            viewHolder.mText_friend_name.setText(contact.getNameChinese());
            viewHolder.mText_friend_phone.setVisibility(View.GONE);
            viewHolder.mImage_friend_button.setVisibility(View.GONE);
        }

        String logo = mDataList.get(i).getFriendLogo();
        // A null or empty logo name shows the default drawable, replacing any image left on a
        // recycled row.
        if (logo != null && logo.length() > 0) {
            Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + logo, viewHolder.mImage_friend_logo);
        } else {
            viewHolder.mImage_friend_logo.setImageResource(R.drawable.db_home_footbar);
        }

        // The header letter is shown on the first row and wherever the header changes from the row
        // above, so it appears once per group of equal headers.
        if (i == 0) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
        } else {
            if (mDataList.get(i).getNameHeader().equals(mDataList.get(i - 1).getNameHeader())) {
                viewHolder.tvLetter.setVisibility(View.GONE);
            } else {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public Filter getFilter() {
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    /**
     * Prefixes "1" to the display name of records whose applyType is 1 and logs each name before
     * and after. applyType must be non-null because the comparison unboxes it. The list is then
     * sorted in place by getNamePinyin and the same object is returned.
     */
    private ArrayList<FriendBase> getData(ArrayList<FriendBase> ListData) {
        //遍历联系人数据
        for (FriendBase contact : ListData) {
            String name = contact.getFriendName();
            Integer applyType = contact.getApplyType();
            LogUtil.i("getData:name " + name);
            LogUtil.i("getData:applyType " + applyType);
            if (applyType == 1) {
                name = "1" + name;
            }
            LogUtil.i("getData:name2 " + name);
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
        private ImageView mImage_friend_logo;
        private View mView;
    }

    class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The snapshot is taken once, so every later filter, including an empty one, works
            // from the list as it was at the first filtering.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(mDataList);
                }
            }
            // A null or empty query gives back a fresh copy of the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<FriendBase> list = new ArrayList<FriendBase>(
                            mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is a case-insensitive prefix test on the friend name or on the friend id
                // turned into text. The query and the name are both lowercased.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<FriendBase> values = mOriginalValues;
                int count = values.size();

                ArrayList<FriendBase> newValues = new ArrayList<FriendBase>(count);

                for (int i = 0; i < count; i++) {
                    FriendBase value = values.get(i);
                    LogUtil.i("performFiltering: coder", "PinyinUtils.getAlpha(value.getUsername())" + value.getFriendId());
                    // For example, the query "ZH" becomes "zh" and matches the name "Zhang", while
                    // "88" matches id 8812.
                    if (value.getFriendName().toLowerCase().startsWith(prefixString) || ("" + value.getFriendId()).startsWith(prefixString)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The drawn list is replaced even when empty; a zero count invalidates the view
            // instead of redrawing it.
            mDataList = (ArrayList<FriendBase>) results.values;
            if (results.count > 0) {
                LetterSelectAdapter.this.notifyDataSetChanged();
            } else {
                LetterSelectAdapter.this.notifyDataSetInvalidated();
            }
        }
    }

}
