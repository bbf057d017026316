/*
 * Butter Knife binding for the food gallery activity. The constructor finds the pager, circle
 * indicator and indicator text by ID under a root view and assigns them to the activity's fields,
 * failing at once if one is missing or has the wrong type. unbind clears them again.
 */
package com.obrivia.app.features.food;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

import me.relex.circleindicator.CircleIndicator;

public class ViewPagerActivity_ViewBinding implements Unbinder
    {
    private ViewPagerActivity target;

    @UiThread
    public ViewPagerActivity_ViewBinding(ViewPagerActivity target)
        {
        // Uses the window's decor view as the root, so it must run after setContentView has placed
        // the layout.
        this(target, target.getWindow().getDecorView());
        }

    @UiThread
    public ViewPagerActivity_ViewBinding(ViewPagerActivity target, View source)
        {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'circleIndicator'", CircleIndicator.class);
        target.textViewIndicator = Utils.findRequiredViewAsType(source, R.id.textview_indicator, "field 'textViewIndicator'", TextView.class);
        }

    @Override
    @CallSuper
    public void unbind()
        {
        ViewPagerActivity target = this.target;
        // The first unbind nulls target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.circleIndicator = null;
        target.textViewIndicator = null;
        }
    }
