/*
 * Holds three strings as public fields, set once by the constructor.
 */
package com.dralatro.phonetracker;

class TrackMessage {

	public String param0;
	public String param1;
	public String param2;

	public TrackMessage(String param0, String param1, String param2) {
		this.param0 = param0;
		this.param1 = param1;
		this.param2 = param2;

	}
}
