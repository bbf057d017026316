package com.obrivia.app.models.group;

/**
 * A group's details.
 */
public class GroupDetail {
}
