package com.obrivia.app.models.calls;

/**
 * Result of a conference call disconnect.
 */
public class ConferenceDisconnectResponseObject {
}
