/*
 * Declares no fields or methods, so Gson parsing into it keeps no data.
 */
package com.obrivia.app.models.couponduniyasearch;

public class Websites {


}
