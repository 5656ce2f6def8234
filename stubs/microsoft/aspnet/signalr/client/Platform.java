// Stand-in for the SignalR Java client (not served by a registry here): only what this app calls.
package microsoft.aspnet.signalr.client;

public class Platform {
	/** The socket transport needs nothing from the platform. */
	public static void loadPlatformComponent(PlatformComponent platformComponent) {
	}
}
