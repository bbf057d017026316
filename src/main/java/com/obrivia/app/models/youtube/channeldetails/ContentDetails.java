/*
 * Gson model for a channel's content details: the "relatedPlaylists" JSON object is read into a
 * RelatedPlaylists instance, exposed through a getter and setter.
 */
package com.obrivia.app.models.youtube.channeldetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentDetails {

@SerializedName("relatedPlaylists")
@Expose
private RelatedPlaylists relatedPlaylists;

public RelatedPlaylists getRelatedPlaylists() {
return relatedPlaylists;
}

public void setRelatedPlaylists(RelatedPlaylists relatedPlaylists) {
this.relatedPlaylists = relatedPlaylists;
}

}
