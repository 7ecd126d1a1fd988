/*
 * Base class for the app's full-screen activities. onCreate fixes the setup order, so subclasses
 * only supply a layout id and three init hooks. It registers the activity with ActivityUtil on
 * create and removes it on destroy, and binds ButterKnife views after setContentView and unbinds
 * them on destroy. It also offers a loading dialog that is built on first use, and the back key
 * finishes the activity directly.
 */
package com.lanlavia.zxufo.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.utils.ActivityUtil;
import com.lanlavia.zxufo.utils.Logger;
import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity {

  /**
   * Set to this in onCreate, so subclasses and their listeners can use it as a Context.
   */
  protected Context mContext;
  private Unbinder unbinder;
  private Dialog mDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mContext = this;
    // The full-screen flag is set before the content view is inflated.
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    ActivityUtil.addActivity(this);
    // The layout must be set before ButterKnife.bind looks up views, and the hooks run after
    // binding, so initViews can use @BindView fields.
    setContentView(getLayoutId());
    unbinder = ButterKnife.bind(this);
    initVariables();
    initViews(savedInstanceState);
    initData();
  }

  /**
   * 初始化变量
   */
  protected abstract void initVariables();

  /**
   * 初始化view
   */
  protected abstract void initViews(Bundle savedInstanceState);

  /**
   * 初始化数据
   */
  protected abstract void initData();

  /**
   * 获取布局id
   */
  protected abstract int getLayoutId();


  /**
   * The dialog is built once and reused, so isCancle only takes effect on the first call; later
   * calls reshow it, and the tip text is replaced only when tips is non-empty.
   */
  public void showProcessDialog(boolean isCancle, String tips) {
    if (mDialog == null) {
      mDialog = new Dialog(this, R.style.AlertDialogStyle);
      /**设置无标题*/
      mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      mDialog.setContentView(R.layout.dialog_process_loading);
      mDialog.setCancelable(isCancle);
    }
    if (mDialog != null && !mDialog.isShowing() && mDialog.getWindow() != null && mDialog.getWindow().getDecorView() != null)
      mDialog.show();

    if (!TextUtils.isEmpty(tips)) {
      TextView tvTips = mDialog.findViewById(R.id.tv_tips);
      tvTips.setText(tips);
    }
  }

  public void dismissProgressDialog() {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The generated unbind clears the view bindings and throws if they were already cleared.
    unbinder.unbind();
    ActivityUtil.removeActivity(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back on key-down finishes at once and consumes the event, so the default back handling does
    // not run.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      Logger.d("onKeyDown ", " onKeyDown ");
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
