/*
 * Downloads one device file, passed in as a serialized FileInfo argument, from the device's HTTP
 * server on port 8080 to a local file, and shows a percentage while it runs. The HTTP callback and
 * the copy run off the main thread, so progress and completion are posted through mainHandler
 * before they touch views. When the transfer ends, whether it worked or not, the given adapter is
 * told its data changed and the dialog dismisses itself.
 */
package com.jieli.stream.dv.running2.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jieli.stream.dv.running2.bean.FileInfo;
import com.jieli.stream.dv.running2.util.AppUtils;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.Dbug;
import com.jieli.stream.dv.running2.util.HttpManager;
import com.jieli.stream.dv.running2.util.ToastUtil;
import com.lanlavia.zxufo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one device file over HTTP to the phone (AppUtils.getDownloadFilenameByName(0, name)),
 * showing the progress; when it is done the adapter is refreshed and the dialog closes.
 */
public class DownloadDialog extends DialogFragment {
    private static final String TAG = "DownloadDialog";
    private static final String KEY_FILE_INFO = "file_info";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseAdapter adapter;
    private TextView tvTips;

    public static DownloadDialog newInstance(FileInfo info) {
        DownloadDialog dialog = new DownloadDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_FILE_INFO, info);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside touches cannot close the dialog mid-download; within this
        // class, only finish dismisses it.
        setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_process_loading, container, false);
        tvTips = view.findViewById(R.id.tv_tips);
        // Shows 0% at once, before the first bytes arrive.
        showProgress(0);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a fresh creation starts the download, so a fragment recreated from saved state does
        // not start a second one.
        if (savedInstanceState == null) {
            download((FileInfo) getArguments().getSerializable(KEY_FILE_INFO));
        }
    }

    private void download(FileInfo info) {
        final File file = new File(AppUtils.getDownloadFilenameByName(0, info.getName()));
        // The host comes from the current client connection, and the file's device path is added
        // to the URL.
        String url = AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, info.getPath());
        Dbug.i(TAG, "download " + url + " to " + file);
        HttpManager.downloadFile(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Dbug.e(TAG, "download failed " + e.getMessage());
                finish(false);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                boolean ok = false;
                ResponseBody body = response.body();
                // Any status other than 200, or a missing body, skips saving and reports failure.
                if (response.code() == HttpURLConnection.HTTP_OK && body != null) {
                    ok = save(body.byteStream(), body.contentLength(), file);
                }
                // Closing the response releases the connection whether or not the body was read.
                response.close();
                finish(ok);
            }
        });
    }

    /** Writes to name.tmp and renames it when complete, so the row sees only whole files. */
    private boolean save(InputStream in, long length, File file) {
        File part = new File(file.getPath() + ".tmp");
        // done is a long, so done * 100 cannot overflow for large files.
        long done = 0;
        int shown = 0;
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                // Example: with a length of 100000, the first 8192-byte read gives 8192 * 100 /
                // 100000 = 8, so 8% is shown. When the length is unknown (zero or negative),
                // percent stays 0 and nothing is posted.
                int percent = length > 0 ? (int) (done * 100 / length) : 0;
                // Posting only when the whole percentage changes keeps the UI updates to about 100
                // per file.
                if (percent != shown) {
                    shown = percent;
                    postProgress(percent);
                }
            }
        } catch (IOException e) {
            Dbug.e(TAG, "save failed " + e.getMessage());
            // A failed copy leaves no partial temporary file behind.
            part.delete();
            return false;
        }
        // The result of the rename is the success flag.
        return part.renameTo(file);
    }

    private void postProgress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgress(percent);
            }
        });
    }

    private void showProgress(int percent) {
        // getString needs an attached fragment, and a posted update can run after the dialog is
        // gone or before its view exists.
        if (tvTips != null && isAdded()) {
            tvTips.setText(getString(R.string.download_file_ing) + percent + "%");
        }
    }

    private void finish(final boolean ok) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The toast shows only on success, while the adapter refresh and the dismissal
                // happen either way.
                if (ok && isAdded()) {
                    ToastUtil.showToastShort(getString(R.string.download_file_success));
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (isAdded()) {
                    // The state-loss variant still dismisses when the download ends after the
                    // activity has saved its state.
                    dismissAllowingStateLoss();
                }
            }
        });
    }
}
