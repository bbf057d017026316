package com.obrivia.app.models.calls;

/**
 * Result of a call disconnect.
 */
public class DisconnectResponseObject {
}
