package cn.melvono.download.storage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** The tests' host app screen. */
public class HostActivity extends Activity {
    /** Answered as a device does: Robolectric's WallpaperManager shadow needs classes of SDK 36. */
    @Override
    public int getWallpaperDesiredMinimumHeight() {
        return 1920;
    }

    /** The view and all views below it. */
    public static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }
}
