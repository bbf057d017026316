/*
 * Wires a shared-location holder to its row's views by id and releases them in unbind. The
 * constructor fills title, time, the map and the overlay as required views and name, receipt and
 * avatar as optional ones. unbind nulls all seven and drops the holder, so it may be called only
 * once.
 */
package com.obrivia.app.features.conversation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.obrivia.app.R;

/**
 * Binds a shared-location row: map, title, time and the overlay that opens the map app. Name,
 * receipt and avatar are optional because the mine and other layouts differ.
 */
public class FragmentConversationAdapter$LocationShareViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null here makes a second unbind throw.
   */
  private FragmentConversationAdapter.LocationShareViewHolder target;

  @UiThread
  public FragmentConversationAdapter$LocationShareViewHolder_ViewBinding(FragmentConversationAdapter.LocationShareViewHolder target, View source) {
    this.target = target;

    // A missing required id throws with the quoted field name, so every layout used for this
    // holder must contain title, time, map_view and overlay.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Optional: name stays null in a layout without it, and the same holds for receipt and avatar.
    target.name = Utils.findOptionalViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.receipt = Utils.findOptionalViewAsType(source, R.id.receipt, "field 'receipt'", ViewFlipper.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
    // Looked up without a type, so overlay is stored as a plain View with no cast check.
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.avatar = Utils.findOptionalViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentConversationAdapter.LocationShareViewHolder target = this.target;
    // Guards against a second unbind by throwing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.name = null;
    target.time = null;
    target.receipt = null;
    target.mapView = null;
    target.overlay = null;
    target.avatar = null;
  }
}
