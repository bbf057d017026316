package com.obrivia.app.models.userdetails;

/**
 * Result of switching the chat assistant on or off.
 */
public class AiActiveModel {
}
