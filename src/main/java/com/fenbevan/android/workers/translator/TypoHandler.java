/*
 * Declares an empty class with no fields or methods.
 */
package com.fenbevan.android.workers.translator;

public class TypoHandler {

}
