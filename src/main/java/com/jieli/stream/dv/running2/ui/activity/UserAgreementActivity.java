/*
 * Builds its screen in code alone: onCreate creates a WebView, loads a fixed remote page into it
 * and sets it as the whole content view.
 */
package com.jieli.stream.dv.running2.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.jieli.stream.dv.running2.ui.base.BaseActivity;

/**
 * description: 调用WEBView显示协议。
 */
public class UserAgreementActivity extends BaseActivity {

    private final String USER_PROTOCOL = "http://portal.example:28111/app/app.user.service.protocol.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView=new WebView(this);
        webView.loadUrl(USER_PROTOCOL);
        // No layout resource is inflated, so the WebView fills the window.
        setContentView(webView);
    }
}
