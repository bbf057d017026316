/*
 * Assigns the six movie card views of a FragmentVerticalSearch.MoviesViewHolder from its root view
 * by id and clears them on unbind. Construction binds the views; unbind releases the holder and
 * its views and may be called once.
 */
package com.obrivia.app.features.conversation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentVerticalSearch$MoviesViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the binding is released.
   */
  private FragmentVerticalSearch.MoviesViewHolder target;

  @UiThread
  public FragmentVerticalSearch$MoviesViewHolder_ViewBinding(
      FragmentVerticalSearch.MoviesViewHolder target, View source) {
    this.target = target;

    target.movieWrapper = Utils.findRequiredView(source, R.id.movie_wrapper, "field 'movieWrapper'");
    // The thumbnail, name, genre and starring lookups also check the view type, so the layout must
    // use an ImageView and TextViews for those ids.
    target.movieThumb = Utils.findRequiredViewAsType(source, R.id.movie_thumb, "field 'movieThumb'", ImageView.class);
    target.movieName = Utils.findRequiredViewAsType(source, R.id.movie_name, "field 'movieName'", TextView.class);
    target.movieGenre = Utils.findRequiredViewAsType(source, R.id.movie_genre, "field 'movieGenre'", TextView.class);
    target.movieStarring = Utils.findRequiredViewAsType(source, R.id.movie_starring, "field 'movieStarring'", TextView.class);
    target.movieSend = Utils.findRequiredView(source, R.id.movie_send, "field 'movieSend'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentVerticalSearch.MoviesViewHolder target = this.target;
    // A repeated unbind throws rather than silently succeeding.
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
