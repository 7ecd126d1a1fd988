/*
 * Shows three preference checkboxes and a reset row. initData loads each box from ShareUtil, and
 * onCheckedChanged, the single listener for all three, writes each toggle straight back to
 * ShareUtil. The reset row clears the stored trim value and shows a confirmation toast.
 */
package com.lanlavia.zxufo.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.utils.FTPClientUtil;
import com.lanlavia.zxufo.utils.ShareUtil;
import com.lanlavia.zxufo.utils.Tshow;

import org.apache.commons.net.ftp.FTPClient;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
    private final static String TAG = SettingActivity.class.getSimpleName();

    @BindView(R.id.cb_auto_save)
    CheckBox cbAutoSave;

    @BindView(R.id.cb_left_hand)
    CheckBox cbLeftHand;

    @BindView(R.id.cb_720p)
    CheckBox cbHigh;

    FTPClientUtil ftpClientUtil;
    FTPClient mFTPClient;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // If initViews runs before initData, these listeners are already attached when initData
        // calls setChecked, so loading a true value fires onCheckedChanged and writes that same
        // value back.
        cbAutoSave.setOnCheckedChangeListener(this);
        cbLeftHand.setOnCheckedChangeListener(this);
        cbHigh.setOnCheckedChangeListener(this);

    }

    @Override
    protected void initData() {
        // Each box starts from its stored value, so the screen reflects what the last toggle
        // saved.
        cbAutoSave.setChecked(ShareUtil.getIsAutoSaveParam(mContext));
        cbLeftHand.setChecked(ShareUtil.getIsLeftHandMode(mContext));
        cbHigh.setChecked(ShareUtil.getIsReview720P(mContext));

    }

    @OnClick(R.id.ll_back)
    void backClickEvent(View view) {
        finish();
    }

    @OnClick(R.id.rl_reset)
    void resetClickEvent(View view) {

        Log.e(TAG, "resetClickEvent ");
        ShareUtil.clearTrimValue(mContext);
        Tshow.showShort(this, R.string.sa_reset_success);


    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the view id; an unmatched id leaves the preferences unchanged.
        switch (buttonView.getId()) {
            case R.id.cb_auto_save:
                ShareUtil.setIsAutoSaveParam(mContext, isChecked);
                break;

            case R.id.cb_left_hand:
                ShareUtil.setIsLeftHandMode(mContext, isChecked);
                break;

            case R.id.cb_720p:
                ShareUtil.setReview720P(mContext, isChecked);
                break;

            default:
                break;
        }
    }
}
