/*
 * Lists the files under the app's Download folders in a grid. They are reloaded on a background
 * thread each time the fragment resumes, and the result is handed back to the main thread. Each
 * entry is converted from the scanner's FileInfo into the FileInfo the grid adapter takes, and
 * every load builds a fresh adapter over the shared list. Tapping a picture opens the image viewer
 * on all pictures in the list, and the adapter's callbacks delete or share a file by position.
 */
package com.jieli.stream.dv.running2.ui.fragment.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jieli.stream.dv.running2.ui.activity.sec.FileScanAdapter2;
import com.jieli.stream.dv.running2.ui.base.BaseFragment;
import com.jieli.stream.dv.running2.util.AppUtils;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.bean.FileInfo;
import com.lanlavia.zxufo.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.image.ViewPagerActivity;

/**
 * The pictures and videos downloaded from the device (the Download folders), newest first:
 * pictures open in the viewer, videos play, both share and delete.
 */
public class BrowseFileFragment extends BaseFragment {
    /**
     * Shared with the adapter and with openPicture, so positions from either side refer to the
     * same entries.
     */
    private final List<FileInfo> list = new ArrayList<>();
    private GridView gvFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_scan_file, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText("Downloads");
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        gvFile = view.findViewById(R.id.gv_file);
        gvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openPicture(list.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so files added or removed while the user was away show up on
        // return.
        loadFiles();
    }

    private void loadFiles() {
        final BaseApplication app = BaseApplication.getApplication();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo> files = new ArrayList<>();
                String root = AppUtils.splicingFilePath(app.getAppName(), app.getUUID(), null, null);
                List<com.jieli.stream.dv.running2.bean.FileInfo> local = AppUtils.queryAllLocalFileList(root, "Download");
                // A null scan result leaves files empty, which still clears the grid.
                if (local != null) {
                    for (com.jieli.stream.dv.running2.bean.FileInfo info : local) {
                        FileInfo file = new FileInfo();
                        file.setIsAVI(info.isVideo());
                        file.setTitle(info.getName());
                        file.setPath(info.getPath());
                        file.setCreateDate(info.getCreateTime());
                        files.add(file);
                    }
                }
                // If the activity is gone by the time the scan ends, the result is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFiles(files);
                        }
                    });
                }
            }
        }).start();
    }

    private void showFiles(List<FileInfo> files) {
        // Checked again on the main thread, because the fragment can be detached between posting
        // and running.
        if (!isAdded()) {
            return;
        }
        list.clear();
        list.addAll(files);
        final FileScanAdapter2 adapter = new FileScanAdapter2(getActivity(), list);
        adapter.setOnItemListener(new FileScanAdapter2.OnItemListener() {
            @Override
            public void play(int position) {
            }

            @Override
            public void del(int position) {
                // The file on disk is deleted first, while the position still points at the entry
                // whose path is read.
                new File(list.get(position).getPath()).delete();
                list.remove(position);
            }

            @Override
            public void share(int position) {
                FileUtil.shareFile(getActivity(), new File(list.get(position).getPath()));
            }
        });
        gvFile.setAdapter(adapter);
    }

    private void openPicture(FileInfo picked) {
        if (picked.getIsAVI()) {
            // A tapped video opens nothing here.
            return;
        }
        // Only picture paths go to the viewer, so the index has to be taken in this filtered list.
        // Example: for the list [video A, picture B, picture C], tapping C gives pictures [B, C]
        // and index 1.
        ArrayList<String> pictures = new ArrayList<>();
        for (FileInfo info : list) {
            if (!info.getIsAVI()) {
                pictures.add(info.getPath());
            }
        }
        Intent intent = new Intent(getActivity(), ViewPagerActivity.class);
        intent.putExtra("image_index", pictures.indexOf(picked.getPath()));
        intent.putStringArrayListExtra("image_urls", pictures);
        startActivity(intent);
    }
}
