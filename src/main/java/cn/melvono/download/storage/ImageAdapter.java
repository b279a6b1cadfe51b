/*
 * Shows each bitmap of its list in an ImageView sized by the gallery's itemSize, and creates a
 * view only when none is recycled. The list is replaced whole by setItems or edited through
 * getItems, and every element must be a Bitmap.
 */
package cn.melvono.download.storage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.melvono.download.util.ImageLoader;

class ImageAdapter extends BaseAdapter {
    List items = new ArrayList();


    final IndicatorGallery gallery;

    ImageAdapter(IndicatorGallery owner) {
        this.gallery = owner;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List list) {
        // The caller's list is kept by reference, so the caller's later edits appear after the
        // next notify.
        this.items = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Positions also serve as item ids.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(gallery.getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new Gallery.LayoutParams(gallery.itemSize, gallery.itemSize));
        } else {
            // A recycled view keeps the layout and scale settings from its first creation; only
            // its image is reset.
            imageView = (ImageView) convertView;
        }
        Bitmap bitmap = (Bitmap) items.get(position);
        Drawable drawable = ImageLoader.toDrawable(gallery.getContext(), bitmap);
        imageView.setImageDrawable(drawable);
        return imageView;
    }
}
