/*
 * Adapts a list of news rows, held as maps, for a list view. Each row shows a title, a date and a
 * type icon, and tapping it opens XYKtActivity with the row's content and title. The adapter keeps
 * the caller's list reference, so the owning screen can append to it and call
 * notifyDataSetChanged. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.project.purse.activity.home.mess;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.https.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {
    /**
     * Starts empty but is replaced by the constructor's list. The constructor calls
     * objects.toString(), so a null list fails there.
     */
    private List<Map<String, Object>> Newsmapdatas = new ArrayList<>();
    private final Context mContext;

    public NewsAdapter(Context mContext, List<Map<String, Object>> objects) {
        this.mContext = mContext;
        this.Newsmapdatas = objects;
        LogUtil.i("NewsAdapter: "+objects.toString());
    }

    @Override
    public int getCount() {
        return Newsmapdatas.size();
    }

    @Override
    public Object getItem(int position) {
        LogUtil.i("getItem: "+String.valueOf(Newsmapdatas.get(position)));
        return Newsmapdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        LogUtil.i("getItemId: "+position);
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The four child views are looked up only for a newly inflated row. A recycled convertView
        // reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fz_news_item, null);
            holder.mLin_news_ck = convertView.findViewById(R.id.mLin_news_ck);
            holder.mText_news_data = convertView.findViewById(R.id.mText_news_data);
            holder.mText_news_title = convertView.findViewById(R.id.mText_news_title);
            holder.mImage_new_type = convertView.findViewById(R.id.mImage_new_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /**
         * 信息实体
         */
        //标题
        String title  ="无";
        if(Newsmapdatas.get(position).containsKey("title")){
            title = Newsmapdatas.get(position).get("title").toString();
        }
        String type  ="0";
        if(Newsmapdatas.get(position).containsKey("type")){
            type = Newsmapdatas.get(position).get("type").toString();
        }
        String date  ="";
        if(Newsmapdatas.get(position).containsKey("date")){
            date = Newsmapdatas.get(position).get("date").toString();
        }
        String content  ="";
        if(Newsmapdatas.get(position).containsKey("content")){
            content = Newsmapdatas.get(position).get("content").toString();
        }

        // Types "0", "1" and "2" pick an icon. Any other type sets none, so a recycled row keeps
        // the icon it showed before.
        switch (type) {
            case "0":
                holder.mImage_new_type.setImageResource(R.drawable.img_newtype_0);
                break;
            case "1":
                holder.mImage_new_type.setImageResource(R.drawable.img_newtype_1);
                break;
            case "2":
                holder.mImage_new_type.setImageResource(R.drawable.img_newtype_2);
                break;
            default:
                break;
        }
        holder.mText_news_title.setText(title);
        holder.mText_news_data.setText(date);
        // Final copies let the anonymous listener capture this row's values. Because the listener
        // is set again on every bind, a recycled row opens its current item.
        final String clickContent = content;
        final String clickTitle = title;
        holder.mLin_news_ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title travels under the extra key "text" and the body under "content".
                mContext.startActivity(new Intent(mContext, XYKtActivity.class).putExtra("content", clickContent).putExtra("text", clickTitle));
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        /**
         * 信息 item
         */
        private TextView mText_news_title,mText_news_data;
        private ImageView mImage_new_type ;
        private LinearLayout mLin_news_ck;
    }
}
