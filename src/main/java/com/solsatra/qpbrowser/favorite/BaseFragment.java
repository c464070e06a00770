package com.solsatra.qpbrowser.favorite;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the home, news, reader and list fragments: holds the host context, which the
 * subclasses read under three names.
 */
public class BaseFragment extends Fragment {
    protected Context c;
    protected Context mContext;
    protected Context context;

    /**
     * Set before super.onAttach, so a subclass's onAttach(Activity) already sees the context.
     */
    @Override
    public void onAttach(Context host) {
        c = host;
        mContext = host;
        context = host;
        super.onAttach(host);
    }
}
