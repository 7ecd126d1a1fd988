package com.jieli.stream.dv.running2.ui.base;

import android.support.v4.app.Fragment;

/**
 * Common base of the screens' fragments.
 */
public class BaseFragment extends Fragment {
}
