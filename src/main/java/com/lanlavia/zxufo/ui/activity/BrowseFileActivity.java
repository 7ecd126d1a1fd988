/*
 * Menu screen with four tap targets. Back finishes it, the picture and video icons open
 * ScanFileActivity with the matching FILE_TYPE_BUNDLE value, and the record icon opens
 * SDcardFileActivity. It needs no setup beyond its layout, so the three init hooks stay empty.
 */
package com.lanlavia.zxufo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;

/**
 * 浏览文件
 */

public class BrowseFileActivity extends BaseActivity {


    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        // The layout must contain ll_back, iv_picture, iv_video and iv_record, because the
        // generated binding looks each one up as required.
        return R.layout.activity_browse_file;
    }

    @OnClick(R.id.ll_back)
    void backClickEvent(View view) {
        finish();
    }

    @OnClick(R.id.iv_picture)
    void pictureClickEvent(View view) {
        Intent intent = new Intent(mContext, ScanFileActivity.class);
        intent.putExtra(Constants.BundleKey.FILE_TYPE_BUNDLE, Constants.BundleKey.FILE_TYPE_PICTURE);
        startActivity(intent);
    }

    @OnClick(R.id.iv_video)
    void videoClickEvent(View view) {
        Intent intent = new Intent(mContext, ScanFileActivity.class);
        intent.putExtra(Constants.BundleKey.FILE_TYPE_BUNDLE, Constants.BundleKey.FILE_TYPE_VEDIO);
        startActivity(intent);
    }

    @OnClick(R.id.iv_record)
    void recordClickEvent(View view) {
        Intent intent = new Intent(mContext, SDcardFileActivity.class);
        startActivity(intent);
    }
}
