/*
 * An empty class that declares no fields, methods or constructors of its own.
 */
package com.obrivia.app.models.rideavailabilityprodola;

public class RideEstimate {

}
