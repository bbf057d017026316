/*
 * Callback interface for taps on card list items: selection, click and long click, each with the
 * tapped view and its adapter position.
 */
package com.library.zomato.ordering.views;

import android.view.View;

/**
 * Hears taps on the cards of a card list.
 */
public interface CardItemListener {

    void onItemSelected(View view, int position);

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
