/*
 * Extends the SignalR HubConnection and wraps each overridden callback registration,
 * connection-state handler, message handler and stop or disconnect call in a try/catch. Exceptions
 * from the base class are then swallowed instead of reaching the caller, so callers cannot see
 * whether the call failed. Otherwise each method just forwards to the superclass.
 */
package com.dralatro.phonetracker;

import com.google.gson.JsonElement;

import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

public class MyHubConnection extends HubConnection  {

	/**
	 * Passes the hub URL straight to the superclass.
	 */
	public MyHubConnection(String url) {
		super(url);
	}
	@Override
	public void closed(Runnable runnable) {
		try
		{
		super.closed(runnable);
		}catch(Exception e){}
	}

	@Override
	public void connected(Runnable runnable) {
		try
		{
		super.connected(runnable);
		}catch(Exception e){}
	}

	@Override
	public void connectionSlow(Runnable runnable) {
		try
		{
		super.connectionSlow(runnable);
		}catch(Exception e){}
	}

	@Override
	public void disconnect() {
		try
		{
		super.disconnect();
		}catch(Exception e){}
	}

	@Override
	public void error(ErrorCallback callback) {
		try
		{
		super.error(callback);
		}catch(Exception e){}
	}

	@Override
	protected void onClosed() {
		try
		{
		super.onClosed();
		}catch(Exception e){}
	}

	@Override
	protected void onConnected() {
		try
		{
		super.onConnected();
		}
		catch(Exception e){}
	}

	@Override
	public void onError(Throwable error, boolean mustCleanCurrentConnection) {
		try
		{
		super.onError(error, mustCleanCurrentConnection);
		}catch(Exception e){}
	}


	/**
	 * The only override that prints the stack trace of a caught exception instead of discarding
	 * it.
	 */
	@Override
	public void onReceived(JsonElement message) {
		try
		{
			super.onReceived(message);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onReconnected() {
		try
		{
		super.onReconnected();
		}catch(Exception e){}
	}

	@Override
	protected void onReconnecting() {
		try
		{
		super.onReconnecting();
		}catch(Exception e){}
	}

	@Override
	public void received(MessageReceivedHandler handler) {
		try
		{
		super.received(handler);
		}catch(Exception e){}
	}

	@Override
	public void reconnected(Runnable runnable) {
		try
		{
		super.reconnected(runnable);
		}catch(Exception e){}
	}

	@Override
	public void reconnecting(Runnable runnable) {
		try
		{
		super.reconnecting(runnable);
		}catch(Exception e){}
	}

	@Override
	public void stop() {
		try
		{
			super.stop();
		}catch(Exception e){}
	}

}
