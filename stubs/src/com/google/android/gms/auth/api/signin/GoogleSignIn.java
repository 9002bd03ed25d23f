// Stand-in for the sign-in service: signed out unless a test's own call signs an account in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
	private static GoogleSignInAccount lastAccount;

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastAccount;
	}

	/** For tests only: signs an account in, or out with null. */
	public static void setLastSignedInAccount(GoogleSignInAccount account) {
		lastAccount = account;
	}
}
