/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.fenbevan.android.monetization.kiip;

public abstract class BaseFragmentActivity {

}
