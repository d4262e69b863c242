package com.zalratec.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    /**
     * Shows the fragment of the given class in the container and hides the current one. A fragment
     * of that class that the container already holds (found by the class name as its tag) is shown
     * again rather than made anew; a new one gets args as its arguments.
     *
     * @return the fragment now shown
     */
    public static Fragment switchFragmentEasy(FragmentManager manager, int containerId, Fragment current,
                                              Class<? extends Fragment> clazz, Bundle args, boolean addToBackStack) {
        String tag = clazz.getName();
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot create " + tag, e);
            }
            fragment.setArguments(args);
            transaction.add(containerId, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        if (current != null && current != fragment) {
            transaction.hide(current);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
        return fragment;
    }
}
