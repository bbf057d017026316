package com.obrivia.app.models.youtube.channeldetails;

/**
 * The playlists of a channel.
 */
public class RelatedPlaylists {
}
