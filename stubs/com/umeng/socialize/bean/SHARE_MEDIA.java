// Stand-in for the share SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA): each platform with
// its name and the app that has to be installed to share there.
package com.umeng.socialize.bean;

/**
 * Only these four platforms exist here; the SDK's enum also lists others, such as SINA and
 * FACEBOOK.
 */
public enum SHARE_MEDIA {
    QQ("QQ", "com.tencent.mobileqq"),
    QZONE("QQ空间", "com.tencent.mobileqq"),
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm");

    private final String showWord;
    private final String packageName;

    SHARE_MEDIA(String showWord, String packageName) {
        this.showWord = showWord;
        this.packageName = packageName;
    }

    public String getShowWord() {
        return showWord;
    }

    public String getPackageName() {
        return packageName;
    }
}
