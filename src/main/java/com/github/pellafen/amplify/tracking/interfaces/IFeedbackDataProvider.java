/*
 * Supplies the app name, version text, device name and Android OS version text shared by every
 * feedback message; no method may return null.
 */
package com.github.pellafen.amplify.tracking.interfaces;

import android.support.annotation.NonNull;

/**
 * Provides data common to all feedback messages.
 */
public interface IFeedbackDataProvider {

    @NonNull
    CharSequence getAppNameString();

    @NonNull
    String getVersionDisplayString();

    @NonNull
    String getDeviceName();

    @NonNull
    String getAndroidOsVersionDisplayString();

}
