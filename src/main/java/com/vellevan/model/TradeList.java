/*
 * Holds one page of TradeData rows, with the paging figures kept as text.
 */
package com.vellevan.model;

import java.util.ArrayList;

/**
 * 交易列表 (one page)
 */
public class TradeList {

    /**
     * The paging values are strings, so comparing them as text misorders numbers: "10" sorts
     * before "9".
     */
    private String totalPage;
    private String currentPage;
    private String pageCount;
    private ArrayList<TradeData> list;

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this TradeList. It is
     * null until setList is called.
     */
    public ArrayList<TradeData> getList() {
        return list;
    }

    public void setList(ArrayList<TradeData> list) {
        this.list = list;
    }
}
