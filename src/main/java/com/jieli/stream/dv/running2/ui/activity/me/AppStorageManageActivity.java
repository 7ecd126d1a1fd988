package com.jieli.stream.dv.running2.ui.activity.me;

import com.jieli.stream.dv.running2.ui.base.BaseActivity;

/**
 * APP存储管理
 */
public class AppStorageManageActivity extends BaseActivity {
}
