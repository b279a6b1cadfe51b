/*
 * Checks DetailPanel as the content of a HostActivity: texts gathers the shown TextViews, find
 * returns the first view of a type in parent-before-child order, and thumbnails makes blank
 * 120x200 bitmaps. The tests cover the labels and size text, the description toggle, opening and
 * closing the preview gallery, placeholders replaced one at a time, and the tags that reach the
 * click listeners.
 */
package cn.melvono.download.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.melvono.download.util.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class DetailPanelTest {
    private HostActivity activity;
    private DetailPanel panel;

    @Before
    public void setUp() {
        // Storage must read as mounted, as the panel is built against it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.setupActivity(HostActivity.class);
        panel = new DetailPanel(activity);
        // Setting the panel as content attaches it, which isShown needs.
        activity.setContentView(panel);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View view : HostActivity.views(panel)) {
            // isShown skips hidden views and those under a hidden parent.
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static List<Bitmap> thumbnails(int count) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            bitmaps.add(Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888));
        }
        return bitmaps;
    }

    private <T extends View> T find(Class<T> type) {
        for (View view : HostActivity.views(panel)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    @Test
    public void filledPanelShowsItsTextsThumbnailsAndGrid() {
        panel.setTitle("Title");
        panel.setName("name");
        panel.setSecondLabel("second");
        panel.setThirdLabel("third");
        panel.setSize(2560);
        panel.setDescription("description");
        panel.setThumbnails(thumbnails(3));
        // Before showAdapterList the progress bar must be showing.
        assertTrue(find(ProgressBar.class).isShown());
        panel.showAdapterList(Arrays.asList("one", "two", "three"));
        // Runs the posted layout so the grid creates its item cells.
        shadowOf(Looper.getMainLooper()).idle();

        // The labels are expected after a full-width colon, and size 2560 as 2.5M, 2560 / 1024.
        assertTrue(texts().containsAll(Arrays.asList("Title", "： name", "： second", "： third", "： 2.5M", "description",
                "one", "two", "three")));
        panel.setSize(512);
        // 512 is expected as 512K, not as a fraction of M.
        assertTrue(texts().contains("： 512K"));
        // Three thumbnails are expected as two strip children while the preview adapter holds all
        // three.
        assertEquals(2, find(ThumbnailStrip.class).getChildCount());
        assertEquals(3, panel.previewGallery.getAdapter().getCount());
        assertFalse(find(ProgressBar.class).isShown());
    }

    @Test
    public void descriptionTogglesBetweenFiveLinesAndFull() {
        assertEquals(5, panel.descriptionView.getMaxLines());
        // assertSame requires ImageLoader to answer the same drawable object for the same index
        // each time.
        assertSame(ImageLoader.getDrawable(activity, 1), panel.toggleIcon.getDrawable());
        panel.toggleIcon.performClick();
        // Expanded, the line limit must equal getWallpaperDesiredMinimumHeight, 1920 from
        // HostActivity.
        assertEquals(activity.getWallpaperDesiredMinimumHeight(), panel.descriptionView.getMaxLines());
        assertSame(ImageLoader.getDrawable(activity, 13), panel.toggleIcon.getDrawable());
        // A click on the text itself must collapse it back to five lines and icon 1.
        panel.descriptionView.performClick();
        assertEquals(5, panel.descriptionView.getMaxLines());
        assertSame(ImageLoader.getDrawable(activity, 1), panel.toggleIcon.getDrawable());
    }

    @Test
    public void thumbnailOpensThePreviewThereAndTheBackKeyOrATapClosesIt() {
        panel.setThumbnails(thumbnails(3));
        shadowOf(Looper.getMainLooper()).idle();
        find(ThumbnailStrip.class).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, panel.previewGallery.getVisibility());
        // The preview must open at the tapped thumbnail's position, 1.
        assertEquals(1, panel.previewGallery.getSelectedItemPosition());
        // hidePreview answers true only when it hid a showing preview, so a second call answers
        // false.
        assertTrue(panel.hidePreview());
        assertEquals(View.GONE, panel.previewGallery.getVisibility());
        assertFalse(panel.hidePreview());

        find(ThumbnailStrip.class).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on item 2 in the preview must close it and move the main gallery to 2.
        panel.previewGallery.performItemClick(panel.previewGallery.getSelectedView(), 2, 2);
        assertEquals(View.GONE, panel.previewGallery.getVisibility());
        assertEquals(2, panel.gallery.getSelectedItemPosition());
    }

    @Test
    public void placeholdersAreReplacedOneByOne() {
        panel.showPlaceholders(3);
        Bitmap placeholder = ImageLoader.getBitmap(activity, 10);
        // Every placeholder slot, here the last of three, must hold ImageLoader bitmap 10.
        assertSame(placeholder, panel.previewGallery.getAdapter().getItem(2));
        Bitmap thumbnail = thumbnails(1).get(0);
        panel.setThumbnail(thumbnail, 0);
        assertSame(thumbnail, panel.previewGallery.getAdapter().getItem(0));
        // setThumbnail must replace both the preview entry and the strip cell's background at
        // index 0.
        assertSame(thumbnail, ((BitmapDrawable) find(ThumbnailStrip.class).getChildAt(0).getBackground()).getBitmap());
    }

    @Test
    public void controlsReachTheListenersWithTheirTags() {
        List<Object> clicked = new ArrayList<>();
        List<Integer> items = new ArrayList<>();
        panel.setClickListener(v -> clicked.add(v.getTag()));
        panel.setItemClickListener((parent, view, position, id) -> items.add(position));
        // The controls carry Integer tags 1 to 4, and each must reach the click listener with its
        // tag in order.
        for (int tag = 1; tag <= 4; tag++) {
            panel.findViewWithTag(tag).performClick();
        }
        panel.showAdapterList(Arrays.asList("one", "two"));
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = find(GridView.class);
        // A grid tap at position 1 must reach the item listener as 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList(1, 2, 3, 4), clicked);
        assertEquals(Arrays.asList(1), items);
    }
}
