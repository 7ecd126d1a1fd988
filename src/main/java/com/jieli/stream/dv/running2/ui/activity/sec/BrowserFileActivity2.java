/*
 * Hosts a single BrowseFileFragment in the container view of its layout, placed on creation and
 * tagged with the fragment class's simple name. The Wi-Fi callback methods it implements do
 * nothing.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import android.net.wifi.WifiInfo;
import android.os.Bundle;

import com.jieli.stream.dv.running2.interfaces.OnWifiCallBack;
import com.jieli.stream.dv.running2.ui.base.BaseActivity;
import com.jieli.stream.dv.running2.ui.base.BaseFragment;
import com.jieli.stream.dv.running2.ui.fragment.browse.BrowseFileFragment;
import com.lanlavia.zxufo.R;

/**
 * description: 浏览已经下载的文件（包括 图片 / 视频 ）
 */
public class BrowserFileActivity2 extends BaseActivity implements OnWifiCallBack {
    BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the fragment is placed, or R.id.container would not exist
        // yet.
        setContentView(R.layout.activity_browser_file2);
        mFragment = new BrowseFileFragment();
        changeFragment(R.id.container, mFragment, BrowseFileFragment.class.getSimpleName());

    }


    @Override
    public void onConnected(WifiInfo info) {

    }

    @Override
    public void onError(int errorType) {

    }
}
