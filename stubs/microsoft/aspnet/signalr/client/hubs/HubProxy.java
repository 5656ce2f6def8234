// Stand-in for the SignalR Java client (not served by a registry here): only what this app calls.
// Invocations go through the connection; events from the hub reach the handler subscribed by name.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
	private static final Gson gson = new Gson();
	private final HubConnection connection;
	private final String hubName;
	private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<String, Subscription>();

	interface Subscription {
		void run(JsonArray args);
	}

	HubProxy(HubConnection connection, String hubName) {
		this.connection = connection;
		this.hubName = hubName;
	}

	public SignalRFuture<Void> invoke(String method, Object... args) {
		return connection.invoke(hubName, method, args);
	}

	public <E1, E2, E3> void on(String eventName, final SubscriptionHandler3<E1, E2, E3> handler,
			final Class<E1> parameter1, final Class<E2> parameter2, final Class<E3> parameter3) {
		subscriptions.put(eventName.toLowerCase(), new Subscription() {
			public void run(JsonArray args) {
				handler.run(gson.fromJson(args.get(0), parameter1), gson.fromJson(args.get(1), parameter2),
						gson.fromJson(args.get(2), parameter3));
			}
		});
	}

	public void removeSubscription(String eventName) {
		subscriptions.remove(eventName.toLowerCase());
	}

	void onEvent(String eventName, JsonArray args) {
		Subscription subscription = subscriptions.get(eventName.toLowerCase());
		if (subscription != null)
			subscription.run(args);
	}
}
