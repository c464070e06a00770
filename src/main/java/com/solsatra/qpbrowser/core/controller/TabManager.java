/*
 * Keeps the ordered list of browser tabs, capped at the host's maximum count, and the index of the
 * selected one, with -1 meaning none. Tabs are created by the add methods, which return null once
 * the list is full, and are selected or removed through selectTab and removeTab. Selecting and
 * removing look up each tab's HomeFragment in the activity's FragmentManager under the tag "home"
 * plus the tab's hashCode, and pass it to the tab's select, deselect or destroy.
 */
package com.solsatra.qpbrowser.core.controller;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solsatra.qpbrowser.favorite.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：管理标签页列表及当前选中的标签
 */
public class TabManager {
    private final BrowserController2 host;
    private int currentIndex = -1; // 当前选中的tab
    private ArrayList<Tab> tabs; //tab管理
    private int maxTabs; // 最大的tab数
    private FragmentManager fragmentManager;

    public TabManager(BrowserController2 host) {
        this.host = host;
        maxTabs = host.getMaxCount();
        tabs = new ArrayList<Tab>(maxTabs);

        // The host's activity must be a FragmentActivity, or this cast throws ClassCastException.
        fragmentManager = ((FragmentActivity)host.getActivity()).getSupportFragmentManager();
    }

    //选中指定标签；isFix 为 true 时即使已是当前标签也重新选中
    private boolean selectTabInternal(Tab tab, boolean isFix) {
        Tab currentTab = getTab(currentIndex);

        // Selecting the tab that is already current does nothing and still returns true, unless
        // isFix forces a reselect.
        if (currentTab == tab && !isFix) {
            return true;
        }

        if (currentTab != null) {
            currentTab.deselect((HomeFragment)fragmentManager.findFragmentByTag("home"+currentTab.hashCode()));
            // The index is cleared first so that, if the new tab is null, the manager is left with
            // no selection and returns false.
            currentIndex = -1;
        }

        if (tab == null) {
            return false;
        }

        currentIndex = tabs.indexOf(tab);

        tab.select((HomeFragment)fragmentManager.findFragmentByTag("home"+tab.hashCode()));
        return true;
    }


    public boolean hasCapacity() {
        // Example: with maxTabs 5 and five tabs this is false, so every add method returns null.
        return maxTabs > tabs.size();
    }

    Tab addBlankTab() {
        if (!hasCapacity()) {
            return null;
        }
        final Tab l = new Tab(host, null,true);
        tabs.add(l);
        return l;
    }

    public Tab addTab(String url, boolean isFix) {
        if (!hasCapacity()) {
            return null;
        }
        final Tab lastTab = new Tab(host, url, isFix);
        tabs.add(lastTab);
        return lastTab;
    }

    Tab newTab(boolean showTab) {
        return addBlankTab();
    }

    Tab addUrlTab(String url) {
        if (!hasCapacity()) {
            return null;
        }
        final Tab tab = new Tab(host,url,true);
        tabs.add(tab);
        return tab;
    }

    public boolean removeTab(Tab t) {
        if (t == null) {
            return false;
        }
        final Tab currentTab = getCurrentTab();
        tabs.remove(t);
        if (currentTab == t) {
            t.deselect((HomeFragment)fragmentManager.findFragmentByTag("home"+t.hashCode()));
            currentIndex = -1;

        } else {
            // Removal shifts later tabs down, so the current tab's index is found again: with tabs
            // A, B, C and C current at 2, removing A moves C to 1.
            currentIndex = indexOfTab(currentTab);
        }
        t.destroy(fragmentManager.findFragmentByTag("home"+t.hashCode()));

        return true;
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    public Tab getCurrentTab() {
        return getTab(currentIndex);
    }

    public Tab getTab(int position) {
        if (position >= 0 && position < tabs.size()) {
            return tabs.get(position);
        }

        return null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int indexOfTab(Tab tab) {
        if (tab == null) {
            return -1;
        }

        return tabs.indexOf(tab);
    }

    public List<Tab> getTabs() {
        return tabs;
    }


    public boolean closeTab(int position) {
        final Tab tab = getTab(position);
        if (tab == null) {
            return false;
        }
        return selectTab(tab);
    }


    public boolean selectTab(Tab tab) {
        return selectTabInternal(tab, false);
    }
}
