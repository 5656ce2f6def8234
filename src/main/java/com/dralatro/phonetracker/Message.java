package com.dralatro.phonetracker;

/**
 * A request waiting in Utilities.outbound until the hub is connected: from param0 to param1.
 */
class Message {

	public String param0;
	public String param1;

	public Message(String param0, String param1) {
		this.param0 = param0;
		this.param1 = param1;
	}
}
