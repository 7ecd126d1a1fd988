/*
 * Declares an activity screen that adds nothing to its base activity.
 */
package com.jieli.stream.dv.running2.ui.activity;

import com.jieli.stream.dv.running2.ui.base.BaseActivity;

public class FlashActivity extends BaseActivity {
}
