// Stand-in for the SignalR Java client (not served by a registry here): only what this app calls.
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
}
