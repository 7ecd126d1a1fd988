/*
 * Reads a page tag and a bundle from the starting intent. Only tag 8 with a non-empty path
 * proceeds; the path plays in a VideoView that fills the window, with standard media controls.
 * Every other case logs a warning and closes the activity at once. A playback error shows a short
 * toast and closes it too.
 */
package com.jieli.stream.dv.running2.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jieli.stream.dv.running2.ui.base.BaseActivity;
import com.jieli.stream.dv.running2.util.Dbug;
import com.jieli.stream.dv.running2.util.ToastUtil;
import com.lanlavia.zxufo.R;

/**
 * Shows the page named by the extra key_fragment_tag with its key_data; 8 plays the video whose
 * local path or URL is key_data's path_list.
 */
public class GenericActivity extends BaseActivity {
    private static final String TAG = "GenericActivity";
    public static final int FRAGMENT_VIDEO_PLAYER = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of -1 makes a missing extra count as an unknown page.
        int tag = getIntent().getIntExtra("key_fragment_tag", -1);
        Bundle data = getIntent().getBundleExtra("key_data");
        String path = data == null ? null : data.getString("path_list");
        // Tag 8 with path_list set continues; tag 8 with no key_data bundle, or any other tag,
        // finishes here.
        if (tag != FRAGMENT_VIDEO_PLAYER || TextUtils.isEmpty(path)) {
            Dbug.w(TAG, "nothing to show: tag " + tag + ", path " + path);
            finish();
            return;
        }
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.showToastShort(getString(R.string.fail_to_play));
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        videoView.setVideoPath(path);
        videoView.start();
    }
}
