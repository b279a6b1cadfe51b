/*
 * Overlay that shows a page-curl ad inside a padded frame, with a close button in the top-right
 * corner that stays hidden until a countdown ends. getInstance keeps one shared view but always
 * replaces the shared ad info, so later countdowns and rebuilds use the newest ad. Touches go to a
 * static listener along with this view's index. Clicking close asks the FloatingWindow singleton
 * to dismiss that index.
 */
package cn.melvono.download.storage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melvono.download.list.FloatingWindow;
import cn.melvono.download.model.AppInfo;
import cn.melvono.download.util.ImageLoader;
import cn.melvono.download.util.Utils;

public class AdOverlayView extends RelativeLayout {
    /**
     * All static state here is shared by every instance, so setTouchListener on one view changes
     * it for all of them.
     */
    public static AdOverlayView overlayInstance = null;
    public static AdOverlayView instance = null;
    private static AppInfo adInfo = null;
    public static AdTouchListener touchListener = null;

    private Context context;
    private int index;
    private FrameLayout innerFrame;
    private FloatingWindow adManager;
    private PageCurlView contentView;

    private FrameLayout container;
    ImageView closeButton;
    private FrameLayout.LayoutParams closeParams;

    public AdOverlayView(Context ctx, AppInfo ad, int idx) {
        super(ctx);
        context = ctx;

        // The right and top padding leaves room for the close button to overhang the content; at
        // 160 dpi a fixed 23 pixels is used instead of 3 dip.
        int pad = Utils.dipToPx(context, 3);
        if (Utils.getDensityDpi(ctx) == DisplayMetrics.DENSITY_MEDIUM) {
            pad = 23;
        }

        adInfo = ad;
        index = idx;
        adManager = new FloatingWindow(ctx);

        container = new FrameLayout(ctx);
        innerFrame = new FrameLayout(ctx);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerFrame.setLayoutParams(frameParams);

        closeButton = new ImageView(ctx);
        closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;

        // If the icon fails to load, the error is ignored and the close button has no background.
        try {
            Drawable drawable = ImageLoader.getDrawable(ctx, 16);
            closeButton.setBackgroundDrawable(drawable);
        } catch (Exception ignored) {
        }
        contentView = new PageCurlView(ctx, ad);

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerFrame.addView(contentView, contentParams);
        innerFrame.setPadding(0, pad, pad, 0);

        // The close button is added after the inner frame, so it draws on top of it.
        addView(container);
        container.addView(innerFrame);
        container.addView(closeButton, closeParams);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new CloseClickListener(this, ctx, idx));
    }

    public static AdOverlayView getInstance(Context ctx, AppInfo ad, int idx) {
        adInfo = ad;
        if (instance == null) {
            instance = new AdOverlayView(ctx, ad, idx);
        }
        return instance;
    }

    public void startCountdown() {
        closeButton.setVisibility(View.GONE);
        // The countdown lasts adInfo.maxVersion seconds (for example, 5 gives 5000 ms), and the
        // button is shown when it finishes.
        ShowCloseTimer timer = new ShowCloseTimer(this, adInfo.maxVersion * 1000, 1000L);
        timer.start();
    }

    /**
     * Replaces the curl view with a new one built from the current shared ad. Only orientation 1
     * adds it back, with a 23 dip right margin and a 20 dip top margin; any other value leaves it
     * out of the frame.
     */
    public void rebuildContent(int orientation) {
        if (contentView != null) {
            innerFrame.removeView(contentView);
            contentView = new PageCurlView(context, adInfo);
            switch (orientation) {
                case 1:
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = Utils.dipToPx(context, 23);
                    params.topMargin = Utils.dipToPx(context, 20);
                    innerFrame.addView(contentView, params);
                    break;
                default:
                    break;
            }
            // Keeps the close button above the newly added content.
            closeButton.bringToFront();
        }
    }

    public void setTouchListener(AdTouchListener l) {
        touchListener = l;
    }

    /**
     * With no listener set, every touch is consumed here.
     */
    public boolean onTouchEvent(MotionEvent e) {
        if (touchListener != null) {
            return touchListener.onAdTouch(e, this.index);
        }
        return true;
    }
}
