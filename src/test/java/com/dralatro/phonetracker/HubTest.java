package com.dralatro.phonetracker;

import static com.dralatro.phonetracker.Phones.OTHER;
import static com.dralatro.phonetracker.Phones.OWN;
import static com.dralatro.phonetracker.Phones.await;
import static com.dralatro.phonetracker.Phones.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import hubstandin.HubStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
	HubStandIn hub;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		hub = Phones.startHub();
	}

	@After
	public void tearDown() throws Exception {
		hub.close();
	}

	@Test
	public void clientMatchesResultsFailsOnErrorsAndClosesWhenTheHubGoesAway() throws Exception {
		try (ServerSocket fakeHub = new ServerSocket(0)) {
			HubConnection connection = new HubConnection("http://127.0.0.1:" + fakeHub.getLocalPort() + "/signalr");
			HubProxy proxy = connection.createHubProxy("MyHub");
			AtomicBoolean closed = new AtomicBoolean();
			connection.closed(() -> closed.set(true));
			connection.start().get(5, TimeUnit.SECONDS);
			assertEquals(ConnectionState.Connected, connection.getState());
			Socket socket = fakeHub.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			SignalRFuture<Void> first = proxy.invoke("SendPhoneNumber", OWN);
			SignalRFuture<Void> second = proxy.invoke("SendChatMessage", OWN, OTHER, "osad");
			assertTrue(in.readLine().contains("\"A\":[\"5550001\"],\"I\":\"1\""));
			assertTrue(in.readLine().contains("\"M\":\"SendChatMessage\""));
			out.println("{\"I\":\"2\"}");
			second.get(5, TimeUnit.SECONDS);
			assertTrue(!first.isDone());
			out.println("{\"I\":\"1\",\"E\":\"refused\"}");
			try {
				first.get(5, TimeUnit.SECONDS);
				fail();
			} catch (ExecutionException e) {
				assertEquals("refused", e.getCause().getMessage());
			}
			socket.close();
			await(closed::get);
			assertEquals(ConnectionState.Disconnected, connection.getState());
		}
	}

	@Test
	public void hubRelaysBetweenTwoPhonesAndAnswersNotFound() throws Exception {
		Phones.Peer own = new Phones.Peer(hub, OWN);
		Phones.Peer other = new Phones.Peer(hub, OTHER);
		own.send(OWN, OTHER, "osad");
		assertArrayEquals(new String[] { OTHER, OWN, "osad" }, other.next());
		own.send(OWN, "5559999", "osad");
		assertArrayEquals(new String[] { OWN, "5559999", "Not Found" }, own.next());
	}

	@Test
	public void chatServiceConnectsRegistersSetsItsAlarmAndIsRestartedOnNetworkChanges() throws Exception {
		Phones.registerOwnPhone();
		MainscreenActivity.activityontop = true;
		Phones.connectApp();
		await(() -> ShadowToast.showedToast(text(R.style.Platform_ThemeOverlay_AppCompat_Dark)));
		assertTrue(ShadowToast.showedToast(text(R.style.Platform_ThemeOverlay_AppCompat)));
		Phones.Peer other = new Phones.Peer(hub, OTHER);
		other.send(OTHER, OWN, "hello");
		assertTrue(other.received.isEmpty());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm -> {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			return intent.getComponent().getClassName().equals(ChatServiceStarter.class.getName())
					&& intent.getAction().equals("com.dralatro.phonetracker.UpChatService");
		}));

		ShadowApplication shadowApp = shadowOf(app);
		shadowApp.clearStartedServices();
		while (shadowApp.getNextStoppedService() != null)
			;
		Robolectric.buildService(ChatServiceStarter.class).create().startCommand(0, 1);
		assertEquals(ChatService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertEquals(ChatService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(ChatService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertEquals(ChatService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void requestMadeOfflineWaitsAndIsSentOnceOnConnect() throws Exception {
		Phones.registerOwnPhone();
		Phones.Peer other = new Phones.Peer(hub, OTHER);
		MainscreenActivity main = Robolectric.buildActivity(MainscreenActivity.class).create().get();
		main.new LongOperation().doInBackground(OWN, OTHER, "");
		assertEquals(1, Utilities.outbound.size());
		Phones.connectApp();
		assertArrayEquals(new String[] { OTHER, OWN, "osad" }, other.next());
		await(Utilities.outbound::isEmpty);
		assertTrue(other.received.isEmpty());
	}
}
