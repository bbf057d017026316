/*
 * Wrapper that mirrors one level of JSON nesting, so Gson maps the object under the "collection"
 * key straight into a Collection_.
 */
package com.obrivia.app.models.zomato.citycollections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Collection {

@SerializedName("collection")
@Expose
private Collection_ collection;

public Collection_ getCollection() {
return collection;
}

public void setCollection(Collection_ collection) {
this.collection = collection;
}

}
