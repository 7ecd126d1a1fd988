package com.jieli.stream.dv.running2.ui.activity.me;

import com.jieli.stream.dv.running2.ui.base.BaseActivity;

/**
 * description:语言切换界面
 */
public class LanguageActivity extends BaseActivity {
}
