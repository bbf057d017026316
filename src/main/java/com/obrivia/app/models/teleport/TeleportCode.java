/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.obrivia.app.models.teleport;

public class TeleportCode {

}
