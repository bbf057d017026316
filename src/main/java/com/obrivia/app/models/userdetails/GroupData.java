package com.obrivia.app.models.userdetails;

/**
 * One group of a user.
 */
public class GroupData {
}
