/*
 * Immutable event holding one string, set at construction and read through getContent.
 */
package com.evtevia.view.util;

/** EventBus event carrying a received payment's JSON text. */
public class SKEvent {

    private final String content;

    public SKEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
