// Stand-in for com.uber.sdk.core.auth.AccessToken (Uber Java SDK 0.x): only used as a field type.
package com.uber.sdk.core.auth;

/**
 * A signed-in user's token for the rides service. The app only declares fields of this type.
 */
public class AccessToken {
}
