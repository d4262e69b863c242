/*
 * Declares one callback method that receives a fragment, an int flag and a Bundle.
 */
package com.zalratec.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface FragmentCallback {
    public void onFragmentCallback(Fragment fragment, int flag, Bundle bundle);
}
