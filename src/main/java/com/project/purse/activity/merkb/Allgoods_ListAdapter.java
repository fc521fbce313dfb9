/*
 * Turns each goods map into a row of the item_goods layout, showing the name, logo, a type badge,
 * the description and the amount, and showing or hiding the edit area by the upgood flag. It reads
 * straight from the list it was given, so the caller's changes to that list show after
 * notifyDataSetChanged, while onDateChange swaps in another list.
 */
package com.project.purse.activity.merkb;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.YuanJiaoImageView;
import com.project.purse.R;
import com.project.purse.util.Utils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Allgoods_ListAdapter extends BaseAdapter {
    private Activity context;
    private List<Map<String, Object>> apk_list;
    private LayoutInflater inflater;
    /**
     * "0" hides the edit area on every row; any other value shows it.
     */
    private String upgood = "";

    public Allgoods_ListAdapter(Activity context, List<Map<String, Object>> apk_list, String upgood) {
        this.apk_list = apk_list;
        this.context = context;
        this.upgood = upgood;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference and redraws, so the caller's old list no longer feeds the rows.
     */
    public void onDateChange(List<Map<String, Object>> data) {
        this.apk_list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apk_list.size();
    }

    @Override
    public Object getItem(int position) {
        return apk_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, not a goods id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> map = apk_list.get(position);
        ViewHolder holder = null;
        // Views are inflated and looked up only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_goods, null);
            holder.mImage_goodsLogo = (YuanJiaoImageView) convertView.findViewById(R.id.mImage_goodsLogo);
            holder.mImage_goodsLogo2 = (YuanJiaoImageView) convertView.findViewById(R.id.mImage_goodsLogo2);
            holder.mText_goodsName = (TextView) convertView.findViewById(R.id.mText_goodsName);
            holder.mText_goodDescribe = (TextView) convertView.findViewById(R.id.mText_goodDescribe);
            holder.mText_goodAmt = (TextView) convertView.findViewById(R.id.mText_goodAmt);
            holder.mLin_editgoods = convertView.findViewById(R.id.mLin_editgoods);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (upgood.equals("0")) {
            holder.mLin_editgoods.setVisibility(View.GONE);
        } else {
            holder.mLin_editgoods.setVisibility(View.VISIBLE);
        }

        // The name is set only when the map has goodId, and then goodName is read and must be
        // present.
        if (map.containsKey("goodId")) {
            String goodName = map.get("goodName").toString();
            holder.mText_goodsName.setText(goodName);
        }

        // Without goodlogo, the default avatar image is shown instead.
        if (map.containsKey("goodlogo")) {
            //加载商品logo图片
            Utils.ImageLoadView(map.get("goodlogo").toString(), holder.mImage_goodsLogo);
        } else {
            holder.mImage_goodsLogo.setImageResource(R.drawable.img_default_avatar);
        }
        // A missing goodType reads as "1", which draws no badge.
        String goodType = map.containsKey("goodType") ? Objects.requireNonNull(map.get("goodType")).toString() : "1";

        if (map.containsKey("goodType")) {
            // Types "0" and "3" each get their own badge. Type "3" is the one AllgoodsActivity
            // answers with an under-review toast when upgoog is "1".
            if (goodType.equals("0")) {
                holder.mImage_goodsLogo2.setImageResource(R.drawable.img_good_meng);
                holder.mImage_goodsLogo2.setVisibility(View.VISIBLE);
            } else if (goodType.equals("3")) {
                holder.mImage_goodsLogo2.setImageResource(R.drawable.img_good_meng3);
                holder.mImage_goodsLogo2.setVisibility(View.VISIBLE);
            } else {
                holder.mImage_goodsLogo2.setVisibility(View.GONE);
            }
        } else {
            holder.mImage_goodsLogo2.setVisibility(View.GONE);
        }

        if (map.containsKey("goodDescribe")) {
            String goodMsg = map.get("goodDescribe").toString();
            if (goodMsg.length() > 0) {
                holder.mText_goodDescribe.setText(goodMsg);
                holder.mText_goodDescribe.setVisibility(View.VISIBLE);
            } else {
                //商品简述为空时不显示
                holder.mText_goodDescribe.setVisibility(View.GONE);
            }
        } else {
            //map中没有商品简述时不显示
            holder.mText_goodDescribe.setVisibility(View.GONE);
        }

        if (map.containsKey("goodAmt")) {
            // The amount is shown as received, with no formatting.
            String goodAmt = map.get("goodAmt").toString();
            holder.mText_goodAmt.setText(goodAmt);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so getView does not search for them again on recycled rows.
     */
    static class ViewHolder {
        YuanJiaoImageView mImage_goodsLogo; //商品logo
        YuanJiaoImageView mImage_goodsLogo2;//商品logo标识2
        TextView mText_goodsName;
        TextView mText_goodDescribe;//商品简述
        TextView mText_goodAmt;
        LinearLayout mLin_editgoods;
    }
}
