// Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt here): only the type
// that the app names.
package com.facebook;

public class Session {

	public interface StatusCallback {
	}
}
