/*
 * Sends string messages from the phone to the first connected wearable over one shared
 * GoogleApiClient. sendDataToWear creates the singleton if needed, asks performConnection to
 * connect, then calls sendTextToWear. While connectionStatus is -1 the message is held in
 * pathToSend and dataToSend; after connecting, the client looks up connected nodes, sets the
 * status to 0 and sends the held message. A send refused because the node is not connected is
 * retried up to three times.
 */
package com.fenbevan.android.wear;

import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

public class WearConnectionManager {

    /**
     * Singleton; the retry path sets it to null so the next sendDataToWear builds a fresh manager
     * with its own client.
     */
    private static WearConnectionManager wearConnectionManager;
    /**
     * Holds one pending message only: each sendTextToWear clears it first, so a later send while
     * connecting replaces an earlier one.
     */
    private String dataToSend;
    private String pathToSend;
    private int connectionStatus = -1;// -1 = not connected yet, 0 = ok, 1 = error
    /**
     * Counts not-connected send failures; reset to 0 after each node lookup.
     */
    private int retryCount = 0;
    /**
     * First connected node from the last lookup; stays null when none was found.
     */
    private Node mNode;
    private MessageApi.MessageListener messageListener = messageListenerFactory();
    /**
     * Built in a field initializer, using the activity from GfContextManager as the client's
     * context.
     */
    private GoogleApiClient apiClient = apiClientFactory();

    public static void sendDataToWear(String path, String textToSend) {
        initWearConnectionManager();
        wearConnectionManager.sendTextToWear(path, textToSend);
    }

    public static void initWearConnectionManager() {
        if (wearConnectionManager == null) {
            wearConnectionManager = new WearConnectionManager();
        }
        // Runs on every call, not only when the singleton is created.
        wearConnectionManager.performConnection();
    }

    private void performConnection() {
        int playServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GfContextManager.getActivity());
        if (Utilities.debug)
            Utilities.log("### WearConnectionManager: connectionResult = " + playServices);

        if (playServices == ConnectionResult.SUCCESS) {
            // Connecting again while connected does nothing, so with no node from the last lookup
            // the client reconnects to look again; sends are held until the lookup finishes.
            if (mNode == null && apiClient.isConnected()) {
                connectionStatus = -1;
                apiClient.reconnect();
            } else
                apiClient.connect();
        } else {
            // Without Play Services the standard error dialog is shown, and status 1 stops later
            // sends from being queued.
            GooglePlayServicesUtil.showErrorDialogFragment(playServices, GfContextManager.getActivity(), 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            connectionStatus = 1;
        }
    }

    void sendTextToWear(final String path, final String textToSend) {
        if (Utilities.debug)
            Utilities.log("### WearConnectionManager: sendTextToWear: textToSend = " + textToSend + ", connectionStatus = " + connectionStatus + ", mNode = " + mNode);

        dataToSend = null;
        pathToSend = null;
        // Empty text sends nothing and, because of the clearing above, also leaves nothing queued.
        if (!Utilities.isEmpty(textToSend)) {
            if (connectionStatus == -1) {
                // Keep the message until the connection is established.
                dataToSend = textToSend;
                pathToSend = path;
            } else if (mNode != null && apiClient != null && apiClient.isConnected()) {
                // Reached only with a node and a connected client; the text goes as its
                // default-charset bytes.
                PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi.sendMessage(apiClient, mNode.getId(), path, textToSend.getBytes());
                result.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        if (sendMessageResult.getStatus().getStatusCode() == WearableStatusCodes.TARGET_NODE_NOT_CONNECTED) {
                            // Example: the first three not-connected results raise retryCount to
                            // 1, 2 and 3 and each resends; the fourth reaches 4 and stops. The
                            // resend here still uses this instance, while the cleared singleton
                            // makes the next sendDataToWear start fresh.
                            retryCount++;
                            if (Utilities.debug)
                                Utilities.log("### WearConnectionManager: sendTextToWear: onResult: not connected. Retrying..");
                            if (retryCount <= 3) {
                                wearConnectionManager = null;
                                sendTextToWear(path, textToSend);
                            }
                        } else if (!sendMessageResult.getStatus().isSuccess()) {
                            // Other failures are only logged.
                            if (Utilities.debug)
                                Utilities.log("### WearConnectionManager: sendTextToWear: onResult: Failed to send message with status = " + sendMessageResult.getStatus() + ", code: " + sendMessageResult.getStatus().getStatusCode());
                        }
                    }
                });
            } else
                if (Utilities.debug)
                    Utilities.log("### WearConnectionManager: sendTextToWear: error: mNode = " + mNode + ", apiClient = " + apiClient);
        }
    }

    private MessageApi.MessageListener messageListenerFactory() {
        // Only logs incoming messages; registered on the client in onConnected.
        return new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                String data = new String(messageEvent.getData());
                if (Utilities.debug)
                    Utilities.log("### WearConnectionManager: onMessageReceived: data = " + data);
            }
        };
    }

    private GoogleApiClient apiClientFactory() {
        return new GoogleApiClient.Builder(GfContextManager.getActivity())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        if (Utilities.debug)
                            Utilities.log("### WearConnectionManager: onConnected: bundle = " + bundle);

                        // The listener is added and the node lookup started each time the client
                        // connects.
                        Wearable.MessageApi.addListener(apiClient, messageListener);
                        PendingResult<NodeApi.GetConnectedNodesResult> nodesResult = Wearable.NodeApi.getConnectedNodes(apiClient);
                        nodesResult.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                            @Override
                            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                                if (Utilities.debug)
                                    Utilities.log("### WearConnectionManager: onResult: getConnectedNodesResult = " + getConnectedNodesResult);

                                Status status = getConnectedNodesResult.getStatus();
                                // Only the first connected node is used. With no nodes, mNode
                                // stays null, yet the status still becomes 0, so sends are
                                // dropped until performConnection runs the lookup again.
                                if (status.isSuccess() && getConnectedNodesResult.getNodes().size() > 0)
                                    mNode = getConnectedNodesResult.getNodes().get(0);

                                connectionStatus = 0;
                                // retryCount resets after each lookup, giving the next
                                // not-connected failure three fresh retries.
                                retryCount = 0;
                                // Send anything that was queued while connecting.
                                sendTextToWear(pathToSend, dataToSend);
                            }
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // Back to -1, so sends are queued again until a later node lookup
                        // completes.
                        connectionStatus = -1;
                        if (Utilities.debug)
                            Utilities.log("### WearConnectionManager: onConnectionSuspended: cause = " + cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Status 1 stops queuing; without a node and a connected client, later
                        // sends are logged and dropped.
                        connectionStatus = 1;
                        if (Utilities.debug)
                            Utilities.log("### WearConnectionManager: onConnectionFailed: connectionResult = " + connectionResult);

                        // API_UNAVAILABLE gets only an extra log line.
                        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE)
                            if (Utilities.debug)
                                Utilities.log("### WearConnectionManager: onConnectionFailed: connectionResult.getErrorCode() = " + connectionResult.getErrorCode());
                    }
                })
                .addApi(Wearable.API)
                .build();
    }
}
