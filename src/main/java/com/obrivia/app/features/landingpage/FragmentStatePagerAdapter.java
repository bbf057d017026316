/*
 * Supplies the landing page pager's tabs, creating a new fragment for each position and taking the
 * titles and the page count from one shared array.
 */
package com.obrivia.app.features.landingpage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obrivia.app.features.conversationoverview.FragmentChats;

public class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

  /**
   * The page count is this array's length, and getItem maps every position from 2 upward to
   * FragmentChats.
   */
  public static String[] TAB_TITLE_ARRAY = { "WORLD", "CHALLENGES", "CHATS" };

  FragmentStatePagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return new FragmentWorld();
      case 1:
        return new FragmentChallenges();
      default:
        return new FragmentChats();
    }
  }

  @Override public int getCount() {
    return TAB_TITLE_ARRAY.length;
  }

  @Override public CharSequence getPageTitle(int position) {
    // A position outside the array throws ArrayIndexOutOfBoundsException; with the three titles,
    // valid positions run from 0 to 2.
    return TAB_TITLE_ARRAY[position];
  }
}
