/*
 * Declares an empty public class with no fields or methods.
 */
package com.dralatro.phonetracker;

public class SendToMe {
  }
