/*
 * Carries the bot's options as one unparsed public string.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * Bot options, kept as the raw string the bot sent.
 */
public class CategoryOptions extends Data {

    public String options;
}
