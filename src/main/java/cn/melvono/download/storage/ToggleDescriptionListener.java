/*
 * Click listener shared by the description text and its icon. It flips the panel's collapsed flag,
 * switching the text's line limit and the icon image on each tap.
 */
package cn.melvono.download.storage;

import android.view.View;

import cn.melvono.download.util.ImageLoader;

class ToggleDescriptionListener implements View.OnClickListener {
    final DetailPanel owner;

    ToggleDescriptionListener(DetailPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            if (owner.collapsed) {
                owner.descriptionView.setMaxLines(owner.context.getWallpaperDesiredMinimumHeight());
                owner.toggleIcon.setImageDrawable(ImageLoader.getDrawable(owner.context, 13));
                owner.collapsed = false;
            } else {
                // Returns to the five-line cap and the drawable the panel starts with.
                owner.descriptionView.setMaxLines(5);
                owner.toggleIcon.setImageDrawable(ImageLoader.getDrawable(owner.context, 1));
                owner.collapsed = true;
            }
        } catch (Exception e) {

        }
    }

}
