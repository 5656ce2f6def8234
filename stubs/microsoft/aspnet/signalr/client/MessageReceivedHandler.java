// Stand-in for the SignalR Java client (not served by a registry here): only what this app calls.
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
	void onMessageReceived(JsonElement json);
}
