/*
 * Wires the movie card's six child views into a MoviesViewHolder and later releases them. The
 * constructor looks each view up by id in the card's root view and stores it on the holder. unbind
 * drops the holder reference first and then nulls every field, so a second unbind throws instead
 * of touching a cleared holder.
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

public class FragmentMoviesChat$MoviesViewHolder_ViewBinding implements Unbinder {
  private FragmentMoviesChat.MoviesViewHolder target;

  @UiThread
  public FragmentMoviesChat$MoviesViewHolder_ViewBinding(FragmentMoviesChat.MoviesViewHolder target,
      View source) {
    this.target = target;

    // A required lookup fails with an error naming the field when the id is absent, so a card
    // layout missing any of these ids breaks when the holder is created rather than later on a
    // null view.
    target.movieWrapper = Utils.findRequiredView(source, R.id.movie_wrapper, "field 'movieWrapper'");
    // The typed lookup also casts, so these ids must name views of the stated classes.
    target.movieThumb = Utils.findRequiredViewAsType(source, R.id.movie_thumb, "field 'movieThumb'", ImageView.class);
    target.movieName = Utils.findRequiredViewAsType(source, R.id.movie_name, "field 'movieName'", TextView.class);
    target.movieGenre = Utils.findRequiredViewAsType(source, R.id.movie_genre, "field 'movieGenre'", TextView.class);
    target.movieStarring = Utils.findRequiredViewAsType(source, R.id.movie_starring, "field 'movieStarring'", TextView.class);
    target.movieSend = Utils.findRequiredView(source, R.id.movie_send, "field 'movieSend'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMoviesChat.MoviesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.movieWrapper = null;
    target.movieThumb = null;
    target.movieName = null;
    target.movieGenre = null;
    target.movieStarring = null;
    target.movieSend = null;
  }
}
