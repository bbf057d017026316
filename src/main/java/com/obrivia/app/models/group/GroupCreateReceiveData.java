/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.obrivia.app.models.group;

public class GroupCreateReceiveData {
}
