package com.zalratec.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Looks the view up in this fragment's own view, which exists from onViewCreated on.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    /**
     * Hands a command to the host activity, when it is a FragmentCallback; StartActivity takes the
     * command as the tab to show.
     */
    protected void dispatchCommand(int id, Bundle args) {
        if (getActivity() instanceof FragmentCallback) {
            ((FragmentCallback) getActivity()).onFragmentCallback(this, id, args);
        }
    }
}
