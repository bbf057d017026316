/*
 * Wraps the JSON object under the photo key in a Photo_ instance, one level deep.
 */
package com.obrivia.app.models.food;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Photo {

@SerializedName("photo")
@Expose
private Photo_ photo;

public Photo_ getPhoto() {
return photo;
}

public void setPhoto(Photo_ photo) {
this.photo = photo;
}

}
