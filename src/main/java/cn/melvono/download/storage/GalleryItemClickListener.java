/*
 * Item listener for the panel's gallery: it opens the full-panel preview gallery and selects the
 * tapped position in it.
 */
package cn.melvono.download.storage;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    final DetailPanel owner;

    GalleryItemClickListener(DetailPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        owner.previewGallery.setVisibility(View.VISIBLE);
        owner.previewGallery.setSelection(position);
    }
}
