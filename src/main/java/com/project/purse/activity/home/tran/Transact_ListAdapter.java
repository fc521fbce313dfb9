/*
 * Turns each order map into one recycled row of four text views. The first is a type label built
 * from orderType, an upgrade marker and the channel; the others show the amount, the creation time
 * and a status word. Missing keys show as empty text through text(), so a sparse map does not
 * throw here.
 */
package com.project.purse.activity.home.tran;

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
 * Bill rows (/queryOrderList ordersInfo) of TransactActivity and MessageListOldActivity: trade
 * type, amount, time and status of each order.
 */
public class Transact_ListAdapter extends BaseAdapter {
    private final Activity context;
    private final List<Map<String, Object>> apk_list;

    public Transact_ListAdapter(Activity context, List<Map<String, Object>> apk_list) {
        this.context = context;
        this.apk_list = apk_list;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return apk_list == null ? 0 : apk_list.size();
    }

    @Override
    public Object getItem(int position) {
        return apk_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, because the maps carry no stable id here.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the four views only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.transact_list_item, parent, false);
            holder = new ViewHolder();
            holder.mText_tran_type = view.findViewById(R.id.mText_tran_type);
            holder.mText_tran_amt = view.findViewById(R.id.mText_tran_amt);
            holder.mText_tran_date = view.findViewById(R.id.mText_tran_date);
            holder.mText_tran_status = view.findViewById(R.id.mText_tran_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> map = apk_list.get(position);
        // transPayType 20 adds an upgrade marker to the type label; channelType, when present, is
        // appended after two spaces.
        String mString_type = text(map, "transPayType").equals("20") ? "  升级" : "";
        String channelType = map.get("channelType") == null ? "" : "  " + map.get("channelType");
        holder.mText_tran_type.setText(typeName(text(map, "orderType"), mString_type) + channelType);
        holder.mText_tran_amt.setText("¥" + text(map, "orderAmt"));
        holder.mText_tran_date.setText(text(map, "createDateTime"));
        String status = text(map, "orderStatus");
        // S, F and E map to fixed words, a missing status shows nothing, and any other value shows
        // the pending word.
        holder.mText_tran_status.setText(status.equals("S") ? "交易成功" : status.equals("F") ? "交易失败"
                : status.equals("E") ? "交易退款" : status.isEmpty() ? "" : "待处理");
        return view;
    }

    // same names as TransactActivity's detail labels
    private static String typeName(String type, String suffix) {
        // The prefix checks run before the exact codes: for example, 520 hits the first branch and
        // keeps the suffix, while 550 or 561 gets a fixed label and drops the suffix.
        if (type.startsWith("52")) return "银联小额" + suffix;
        if (type.startsWith("55") || type.startsWith("56")) return "宝贝支付";
        switch (type) {
            case "100": return "佣金_代理" + suffix;
            case "110": return "佣金_流量" + suffix;
            case "200": return "支付宝_二维码" + suffix;
            case "210": return "支付宝_扫码" + suffix;
            case "220": return "支付宝_服务窗" + suffix;
            case "300": return "微信_二维码" + suffix;
            case "310": return "微信_扫码" + suffix;
            case "320": return "微信_公众号" + suffix;
            case "400": return "NFC" + suffix;
            case "500": return "银联在线" + suffix;
            case "600": return "卡头 " + suffix;
            case "700": return "提现_现金" + suffix;
            case "710": return "提现_佣金" + suffix;
            case "800": return "转账" + suffix;
            case "900": return "京东_二维码" + suffix;
            case "910": return "京东_扫码" + suffix;
            case "1000": return "百度钱包" + suffix;
            case "1100": return "翼支付钱包" + suffix;
            case "1200": return "银联钱包" + suffix;
            case "1300": return "QQ钱包_二维码" + suffix;
            case "1310": return "QQ钱包_扫码" + suffix;
            // Unknown codes show the raw code, without the suffix.
            default: return type;
        }
    }

    private static String text(Map<String, Object> map, String key) {
        // Null values and absent keys both become empty strings.
        return map.get(key) == null ? "" : map.get(key).toString();
    }

    private static class ViewHolder {
        private TextView mText_tran_type, mText_tran_amt, mText_tran_date, mText_tran_status;
    }
}
