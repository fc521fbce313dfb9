/*
 * Turns message records into rows showing title, date and content, reusing row views through a
 * ViewHolder stored in each view's tag. Each field is read from the record map as text, so a
 * missing or null field shows as an empty string rather than failing.
 */
package com.project.purse.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.purse.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of "我的消息" (/queryInfoList ordersInfo): title, date and content of each message.
 */
public class MsgListAdapter extends BaseAdapter {
    private final Activity context;
    private final List<Map<String, Object>> list;
    // msgType of the tab ("N" or "A"); rows of both tabs look the same
    private final String type;

    public MsgListAdapter(Activity context, List<Map<String, Object>> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when there is none to recycle. A recycled one already carries
        // its holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.msg_list_item, parent, false);
            holder = new ViewHolder();
            holder.mText_msg_title = view.findViewById(R.id.mText_msg_title);
            holder.mText_msg_date = view.findViewById(R.id.mText_msg_date);
            holder.mText_msg_content = view.findViewById(R.id.mText_msg_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> map = list.get(position);
        // All three views are set on every call, so a recycled row never keeps text from the
        // record it showed before.
        holder.mText_msg_title.setText(text(map, "title"));
        holder.mText_msg_date.setText(text(map, "date"));
        holder.mText_msg_content.setText(text(map, "content"));
        return view;
    }

    /**
     * Non-string values, such as numbers, are shown through toString.
     */
    private static String text(Map<String, Object> map, String key) {
        return map.get(key) == null ? "" : map.get(key).toString();
    }

    private static class ViewHolder {
        private TextView mText_msg_title, mText_msg_date, mText_msg_content;
    }
}
