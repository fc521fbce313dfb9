/*
 * Binds a list of goods maps into rows of the kbgoods layout, showing each item's name, a price
 * prefixed with "¥", a logo and an optional badge chosen by goodType. Each row's click checks the
 * friend type and the shop and merchant statuses passed to the constructor. When a status
 * combination blocks entry it shows a toast and stops; otherwise it opens AllgoodsContentActivity
 * with the row's goods fields plus the shop and friend identifiers. The adapter keeps the list it
 * was given and reads it on every call.
 */
package com.project.purse.activity.merkb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.FilletImageViewV2;
import com.project.purse.R;
import com.project.purse.https.LogUtil;
import com.project.purse.util.Utils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class goods_ListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Map<String, Object>> goodListMapdatas;
    private final Activity context;
    private final String merkbId;
    private final String myMerkbType;
    private final String friendName;
    private final String friendId;
    /**
     * shopStatus, merkbStatus and friendIdType are compared with equals inside the click handler,
     * so a null value passes construction but throws NullPointerException on the first row click.
     */
    private final String shopStatus;
    private final String merkbStatus;
    private final String friendIdType;

    public goods_ListAdapter(Activity context, List<Map<String, Object>> goodListMapdatas, String shopStatus, String merkbStatus, String merkbId, String myMerkbType, String friendName, String friendId,String friendIdType) {
        this.goodListMapdatas = goodListMapdatas;
        this.context = context;
        this.shopStatus = shopStatus;
        this.merkbStatus = merkbStatus;
        this.merkbId = merkbId;
        this.myMerkbType = myMerkbType;
        this.friendName = friendName;
        this.friendId = friendId;
        this.friendIdType = friendIdType;
        // The inflater is taken from the activity once and reused for every row that needs a new
        // view.
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // The row count follows the live list size, so rows added to or removed from the list show
        // up once the list view refreshes.
        return goodListMapdatas.size();
    }

    @Override
    public Object getItem(int position) {
        return goodListMapdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed ahead
        // of a row.
        return position;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available: the layout is inflated and its
        // views are looked up once, then cached in a ViewHolder stored as the view's tag. A
        // recycled row reuses that holder instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.kbgoods, null);
            holder.mImage_goods_goodlogo = convertView.findViewById(R.id.mImage_goods_goodlogo);
            holder.mImage_goods_goodlogo2 = convertView.findViewById(R.id.mImage_goods_goodlogo2);
            holder.mTrxt_goods_Name = convertView.findViewById(R.id.mTrxt_goods_Name);
            holder.mTrxt_goods_Amt = convertView.findViewById(R.id.mTrxt_goods_Amt);
            holder.mLin = convertView.findViewById(R.id.mLin);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LogUtil.i("getView: position:" + position);
        // Defaults apply when a key is missing from the item map. For example, an item with no
        // goodName and no goodAmt shows "无" and "¥0.00".
        String goodId = "";
        String goodName = "无";
        String goodType = "1";
        String goodMsg = "";
        String goodlogo = "";
        String goodAmt = "0.00";
        String goodDescribe = "";
        String goodNorms = "";

        // containsKey only tests for the key. A key that is present but mapped to null reaches
        // requireNonNull and throws, rather than falling back to the default.
        if (goodListMapdatas.get(position).containsKey("goodId")) {
            goodId = Objects.requireNonNull(goodListMapdatas.get(position).get("goodId")).toString();
        }
        if (goodListMapdatas.get(position).containsKey("goodName")) {
            goodName = Objects.requireNonNull(goodListMapdatas.get(position).get("goodName")).toString();
        }
        if (goodListMapdatas.get(position).containsKey("goodType")) {
            goodType = Objects.requireNonNull(goodListMapdatas.get(position).get("goodType")).toString();
        }
        if (goodListMapdatas.get(position).containsKey("goodMsg")) {
            goodMsg = Objects.requireNonNull(goodListMapdatas.get(position).get("goodMsg")).toString();
        }
        if (goodListMapdatas.get(position).containsKey("goodlogo")) {
            goodlogo = Objects.requireNonNull(goodListMapdatas.get(position).get("goodlogo")).toString();
        }
        if (goodListMapdatas.get(position).containsKey("goodAmt")) {
            goodAmt = Objects.requireNonNull(goodListMapdatas.get(position).get("goodAmt")).toString();
        }
        if (goodListMapdatas.get(position).containsKey("goodDescribe")) {
            goodDescribe = Objects.requireNonNull(goodListMapdatas.get(position).get("goodDescribe")).toString();
        }
        if (goodListMapdatas.get(position).containsKey("goodNorms")) {
            goodNorms = Objects.requireNonNull(goodListMapdatas.get(position).get("goodNorms")).toString();
        }
        LogUtil.i("getView: goodId:" + goodId);
        LogUtil.i("getView: goodName:" + goodName);
        LogUtil.i("getView: goodlogo:" + goodlogo);
        LogUtil.i("getView: goodAmt:" + goodAmt);
        LogUtil.i("getView: goodDescribe:" + goodDescribe);
        LogUtil.i("getView: goodNorms:" + goodNorms);
        LogUtil.i("getView: goodType:" + goodType);

        holder.mTrxt_goods_Name.setText(goodName);
        holder.mTrxt_goods_Amt.setText("¥" + goodAmt);
        // An empty logo sets the default drawable explicitly so a recycled row does not keep the
        // previous item's image.
        if (goodlogo.length() > 0) {
            Utils.ImageLoadView(goodlogo, holder.mImage_goods_goodlogo);

        } else {
            holder.mImage_goods_goodlogo.setImageResource(R.drawable.img_default_avatar);
        }

        // goodType "0" and "3" get a badge overlay, others none
        if (goodType.equals("0")) {
            holder.mImage_goods_goodlogo2.setImageResource(R.drawable.img_good_meng);
            holder.mImage_goods_goodlogo2.setVisibility(View.VISIBLE);
        } else if (goodType.equals("3")) {
            holder.mImage_goods_goodlogo2.setImageResource(R.drawable.img_good_meng3);
            holder.mImage_goods_goodlogo2.setVisibility(View.VISIBLE);

        } else {
            // Hiding the badge is required for recycled rows, or a row once used for type "0" or
            // "3" would still show that badge.
            holder.mImage_goods_goodlogo2.setVisibility(View.GONE);
        }


        // Effectively final copies let the anonymous click listener capture this row's values.
        String finalGoodId = goodId;
        String finalGoodName = goodName;
        String finalGoodType = goodType;
        String finalGoodMsg = goodMsg;
        String finalGoodlogo = goodlogo;
        String finalGoodAmt = goodAmt;
        String finalGoodNorms = goodNorms;
        String finalGoodDescribe = goodDescribe;
        // The listener is replaced on every bind, so a recycled row always opens the goods it
        // currently shows.
        holder.mLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only friendIdType "1" lets the status checks and navigation run; any other value
                // shows the not-a-friend toast instead.
                if(friendIdType.equals("1")) {
                    // With shopStatus "-1", merkbStatus "-1", "5" or "0" each block with its own
                    // toast, and any other merkbStatus falls through to open the goods. With
                    // shopStatus "0", only "5" and "0" block. For any other shopStatus, only "5"
                    // blocks, so for example shopStatus "1" with merkbStatus "0" opens the goods.
                    if (shopStatus.equals("-1")) {
                        switch (merkbStatus) {
                            case "-1":
                                Utils.showToast(context, "您的店铺需要补充信息，请先补充！");
                                return;
                            case "5":
                                Utils.showToast(context, "您的店铺需要补充信息，请点击“待签约”进行签约！");
                                return;
                            case "0":
                                Utils.showToast(context, "您的店铺正在复审中，请耐心等待！");
                                return;
                        }
                    } else if (shopStatus.equals("0")) {
                        if (merkbStatus.equals("5")) {
                            Utils.showToast(context, "您的店铺需要补充信息，请点击“待签约”进行签约！");
                            return;
                        } else if (merkbStatus.equals("0")) {
                            Utils.showToast(context, "您的店铺正在审核中，请耐心等待！");
                            return;
                        }
                    } else {
                        if (merkbStatus.equals("5")) {
                            Utils.showToast(context, "您的店铺需要补充信息，请点击“待签约”进行签约！");
                            return;
                        }
                    }
                    // Extras carry the shop and friend identifiers held by the adapter plus all
                    // eight goods fields of the clicked row, each as a string.
                    context.startActivity(new Intent(context, AllgoodsContentActivity.class).putExtra("merkbId", merkbId).putExtra("myMerkbType", myMerkbType).putExtra("friendName", friendName).putExtra("friendId", friendId).putExtra("goodId", finalGoodId).putExtra("goodName", finalGoodName).putExtra("goodType", finalGoodType).putExtra("goodMsg", finalGoodMsg).putExtra("goodlogo", finalGoodlogo).putExtra("goodAmt", finalGoodAmt).putExtra("goodNorms", finalGoodNorms).putExtra("goodDescribe", finalGoodDescribe));
                }else{
                    // This toast uses the overload without a context, unlike the status toasts
                    // above.
                    Utils.showToast("您和" + friendName + "不是好友，请先添加好友");
                }

            }
        });

        return convertView;
    }


    /**
     * Holds the row's child views so binding avoids repeated findViewById lookups.
     */
    private static class ViewHolder {
        private FilletImageViewV2 mImage_goods_goodlogo;
        private ImageView mImage_goods_goodlogo2;
        private TextView mTrxt_goods_Name;
        private TextView mTrxt_goods_Amt;
        private LinearLayout mLin;
    }
}
