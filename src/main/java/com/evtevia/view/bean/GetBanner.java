/*
 * An immutable holder of one banner's three strings, set once in the constructor and read through
 * getters. Nothing is checked, so any of them may be null.
 */
package com.evtevia.view.bean;

/** A banner: image name on the server, link it opens and its title. */
public class GetBanner {

    private final String imgUrl;
    private final String actionUrl;
    private final String name;

    public GetBanner(String imgUrl, String actionUrl, String name) {
        this.imgUrl = imgUrl;
        this.actionUrl = actionUrl;
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getName() {
        return name;
    }
}
