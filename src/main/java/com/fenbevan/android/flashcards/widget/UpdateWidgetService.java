/*
 * Supplies the home-screen widget's collection views by giving each bind request a
 * WidgetRemoteViewsFactory built from the application context and the binding intent.
 */
package com.fenbevan.android.flashcards.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateWidgetService extends RemoteViewsService {
	 @Override
	 public RemoteViewsFactory onGetViewFactory(Intent intent) {
	     return new WidgetRemoteViewsFactory(this.getApplicationContext(), intent);
	 }
	
}
