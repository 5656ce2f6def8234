// Stand-in for the SignalR Java client (not served by a registry here): only what this app calls.
package microsoft.aspnet.signalr.client;

public class Platform {
	static PlatformComponent component;

	public static void loadPlatformComponent(PlatformComponent platformComponent) {
		component = platformComponent;
	}
}
