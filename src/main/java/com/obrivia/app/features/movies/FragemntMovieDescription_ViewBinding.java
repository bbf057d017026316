/*
 * Connects the description fragment's annotated view fields to views found in its inflated layout,
 * and clears them again on unbind. ButterKnife.bind in FragemntMovieDescription creates an
 * instance of this class by naming convention. The constructor fills the six fields and unbind
 * sets them back to null.
 */
package com.obrivia.app.features.movies;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragemntMovieDescription_ViewBinding implements Unbinder {
  private FragemntMovieDescription target;

  @UiThread
  public FragemntMovieDescription_ViewBinding(FragemntMovieDescription target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or the view has another
    // type, naming the field in the message.
    target.imageMovieTrailer = Utils.findRequiredViewAsType(source, R.id.image_movie_trailer,
        "field 'imageMovieTrailer'", ImageView.class);
    target.movieCast = Utils.findRequiredViewAsType(source, R.id.txt_movie_cast,
        "field 'movieCast'", TextView.class);
    target.movieName = Utils.findRequiredViewAsType(source, R.id.txt_movie_name,
        "field 'movieName'", TextView.class);
    target.movieGenre = Utils.findRequiredViewAsType(source, R.id.txt_movie_genre,
        "field 'movieGenre'", TextView.class);
    target.movieSynopsis = Utils.findRequiredViewAsType(source, R.id.txt_movie_synopsis,
        "field 'movieSynopsis'", TextView.class);
    target.playButton = Utils.findRequiredView(source, R.id.play_button, "field 'playButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragemntMovieDescription target = this.target;
    // unbind may run only once per binding: the target is nulled first, so a second call fails
    // here.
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
