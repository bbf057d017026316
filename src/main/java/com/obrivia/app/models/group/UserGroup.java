package com.obrivia.app.models.group;

/**
 * One group of the user.
 */
public class UserGroup {
}
