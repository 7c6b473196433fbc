/* Stand-in for Google Play services' Wearable API (Play services not served). No watch is connected
 * unless a test connects one with connectNode(id). A message sent to a connected node is recorded in
 * sentMessages (for tests to read) and succeeds; one sent to any other node fails with
 * TARGET_NODE_NOT_CONNECTED. Messages from a watch reach the app through WearableListenerService. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Wearable {
	public static final Api API = new Api();
	public static final MessageApi MessageApi = new Messages();
	public static final NodeApi NodeApi = new Nodes();

	/** A message the app sent to a watch. */
	public static final class SentMessage {
		public final String nodeId;
		public final String path;
		public final byte[] data;

		SentMessage(String nodeId, String path, byte[] data) {
			this.nodeId = nodeId;
			this.path = path;
			this.data = data;
		}
	}

	/** For tests to read: the messages sent, oldest first. */
	public static final List<SentMessage> sentMessages = Collections.synchronizedList(new ArrayList<SentMessage>());

	private static final List<Node> connectedNodes = new ArrayList<Node>();

	/** Used by tests only: connects a watch with this node id. */
	public static synchronized void connectNode(final String nodeId) {
		connectedNodes.add(new Node() {
			@Override
			public String getId() {
				return nodeId;
			}

			@Override
			public String toString() {
				return "Node{id=" + nodeId + "}";
			}
		});
	}

	/** Used by tests only: disconnects every watch. */
	public static synchronized void disconnectAllNodes() {
		connectedNodes.clear();
	}

	private static synchronized boolean isConnected(String nodeId) {
		for (Node node : connectedNodes) {
			if (node.getId().equals(nodeId))
				return true;
		}
		return false;
	}

	private static final class Messages implements MessageApi {
		@Override
		public PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
			final Status status;
			if (isConnected(nodeId)) {
				sentMessages.add(new SentMessage(nodeId, path, data));
				status = new Status(0);
			} else {
				status = new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED);
			}
			return new PendingResult<MessageApi.SendMessageResult>(new MessageApi.SendMessageResult() {
				@Override
				public Status getStatus() {
					return status;
				}
			});
		}

		@Override
		public PendingResult<Status> addListener(GoogleApiClient client, MessageApi.MessageListener listener) {
			// The stand-in watch sends nothing to listeners, so there is nothing to register.
			return new PendingResult<Status>(new Status(0));
		}
	}

	private static final class Nodes implements NodeApi {
		@Override
		public PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
			final List<Node> nodes;
			synchronized (Wearable.class) {
				nodes = new ArrayList<Node>(connectedNodes);
			}
			return new PendingResult<NodeApi.GetConnectedNodesResult>(new NodeApi.GetConnectedNodesResult() {
				@Override
				public Status getStatus() {
					return new Status(0);
				}

				@Override
				public List<Node> getNodes() {
					return nodes;
				}
			});
		}
	}
}
