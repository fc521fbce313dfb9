/*
 * Immutable value for one received payment, whose identity is its moneyId alone.
 */
package com.project.purse.activity.home.sk;

/**
 * 收款码页面实时到账列表的一行（SKEvent 推送的内容）。同一笔收款（moneyId）只留一行。
 */
public class SKEcentBean {
    private final String moneyId;
    private final String moneyType;
    private final String name;
    private final String iconPath;
    private final String type;
    private final String money;

    public SKEcentBean(String moneyId, String moneyType, String name, String iconPath, String type, String money) {
        this.moneyId = moneyId;
        this.moneyType = moneyType;
        this.name = name;
        this.iconPath = iconPath;
        this.type = type;
        this.money = money;
    }

    public String getMoneyId() {
        return moneyId;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Two beans are equal when their moneyId matches, whatever the other fields hold; for example,
     * two pushes with the same moneyId but different amounts count as one row in a contains check
     * or a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SKEcentBean && moneyId.equals(((SKEcentBean) o).moneyId);
    }

    @Override
    public int hashCode() {
        return moneyId.hashCode();
    }
}
