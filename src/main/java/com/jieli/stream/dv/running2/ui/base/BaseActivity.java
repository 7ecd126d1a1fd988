package com.jieli.stream.dv.running2.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lanlavia.zxufo.BaseApplication;

/**
 * Common base of the V2 screens: holds the application and swaps fragments.
 */
public class BaseActivity extends FragmentActivity {
    protected BaseApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless the manifest's application class is BaseApplication.
        mApplication = (BaseApplication) getApplication();
    }

    /**
     * Shows the fragment in the container under the tag, replacing what was there.
     */
    protected void changeFragment(int containerViewId, Fragment fragment, String tag) {
        // The commit is applied later, not at once.
        getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment, tag).commit();
    }
}
