/*
 * Declares an empty concrete class with no fields or methods.
 */
package com.fenbevan.android.monetization.kiip;

public class KiipActivity {

}
