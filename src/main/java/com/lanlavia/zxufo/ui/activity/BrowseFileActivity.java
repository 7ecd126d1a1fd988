package com.lanlavia.zxufo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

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
        return R.layout.activity_browse_file;
    }

    @OnClick(R.id.ll_back)
    void backClickEvent(View view) {
        finish();
    }

    @OnClick(R.id.iv_picture)
    void pictureClickEvent(View view) {
        // file_type_bundle 0 opens ScanFileActivity in picture mode.
        Intent intent = new Intent(mContext, ScanFileActivity.class);
        intent.putExtra("file_type_bundle", 0);
        startActivity(intent);
    }

    @OnClick(R.id.iv_video)
    void videoClickEvent(View view) {
        Intent intent = new Intent(mContext, ScanFileActivity.class);
        // file_type_bundle 1 opens ScanFileActivity in video mode.
        intent.putExtra("file_type_bundle", 1);
        startActivity(intent);
    }

    @OnClick(R.id.iv_record)
    void recordClickEvent(View view) {
        Intent intent = new Intent(mContext, SDcardFileActivity.class);
        startActivity(intent);
    }
}
