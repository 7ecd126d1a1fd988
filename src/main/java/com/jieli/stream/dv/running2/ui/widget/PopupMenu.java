/*
 * Builds a popup of resolution choices from a level-to-icon map, with one text row per level, and
 * reports the chosen row to a listener. The constructor sorts the levels and fills the parallel
 * levels and icons lists. Each row's click handler reads those lists by its position. showAsRight
 * places the popup beside an anchor view.
 */
package com.jieli.stream.dv.running2.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jieli.stream.dv.running2.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A small popup to the right of its anchor listing resolution levels (level to icon) by their
 * size, lowest first; choosing one reports its position, level and icon.
 */
public class PopupMenu extends PopupWindow {
    /**
     * levels and icons run in parallel: index i of each list belongs to row i.
     */
    private final List<Integer> levels = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    private final LinearLayout list;
    private OnPopItemClickListener listener;

    public interface OnPopItemClickListener {
        void onItemClick(int pos, Integer level, int resId);
    }

    public PopupMenu(Context context, Map<Integer, Integer> items) {
        super(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The TreeMap copy sorts by level, ascending; for example, keys {2, 0, 1} become rows for
        // levels 0, 1 and 2.
        for (Map.Entry<Integer, Integer> item : new TreeMap<>(items).entrySet()) {
            final int pos = levels.size();
            levels.add(item.getKey());
            // A null icon is stored as 0, which means the row gets no drawable.
            icons.add(item.getValue() == null ? 0 : item.getValue());
            TextView text = new TextView(context);
            // Each row shows its level's size; level 2 reads 1280x720, and a level outside 0 to 2
            // shows level 1's 640x480.
            int[] wh = AppUtils.getRtsResolution(item.getKey());
            text.setText(wh[0] + "x" + wh[1]);
            text.setTextColor(Color.WHITE);
            text.setPadding(24, 16, 24, 16);
            if (icons.get(pos) != 0) {
                text.setCompoundDrawablesWithIntrinsicBounds(icons.get(pos), 0, 0, 0);
            }
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs, and it closes even when no
                    // listener is set.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(pos, levels.get(pos), icons.get(pos));
                    }
                }
            });
            list.addView(text);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xAA000000));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnPopItemClickListener(OnPopItemClickListener l) {
        listener = l;
    }

    public void showAsRight(View anchor) {
        // An x offset of the anchor's width moves the popup past the anchor's right edge. A y
        // offset of minus its height lifts the popup from below the anchor up to the anchor's top.
        showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight());
    }
}
