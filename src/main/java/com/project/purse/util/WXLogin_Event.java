/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.project.purse.util;

public class WXLogin_Event {
}
