/*
 * Feeds a grid one TextView per list entry: getCount and getItem read the given list directly, and
 * getView styles a new cell black with 10-pixel padding, or reuses a recycled one, then sets its
 * text.
 */
package cn.melvono.download.list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of the detail panel's item grid: one cell per item, showing the item's text.
 */
public class DownloadAdapter extends BaseAdapter {
    private Context context;
    private List items;

    public DownloadAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is a cell this adapter built, so the cast holds and its styling
        // stays; only a new cell is styled.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(10, 10, 10, 10);
        }
        // String.valueOf shows a null entry as the text "null" rather than failing.
        textView.setText(String.valueOf(items.get(position)));
        return textView;
    }
}
