/*
 * Supplies CoverFlowGallery with one ImageView per Bitmap in its list, each sized to the gallery's
 * itemSize on both sides.
 */
package cn.melvono.kk.pk.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.melvono.kk.pk.resource.ImageCache;

class GalleryAdapter extends BaseAdapter {
	final CoverFlowGallery gallery;
	/** the list of gallery items */
	private List items = new ArrayList();

	public GalleryAdapter(CoverFlowGallery gallery) {
		super();
		this.gallery = gallery;
	}

	public List getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it appear after the next
	 * notifyDataSetChanged.
	 */
	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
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
		View itemView;
		// A recycled view is an ImageView built here earlier, so only new views need configuring.
		if (convertView == null) {
			ImageView imageView = new ImageView(gallery.getContext());
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(gallery.itemSize, gallery.itemSize));
			itemView = imageView;
		} else {
			itemView = convertView;
		}
		// Each item must be a Bitmap; it is wrapped as a Drawable through ImageCache every time
		// the view is bound.
		Bitmap bitmap = (Bitmap) items.get(position);
		Drawable drawable = ImageCache.toDrawable(gallery.getContext(), bitmap);
		((ImageView) itemView).setImageDrawable(drawable);
		return itemView;
	}

}
