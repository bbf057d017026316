/*
 * Binds the weather card's holder to its views by id and clears them in unbind. time, title and
 * image are required, and avatar and name may be absent. Unlike most rows there is no receipt
 * lookup.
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

/**
 * Binds the bot's weather card; avatar and name are optional.
 */
public class FragmentConversationAdapter$WeatherViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes a second unbind throw.
   */
  private FragmentConversationAdapter.WeatherViewHolder target;

  @UiThread
  public FragmentConversationAdapter$WeatherViewHolder_ViewBinding(FragmentConversationAdapter.WeatherViewHolder target, View source) {
    this.target = target;

    // Optional: avatar and name stay null in a layout without these ids.
    target.avatar = Utils.findOptionalViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findOptionalViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // A layout without time, title or image makes binding throw with the quoted field name.
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentConversationAdapter.WeatherViewHolder target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.time = null;
    target.title = null;
    target.image = null;
  }
}
