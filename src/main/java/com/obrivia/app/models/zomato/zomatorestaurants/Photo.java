/*
 * Gson wrapper whose one field holds the object found under the "photo" key as a Photo_.
 */
package com.obrivia.app.models.zomato.zomatorestaurants;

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
