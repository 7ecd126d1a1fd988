package com.jieli.stream.dv.running2.ui.activity.me;

import com.jieli.stream.dv.running2.ui.base.BaseActivity;

/**
 * description: 设备设置界面
 */
public class DeviceSettingActivity extends BaseActivity {
}
