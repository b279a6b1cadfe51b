/*
 * Item listener for the preview gallery. A tap while the preview is visible hides it and moves the
 * panel's gallery to the same position, keeping the two in step.
 */
package cn.melvono.download.storage;

import android.view.View;
import android.widget.AdapterView;

class PreviewItemClickListener implements AdapterView.OnItemClickListener {

    final DetailPanel owner;

    PreviewItemClickListener(DetailPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {

        if (owner.previewGallery.getVisibility() == View.VISIBLE) {
            owner.previewGallery.setVisibility(View.GONE);
            owner.gallery.setSelection(position);
        }
    }
}
