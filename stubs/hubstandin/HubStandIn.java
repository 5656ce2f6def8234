// Stand-in for the relay hub "MyHub" (its server can't be had here). It speaks the line protocol of
// the SignalR client stand-in: SendPhoneNumber(phone) records which connection has that phone;
// SendChatMessage(from, to, text) sends event addChatMessage(to, from, text) to the connection of
// "to", or addChatMessage(from, to, "Not Found") back to the caller when "to" has none. Every
// invocation gets its result line. Run: java hubstandin.HubStandIn [port] (default 8080).
package hubstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HubStandIn implements AutoCloseable {
	private final ServerSocket server;
	private final Map<String, PrintWriter> phones = new ConcurrentHashMap<String, PrintWriter>();

	public HubStandIn(int port) throws IOException {
		server = new ServerSocket(port);
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	private void accept() {
		try {
			while (true) {
				final Socket socket = server.accept();
				Thread reader = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				});
				reader.setDaemon(true);
				reader.start();
			}
		} catch (IOException e) {
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			String line;
			while ((line = in.readLine()) != null)
				invoke(out, JsonParser.parseString(line).getAsJsonObject());
			phones.values().removeIf(out::equals);
			socket.close();
		} catch (IOException e) {
		}
	}

	private void invoke(PrintWriter caller, JsonObject call) {
		String method = call.get("M").getAsString();
		JsonArray args = call.getAsJsonArray("A");
		JsonObject result = new JsonObject();
		result.add("I", call.get("I"));
		if (method.equals("SendPhoneNumber")) {
			phones.put(args.get(0).getAsString(), caller);
		} else if (method.equals("SendChatMessage")) {
			String from = args.get(0).getAsString(), to = args.get(1).getAsString();
			PrintWriter target = phones.get(to);
			if (target != null)
				send(target, to, from, args.get(2).getAsString());
			else
				send(caller, from, to, "Not Found");
		} else {
			result.addProperty("E", "Unknown method " + method);
		}
		send(caller, result);
	}

	private void send(PrintWriter out, String to, String from, String text) {
		JsonObject event = new JsonObject();
		event.addProperty("H", "MyHub");
		event.addProperty("M", "addChatMessage");
		JsonArray args = new JsonArray();
		args.add(to);
		args.add(from);
		args.add(text);
		event.add("A", args);
		send(out, event);
	}

	private static void send(PrintWriter out, JsonObject message) {
		synchronized (out) {
			out.println(message);
		}
	}

	public static void main(String[] args) throws Exception {
		HubStandIn hub = new HubStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Hub stand-in listening on port " + hub.getPort());
		Thread.currentThread().join();
	}
}
