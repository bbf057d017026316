package com.obrivia.app.models.calls;

/**
 * State of a call.
 */
public class CallStatusResponseObject {
}
