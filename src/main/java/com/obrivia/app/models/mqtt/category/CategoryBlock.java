/*
 * One public field holds the user id whose block state is toggled.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * Block or unblock of a user id (toggled in the stored block list).
 */
public class CategoryBlock extends Data {

    public String blockedId;
}
