/*
 * Backs a three-page pager with fragments that are built once in the constructor and handed out by
 * position: page 0 shows FavoriteListFragment2, page 1 CacheListFragment and page 2
 * RecordListFragment. The titles array fixes the page count, so the pager asks getItem only for
 * positions 0 to 2. The resetAll, setListenerAll, pauseAll and resumeAll methods forward one call
 * to all three fragments, giving the host a single place to drive them together.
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

public class MainPagerAdapter extends FragmentPagerAdapter {
    private FavoriteListFragment2 listFragment;
    private RecordListFragment logFragment;
    private final CacheListFragment runningFragment;
    private String[] titles;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Title order must match the positions in getItem: list, running, then log.
        titles =  new String[] {
                context.getString(R.string.app_list),
                context.getString(R.string.app_running),
                context.getString(R.string.log_title)};
        listFragment = FavoriteListFragment2.newInstance(0);
        // These list arguments (type 1, type_from true) are attached to listFragment further down,
        // after the running fragment is set up.
        Bundle argList = new Bundle();
        argList.putInt("type", 1);
        argList.putBoolean("type_from", true);
        runningFragment = CacheListFragment.newInstance(1);

        Bundle argRunning = new Bundle();
        argRunning.putInt("type", 3);
        runningFragment.setArguments(argRunning);

        listFragment.setArguments(argList);
        logFragment = RecordListFragment.newInstance(1);

        Bundle argLog = new Bundle();
        argLog.putInt("type", 2);
        logFragment.setArguments(argLog);
    }

    public void resetAll() {
        listFragment.updateScroll(0, 0, 0);
        logFragment.updateScroll(0, 0, 0);
        runningFragment.updateScroll(0, 0, 0);
    }

    public void setListenerAll(MainPagerAdapter.OnTitleChangeListener l) {
        listFragment.setAdapterListener(l);
        logFragment.setAdapterListener(l);
        runningFragment.setAdapterListener(l);
    }

    public void pauseAll() {
        listFragment.pause();
        logFragment.pause();
        runningFragment.pause();
    }

    public void resumeAll() {
        logFragment.resume();
        listFragment.resume();
        runningFragment.resume();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 falls through to the log fragment; with getCount at 3
        // that is only position 2.
        if (position == 0) {
            return listFragment;
        } else if (position == 1) {
            return runningFragment;
        } else {
            return logFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    public interface OnTitleChangeListener {
        void onTitleChanged(String subtitle);
    }
}
