/*
 * An activity with no members of its own; all its behaviour comes from BaseActivity.
 */
package com.jieli.stream.dv.running2.wxapi;

import com.jieli.stream.dv.running2.ui.base.BaseActivity;

public class WXEntryActivity extends BaseActivity {
}
