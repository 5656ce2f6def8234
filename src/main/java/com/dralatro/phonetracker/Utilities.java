package com.dralatro.phonetracker;

import java.util.ArrayList;

public class Utilities {
	public static ArrayList<Message> outbound = new ArrayList<Message>();
	public static boolean FirstTimeMovementService = false;
}
