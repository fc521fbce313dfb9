package com.evtevia.view.util;

/** EventBus event, posted with no data. */
public class cancelAuthEvent {
}
