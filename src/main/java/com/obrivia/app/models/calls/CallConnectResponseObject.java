package com.obrivia.app.models.calls;

/**
 * Result of a call connect.
 */
public class CallConnectResponseObject {
}
