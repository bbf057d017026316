// Stand-in for com.uber.sdk.android.core.auth.LoginManager (Uber rides Android SDK 0.x): only used as a field type.
package com.uber.sdk.android.core.auth;

/**
 * Signs a user in to the rides service. The app only declares fields of this type.
 */
public class LoginManager {
}
