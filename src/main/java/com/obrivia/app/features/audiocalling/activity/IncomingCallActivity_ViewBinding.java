/*
 * Connects an IncomingCallActivity to its layout: the constructor looks up six optional views into
 * the activity's fields and four required views whose clicks are forwarded to the activity's
 * handler methods. The one-argument constructor searches from the window's decor view, so the
 * content view must already be set when it runs. unbind reverses the work by nulling the fields
 * and detaching the listeners, and it can run only once, since a second call throws
 * IllegalStateException.
 */
package com.obrivia.app.features.audiocalling.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrivia.app.R;

public class IncomingCallActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can reach the activity's fields; null means the bindings are already cleared.
   */
  private IncomingCallActivity target;

  private View viewBlockUser;

  private View viewDecline;

  private View viewAccept;

  private View viewMuteWrapper;

  @UiThread
  public IncomingCallActivity_ViewBinding(IncomingCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IncomingCallActivity_ViewBinding(final IncomingCallActivity target, View source) {
    this.target = target;

    View view;
    // Optional lookups leave the field null when the id is absent from the layout, so the activity
    // has to null-check these six before use.
    target.textViewHeader = Utils.findOptionalViewAsType(source, R.id.textview_header, "field 'textViewHeader'", TextView.class);
    target.textViewHeaderTitle = Utils.findOptionalViewAsType(source, R.id.title, "field 'textViewHeaderTitle'", TextView.class);
    target.textViewNumber = Utils.findOptionalViewAsType(source, R.id.number, "field 'textViewNumber'", TextView.class);
    target.simpleDraweeView = Utils.findOptionalViewAsType(source, R.id.gif, "field 'simpleDraweeView'", SimpleDraweeView.class);
    target.progressBarTimer = Utils.findOptionalViewAsType(source, R.id.progressBar_submit, "field 'progressBarTimer'", CircularProgressView.class);
    target.videoView = Utils.findOptionalViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    // Required lookups throw if the id is missing; the view is stored in a field so unbind can
    // remove its listener later.
    view = Utils.findRequiredView(source, R.id.block_user, "method 'onBlockUserClick'");
    viewBlockUser = view;
    // The debouncing listener ignores a tap that arrives before the previous click has finished
    // being handled, so a quick double tap triggers the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlockUserClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.decline, "method 'onDeclineClick'");
    viewDecline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeclineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.accept, "method 'onAcceptClick'");
    viewAccept = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mute_wrapper, "method 'onMuteWrapperClick'");
    viewMuteWrapper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMuteWrapperClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IncomingCallActivity target = this.target;
    // Checking for null before clearing makes unbind one-shot and stops a second call from
    // touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewHeader = null;
    target.textViewHeaderTitle = null;
    target.textViewNumber = null;
    target.simpleDraweeView = null;
    target.progressBarTimer = null;
    target.videoView = null;

    // Removing each listener drops the anonymous class's reference to the activity, so these views
    // no longer keep it reachable.
    viewBlockUser.setOnClickListener(null);
    viewBlockUser = null;
    viewDecline.setOnClickListener(null);
    viewDecline = null;
    viewAccept.setOnClickListener(null);
    viewAccept = null;
    viewMuteWrapper.setOnClickListener(null);
    viewMuteWrapper = null;
  }
}
