/*
 * Backs a list or grid of covers with an in-memory list of ThumbnailInfo. Each cover is drawn as
 * an ImageView decoded from the file at its save path, and taps and long taps go with the item
 * position to one settable listener. addData and remove change the list without notifying
 * observers, so any redraw is up to the caller.
 */
package com.jieli.stream.dv.running2.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jieli.stream.dv.running2.bean.ThumbnailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The covers of the device's videos, one ImageView each showing the cached cover file (saveUrl);
 * taps and long taps go to the item click listener with the position.
 */
public class CoverAdapter extends BaseAdapter {
    private final Context context;
    private final List<ThumbnailInfo> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public CoverAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public void addData(ThumbnailInfo info) {
        items.add(info);
    }

    public void remove(int position) {
        // A position outside 0..size-1 is ignored instead of throwing.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ThumbnailInfo getItem(int position) {
        // Returns null for an out-of-range position instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; any other view is replaced with
        // a new one.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // decodeFile gives null for a missing or unreadable file, which leaves the cell empty.
        view.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getSaveUrl()));
        // New listeners are set on every bind, so a recycled view reports its current position and
        // not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, position);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onItemLongClick(v, position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        return view;
    }
}
