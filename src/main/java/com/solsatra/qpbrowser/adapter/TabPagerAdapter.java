/*
 * Feeds a three-page pager with a history page, a cache page and a favorites page, in that order.
 * All three fragments and their titles are created once in the constructor. Each fragment gets a
 * bundle with a "type" value and the shared "isadd" flag. resetFragments and setListener forward
 * the same call to all three pages.
 */
package com.solsatra.qpbrowser.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.favorite.CacheListFragment;
import com.solsatra.qpbrowser.favorite.FavoriteListFragment2;
import com.solsatra.qpbrowser.favorite.RecordListFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private FavoriteListFragment2 pageTwoFragment;
    private CacheListFragment pageOneFragment;
    private RecordListFragment pageZeroFragment;
    private String[] titles;

    public TabPagerAdapter(FragmentManager fm, Context context, boolean isadd) {
        super(fm);
        // Title order matches getItem: position 0 is history, 1 is cache and 2 is the collection
        // page.
        titles = new String[]{context.getString(R.string.history), context.getString(R.string.cache), context.getString(R.string.collection)};

        // The favorites page gets type 1, the cache page type 3 and the history page type 0, and
        // each also gets the constructor's isadd value.
        pageTwoFragment = FavoriteListFragment2.newInstance(2);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putBoolean("isadd", isadd);
        pageTwoFragment.setArguments(bundle);
        pageOneFragment = CacheListFragment.newInstance(1);
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type",3);
        bundle1.putBoolean("isadd",isadd);
        pageOneFragment.setArguments(bundle1);
        pageZeroFragment = RecordListFragment.newInstance(0);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type",0);
        bundle2.putBoolean("isadd",isadd);
        pageZeroFragment.setArguments(bundle2);
    }

    public void resetFragments() {
        // Each page receives the same call, with 0 and two 0.0F values.
        pageTwoFragment.onPopupTouch(0, 0.0F, 0.0F);
        pageZeroFragment.onPopupTouch(0, 0.0F, 0.0F);
        pageOneFragment.onPopupTouch(0, 0.0F, 0.0F);

    }

    public void setListener(MainPagerAdapter.OnTitleChangeListener listener) {
        pageTwoFragment.setAdapterListener(listener);
        pageZeroFragment.setAdapterListener(listener);
        pageOneFragment.setAdapterListener(listener);

    }

    @Override
    public int getCount() {
        // Always three, the length of the titles array built in the constructor.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 returns the favorites fragment. FragmentPagerAdapter
        // calls getItem only when no fragment is stored yet for that position.
        if (position == 0) {
            return pageZeroFragment;
        } else if (position == 1) {
            return pageOneFragment;
        } else {
            return pageTwoFragment;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
