/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenbevan.android.translator.social;

public class FacebookHelper {
}
