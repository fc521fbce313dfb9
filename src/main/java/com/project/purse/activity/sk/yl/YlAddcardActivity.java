/*
 * Reuses the base card-binding screen for a credit card. It supplies only card kind "X", the title
 * and the submit URL. After a successful bind it shows a toast and closes, ignoring the card
 * number and bank name it is given.
 */
package com.project.purse.activity.sk.yl;

import com.project.purse.activity.selfcenter.card.AddJsk_Step1Activity;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

/**
 * 银联在线支付时添加信用卡：同结算卡的绑卡流程，卡种 X，提交到 /addBankCard。
 * 添加后回到选卡页（YlOnlineCodeActivityBank），它在 onResume 里重新取卡列表。
 */
public class YlAddcardActivity extends AddJsk_Step1Activity {

    @Override
    protected String cardKind() {
        return "X";
    }

    @Override
    protected String titleText() {
        return "添加信用卡";
    }

    @Override
    protected String submitUrl() {
        return UrlConstants.addBankCard();
    }

    @Override
    protected void onBound(String cardNo, String bankName) {
        Utils.showToast(getActivity(), "信用卡添加成功");
        finish();
    }
}
