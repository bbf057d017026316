/*
 * Full-screen dialog with no title and a transparent background that shows one image Glide loads
 * from the given URL. The constructor builds the views, shows a progress bar, starts the load and
 * calls show() itself, so constructing it displays it. When the image arrives it replaces the
 * progress bar; on failure the bar is only hidden. Both callbacks cast the context to Activity and
 * do nothing once it is finishing, so the context passed in must be an Activity.
 */
package com.obrivia.app.features.stitch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obrivia.app.R;

public class DialogStitchFilterPreview extends Dialog {

  private ImageView imageView;

  Context context;
  private ProgressBar progressBar;

  public DialogStitchFilterPreview(final Context context, String imageUrl) {
    super(context);

    this.context = context;

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // A transparent window background leaves only the layout's own content visible.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.dialog_stitch_sticker_filter);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    setCanceledOnTouchOutside(true);
    this.imageView = findViewById(R.id.imageview_preview);
    progressBar = findViewById(R.id.progressbar);
    progressBar.setVisibility(View.VISIBLE);

    // A SimpleTarget is used so the drawable is set by hand, after the finishing check.
    Glide.with(context).load(imageUrl).into(new SimpleTarget<Drawable>() {
      @Override
      public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (context != null && !((Activity) context).isFinishing()) {
          progressBar.setVisibility(View.GONE);

          imageView.setImageDrawable(resource);

        }
      }

      @Override
      public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (context != null && !((Activity) context).isFinishing()) {
          progressBar.setVisibility(View.GONE);

        }
      }
    });
    show();
  }
}
