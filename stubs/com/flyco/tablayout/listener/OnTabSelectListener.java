// Stand-in for the FlycoTabLayout library, which no Maven registry serves: the members the code calls.
package com.flyco.tablayout.listener;

/** Told when a tab is tapped: a new one is selected, or the selected one tapped again. */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
