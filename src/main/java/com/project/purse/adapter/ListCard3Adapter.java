/*
 * Turns a list of bound-card records into list rows, reusing row views through a ViewHolder kept
 * in each view's tag. Each row shows the bank logo loaded from the server, the bank name with the
 * card kind, and the card number masked to its last four characters. Missing fields read as empty
 * strings through text.
 */
package com.project.purse.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.purse.R;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * Bound card rows of the UnionPay card pay screen (/queryMerTransCard ordersInfo): bank logo,
 * bank name | card kind, masked card number.
 */
public class ListCard3Adapter extends BaseAdapter {
    private final Activity context;
    private final List<Map<String, Object>> list;

    public ListCard3Adapter(Activity context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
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
        // A fresh view is inflated only when the ListView has none to recycle. A recycled view
        // already carries its holder in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_card3_item, parent, false);
            holder = new ViewHolder();
            holder.mImage_card_ico = view.findViewById(R.id.mImage_card_ico);
            holder.mText_card_name = view.findViewById(R.id.mText_card_name);
            holder.mText_card_number = view.findViewById(R.id.mText_card_number);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> map = list.get(position);
        String cardNo = text(map, "cardNo");
        // Only "J" means a debit card. Any other value, or none, is shown as a credit card.
        String kind = text(map, "cardType").equals("J") ? "储蓄卡" : "信用卡";
        holder.mText_card_name.setText(text(map, "openBankName") + " | " + kind);
        // For example, "6222021234567890" becomes "**** **** **** 7890". A number of four
        // characters or fewer, such as "123", is shown whole after the stars, and a missing number
        // leaves only the stars.
        holder.mText_card_number.setText("**** **** **** " + (cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo));
        // For example, bankIco "abc.png" is fetched from SERVER_IP + "/getImage/abc.png". A
        // missing icon ends the URL at "/getImage/".
        Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + text(map, "bankIco"), holder.mImage_card_ico);
        return view;
    }

    private static String text(Map<String, Object> map, String key) {
        return map.get(key) == null ? "" : map.get(key).toString();
    }

    private static class ViewHolder {
        private ImageView mImage_card_ico;
        private TextView mText_card_name, mText_card_number;
    }
}
