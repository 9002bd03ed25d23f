// Stand-in for the sign-in service's account: it carries nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
