/*
 * Connects FragemntMovieDescriptionChat's annotated fields to views: the constructor looks up each
 * id in the given root view and assigns the view to its field, and unbind sets the same fields
 * back to null.
 */
package com.obrivia.app.features.movies.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragemntMovieDescriptionChat_ViewBinding implements Unbinder {
  private FragemntMovieDescriptionChat target;

  @UiThread
  public FragemntMovieDescriptionChat_ViewBinding(FragemntMovieDescriptionChat target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in the message.
    target.imageMovieTrailer = Utils.findRequiredViewAsType(source, R.id.image_movie_trailer, "field 'imageMovieTrailer'", ImageView.class);
    target.movieCast = Utils.findRequiredViewAsType(source, R.id.txt_movie_cast, "field 'movieCast'", TextView.class);
    target.movieName = Utils.findRequiredViewAsType(source, R.id.txt_movie_name, "field 'movieName'", TextView.class);
    target.movieGenre = Utils.findRequiredViewAsType(source, R.id.txt_movie_genre, "field 'movieGenre'", TextView.class);
    target.movieSynopsis = Utils.findRequiredViewAsType(source, R.id.txt_movie_synopsis, "field 'movieSynopsis'", TextView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.play_button, "field 'playButton'", ImageView.class);
  }

  /**
   * Subclasses that override unbind must call this implementation.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragemntMovieDescriptionChat target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageMovieTrailer = null;
    target.movieCast = null;
    target.movieName = null;
    target.movieGenre = null;
    target.movieSynopsis = null;
    target.playButton = null;
  }
}
