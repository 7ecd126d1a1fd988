/*
 * Links the four tappable views of a BrowseFileActivity3 layout to the activity's click methods,
 * and later undoes those links. The constructor finds each view by id in the source view and keeps
 * it in a field. It then installs a listener that forwards the tap to the matching target method.
 * unbind clears every listener and field and drops the target, so it can run once only, and a
 * second call throws IllegalStateException.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlavia.zxufo.R;

public class BrowseFileActivity3_ViewBinding<T extends BrowseFileActivity3> implements Unbinder {
    protected T target;
    private View llBackView;
    private View ivPictureView;
    private View ivVideoView;
    private View ivRecordView;

    @UiThread
    public BrowseFileActivity3_ViewBinding(T target, View source) {
        this.target = target;
        // The text names the bound method, and ButterKnife uses it in the error it raises when the
        // id is missing from the layout.
        llBackView = Utils.findRequiredView(source, R.id.ll_back, "method 'backClickEvent'");
        // DebouncingOnClickListener drops further taps until the main thread has handled the
        // current one, so a double tap does not open two screens.
        llBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backClickEvent(p0);
            }
        });
        ivPictureView = Utils.findRequiredView(source, R.id.iv_picture, "method 'pictureClickEvent'");
        ivPictureView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pictureClickEvent(p0);
            }
        });
        ivVideoView = Utils.findRequiredView(source, R.id.iv_video, "method 'videoClickEvent'");
        ivVideoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.videoClickEvent(p0);
            }
        });
        ivRecordView = Utils.findRequiredView(source, R.id.iv_record, "method 'recordClickEvent'");
        ivRecordView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.recordClickEvent(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Each listener is removed before its field is nulled, so the views stop referring to this
        // binding and, through it, to the activity.
        llBackView.setOnClickListener(null);
        llBackView = null;
        ivPictureView.setOnClickListener(null);
        ivPictureView = null;
        ivVideoView.setOnClickListener(null);
        ivVideoView = null;
        ivRecordView.setOnClickListener(null);
        ivRecordView = null;

        this.target = null;
    }
}
