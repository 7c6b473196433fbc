/* Stand-in for Google Play services' WearableListenerService (Play services not served): a service
 * whose callbacks do nothing until overridden. Play services would call them when a watch sends a
 * message or connects; here a test calls them, e.g. onMessageReceived with its own MessageEvent. */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

public abstract class WearableListenerService extends Service {
	private final IBinder binder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}

	public void onDataChanged(DataEventBuffer dataEvents) {
	}

	public void onPeerConnected(Node peer) {
	}

	public void onPeerDisconnected(Node peer) {
	}

	public void onConnectedNodes(List<Node> connectedNodes) {
	}

	public void onChannelOpened(Channel channel) {
	}

	public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
	}
}
