package com.obrivia.app.models.group;

/**
 * Body of a group update.
 */
public class GroupUpdateSendBody {
}
