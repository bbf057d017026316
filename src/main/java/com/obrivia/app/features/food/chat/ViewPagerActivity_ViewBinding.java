/*
 * Butter Knife binding for the chat gallery activity. It binds the single pager field by ID, using
 * the window's decor view as root when only the activity is given, and unbind clears the field,
 * throwing if called twice.
 */
package com.obrivia.app.features.food.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class ViewPagerActivity_ViewBinding implements Unbinder
    {
    private ViewPagerActivity target;

    @UiThread
    public ViewPagerActivity_ViewBinding(ViewPagerActivity target)
        {
        // Requires setContentView to have run first, as onCreate does before calling
        // ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
        }

    @UiThread
    public ViewPagerActivity_ViewBinding(ViewPagerActivity target, View source)
        {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        }

    @Override
    @CallSuper
    public void unbind()
        {
        ViewPagerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        }
    }
