/*
 * Computes a fingerprint of what is on screen by stamping visible views with an integer hash tag
 * and adding the tags up. Both public methods walk a view tree through collectVisibleViews. That
 * walk retags each visible view of a handled type as it goes, so the sum follows each view's
 * current class, text, progress, scroll position or child count, and size.
 */
package com.ixtelin.androidsdk.metrics.system;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewTagSummer {
    /**
     * Key under which the hash is stored with View.setTag(int, Object).
     */
    private static final int TAG_KEY = "IxteLinID".hashCode();

    public int sumWindowTags() {
        ArrayList<View> views = new ArrayList<View>();
        long result = 0;
        WindowManagerGlobal windowManager = WindowManagerGlobal.getInstance();
        if (windowManager != null) {
            // Only roots whose window currently has focus are summed.
            String[] viewRoots = windowManager.getViewRootNames();

            for (String viewRoot : viewRoots) {
                View rootView = windowManager.getRootView(viewRoot);
                if (rootView == null || !rootView.hasWindowFocus())
                    continue;
                views.add(rootView);
            }
            for (View view : views) {
                List<View> allViews = collectVisibleViews(view);
                for (int i = 0, l = allViews.size(); i < l; i++) {
                    View visibleView = allViews.get(i);
                    Object value = visibleView != null ? visibleView.getTag(TAG_KEY) : null;
                    // Accumulated in a long and narrowed to int on return, so a total beyond int
                    // range wraps.
                    result = result + ((value != null) ? (Integer) value : 0);
                }
            }
        }
        return (int) result;
    }

    public int sumViewTags(View view) {
        long result = 0;
        if (view != null) {
            List<View> allViews = collectVisibleViews(view);
            for (int i = 0, l = allViews.size(); i < l; i++) {
                View visibleView = allViews.get(i);
                Object value = visibleView != null ? visibleView.getTag(TAG_KEY) : null;
                result = result + ((value != null) ? (Integer) value : 0);
            }
        }
        return (int) result;
    }

    /**
     * Breadth-first walk: removing from the front of the list makes it a queue. Invisible views
     * and all their descendants are skipped, and the children of an AdapterView are not visited.
     */
    private List<View> collectVisibleViews(View decorView) {
        List<View> viewTreeStack = new ArrayList<View>();
        List<View> visibleViews = new ArrayList<View>();

        viewTreeStack.add(decorView);

        // explore the view tree
        while (!viewTreeStack.isEmpty()) {
            View view = viewTreeStack.remove(0);
            if (view.getVisibility() == View.VISIBLE) {
                tagView(view);
                visibleViews.add(view);
                if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                    ViewGroup vg = (ViewGroup) view;
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        viewTreeStack.add(vg.getChildAt(i));
                    }
                }
            }
        }
        return visibleViews;
    }

    /**
     * Branch order matters: EditText and Button are TextView subclasses, and ScrollView and
     * AdapterView are ViewGroups, so the specific checks must come first. Views of other types get
     * no new tag and contribute whatever tag they already carried.
     */
    private void tagView(View view) {

        String viewMetaInfo = "";

        if (view instanceof EditText) {
            viewMetaInfo = ", Text: " + ((EditText) view).getText();
        } else if (view instanceof Button) {
            viewMetaInfo = ", Text: " + ((Button) view).getText();
        } else if (view instanceof SeekBar) {
            viewMetaInfo = ", Progress: " + ((SeekBar) view).getProgress();
        } else if (view instanceof ScrollView) {
            viewMetaInfo = ": [" + view.getScrollX() + ", " + view.getScrollY() + "]";
        } else if (view instanceof AdapterView) {
            viewMetaInfo = ", ChildCount: " + ((AdapterView) view).getChildCount();
        } else if (view instanceof TextView) {
            viewMetaInfo = truncateText(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            viewMetaInfo = ", ChildCount: " + ((ViewGroup) view).getChildCount();
        } else {
            return;
        }

        StringBuilder viewInfo = new StringBuilder();
        viewInfo.append(view.getClass().getName()).append(viewMetaInfo);

        int hashCode = computeTagHash(view, viewInfo.toString());

        view.setTag(TAG_KEY, hashCode);
    }

    /**
     * For example, a 1080x1920 ScrollView scrolled to y 240 hashes the string
     * android.widget.ScrollView: [0, 240], 1080x1920.
     */
    private int computeTagHash(View view, String viewInfo) {
        return (viewInfo + ", " + view.getWidth() + "x" + view.getHeight() + ".").hashCode();
    }

    /**
     * Keeps at most the first 100 characters of a TextView's text.
     */
    private String truncateText(String text) {
        int length = text.length();
        return (length > 100) ? text.substring(0, 100) : text;
    }
}
