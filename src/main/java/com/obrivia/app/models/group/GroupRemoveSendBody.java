package com.obrivia.app.models.group;

/**
 * Body of a member removal.
 */
public class GroupRemoveSendBody {
}
