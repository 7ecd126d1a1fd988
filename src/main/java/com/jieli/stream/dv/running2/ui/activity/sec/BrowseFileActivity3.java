/*
 * A menu screen with four tappable views. Back closes the activity. Picture and video both open
 * ScanFileActivity2, and record opens SDcardFileActivity2 with no extras. The handlers are
 * package-private so that BrowseFileActivity3_ViewBinding, in the same package, can call them from
 * its listeners. The layout comes from getLayoutId, and the three init hooks are empty.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.ui.activity.BaseActivity;

public class BrowseFileActivity3 extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browse_file;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
    }


    @Override
    protected void initVariables() {

    }

    @OnClick(R.id.ll_back)
    void backClickEvent(View view) {
        finish();
    }

    @OnClick(R.id.iv_picture)
    void pictureClickEvent(View view) {
        // Picture and video share one target screen, and only the FILE_TYPE_BUNDLE extra tells it
        // which kind to list.
        Intent intent = new Intent(mContext, ScanFileActivity2.class);
        intent.putExtra(Constants.BundleKey.FILE_TYPE_BUNDLE, Constants.BundleKey.FILE_TYPE_PICTURE);
        startActivity(intent);
    }

    @OnClick(R.id.iv_video)
    void videoClickEvent(View view) {
        Intent intent = new Intent(mContext, ScanFileActivity2.class);
        intent.putExtra(Constants.BundleKey.FILE_TYPE_BUNDLE, Constants.BundleKey.FILE_TYPE_VEDIO);
        startActivity(intent);
    }

    @OnClick(R.id.iv_record)
    void recordClickEvent(View view) {
        startActivity(new Intent(mContext, SDcardFileActivity2.class));
    }
}
