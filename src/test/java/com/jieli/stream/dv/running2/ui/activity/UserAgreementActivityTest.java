/*
 * Robolectric test that sets up the user agreement screen. It checks that the WebView, taken as
 * the first child of the content frame, last loaded the agreement page's address.
 */
package com.jieli.stream.dv.running2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    @Test
    public void screenLoadsTheAgreementAddress() {
        UserAgreementActivity activity = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The screen's layout must put the WebView as the first direct child of
        // android.R.id.content, or the cast fails.
        WebView webView = (WebView) content.getChildAt(0);

        assertEquals("http://portal.example:28111/app/app.user.service.protocol.html",
                shadowOf(webView).getLastLoadedUrl());
    }
}
