// Stand-in for the SignalR Java client (not served by a registry here): only what this app calls.
// It talks to the hub over one TCP socket to the URL's host and port, one JSON object a line:
// invocation {"H":hub,"M":method,"A":[args],"I":id}, result {"I":id} or {"I":id,"E":error},
// event {"H":hub,"M":name,"A":[args]}.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubConnection {
	private static final Gson gson = new Gson();
	private final String url;
	private final Map<String, HubProxy> proxies = new ConcurrentHashMap<String, HubProxy>();
	private final Map<String, SignalRFuture<Void>> pending = new ConcurrentHashMap<String, SignalRFuture<Void>>();
	private final AtomicInteger nextId = new AtomicInteger();
	private volatile ConnectionState state = ConnectionState.Disconnected;
	private Socket socket;
	private PrintWriter writer;
	private Runnable onClosed, onConnected, onReconnected, onReconnecting;
	private ErrorCallback onError;
	private MessageReceivedHandler onReceived;

	public HubConnection(String url) {
		this.url = url;
	}

	public HubProxy createHubProxy(String hubName) {
		HubProxy proxy = new HubProxy(this, hubName);
		proxies.put(hubName.toLowerCase(), proxy);
		return proxy;
	}

	public ConnectionState getState() {
		return state;
	}

	/** Connects on its own thread, starts the reader thread, then completes the future. */
	public SignalRFuture<Void> start() {
		final SignalRFuture<Void> future = new SignalRFuture<Void>();
		state = ConnectionState.Connecting;
		new Thread(new Runnable() {
			public void run() {
				try {
					URI uri = URI.create(url);
					final Socket s = new Socket(uri.getHost(), uri.getPort());
					final BufferedReader reader = new BufferedReader(
							new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					synchronized (HubConnection.this) {
						socket = s;
						writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
						state = ConnectionState.Connected;
					}
					new Thread(new Runnable() {
						public void run() {
							read(s, reader);
						}
					}).start();
					onConnected();
					future.setResult(null);
				} catch (Exception e) {
					state = ConnectionState.Disconnected;
					onError(e, true);
					future.triggerError(e);
				}
			}
		}).start();
		return future;
	}

	private void read(Socket s, BufferedReader reader) {
		try {
			String line;
			while ((line = reader.readLine()) != null)
				onReceived(JsonParser.parseString(line));
		} catch (IOException e) {
		}
		close(s);
	}

	private void close(Socket s) {
		synchronized (this) {
			if (socket != s)
				return;
			socket = null;
			writer = null;
			state = ConnectionState.Disconnected;
		}
		try {
			s.close();
		} catch (IOException e) {
		}
		for (String id : pending.keySet())
			pending.remove(id).triggerError(new IOException("The connection was closed"));
		onClosed();
	}

	public void stop() {
		Socket s;
		synchronized (this) {
			s = socket;
			if (s == null)
				state = ConnectionState.Disconnected;
		}
		if (s != null)
			close(s);
	}

	public void disconnect() {
		stop();
	}

	SignalRFuture<Void> invoke(String hubName, String method, Object[] args) {
		SignalRFuture<Void> future = new SignalRFuture<Void>();
		String id = String.valueOf(nextId.incrementAndGet());
		JsonObject message = new JsonObject();
		message.addProperty("H", hubName);
		message.addProperty("M", method);
		message.add("A", gson.toJsonTree(args));
		message.addProperty("I", id);
		synchronized (this) {
			if (writer == null) {
				future.triggerError(new IllegalStateException("The connection is not connected"));
				return future;
			}
			pending.put(id, future);
			writer.println(message);
		}
		return future;
	}

	/** Matches a result to its invocation, or hands an event to the hub's proxy. */
	public void onReceived(JsonElement message) {
		if (onReceived != null)
			onReceived.onMessageReceived(message);
		JsonObject json = message.getAsJsonObject();
		if (json.has("I")) {
			SignalRFuture<Void> future = pending.remove(json.get("I").getAsString());
			if (future != null && json.has("E"))
				future.triggerError(new Exception(json.get("E").getAsString()));
			else if (future != null)
				future.setResult(null);
		} else if (json.has("M")) {
			HubProxy proxy = proxies.get(json.get("H").getAsString().toLowerCase());
			if (proxy != null)
				proxy.onEvent(json.get("M").getAsString(), json.getAsJsonArray("A"));
		}
	}

	protected void onClosed() {
		run(onClosed);
	}

	protected void onConnected() {
		run(onConnected);
	}

	protected void onReconnected() {
		run(onReconnected);
	}

	protected void onReconnecting() {
		run(onReconnecting);
	}

	public void onError(Throwable error, boolean mustCleanCurrentConnection) {
		if (onError != null)
			onError.onError(error);
	}

	private static void run(Runnable runnable) {
		if (runnable != null)
			runnable.run();
	}

	public void closed(Runnable runnable) {
		onClosed = runnable;
	}

	public void connected(Runnable runnable) {
		onConnected = runnable;
	}

	/** The socket gives no sign of a slow connection, so this callback is never run. */
	public void connectionSlow(Runnable runnable) {
	}

	public void reconnected(Runnable runnable) {
		onReconnected = runnable;
	}

	public void reconnecting(Runnable runnable) {
		onReconnecting = runnable;
	}

	public void error(ErrorCallback callback) {
		onError = callback;
	}

	public void received(MessageReceivedHandler handler) {
		onReceived = handler;
	}
}
