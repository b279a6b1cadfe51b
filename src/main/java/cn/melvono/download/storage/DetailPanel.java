/*
 * Builds in code a detail screen: a header with icon and title, a scrolling body with four
 * labelled fields, a collapsible description, a thumbnail strip and a two-column grid, and a
 * footer of action buttons, with a full-panel preview gallery layered over everything. Callers
 * fill it through the setters after construction. Clicks on the four tagged controls, and grid
 * item clicks, are passed on to the listeners given to setClickListener and setItemClickListener.
 * Thumbnail taps return through IndexCallback and open the preview at that index, and hidePreview
 * closes it. The grid stays behind a progress spinner until showGrid or showAdapterList swaps
 * them.
 */
package cn.melvono.download.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.melvono.download.list.DownloadAdapter;
import cn.melvono.download.util.EncodedStrings;
import cn.melvono.download.util.ImageLoader;
import cn.melvono.download.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Extends RelativeLayout so that the preview gallery, added after rootLayout at full size, draws
 * over the whole panel. The panel itself acts as the click, grid-item and thumbnail callback for
 * its children.
 */
public class DetailPanel extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        IndexCallback {
    /**
     * Used for every dpToPx, ImageLoader and system-service call, and read by
     * ToggleDescriptionListener through its owner reference.
     */
    protected Context context;
    /**
     * Vertical column of header, scrolling body and footer; hidePreview sets it visible again when
     * it closes the preview.
     */
    private LinearLayout rootLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    private TextView sizeLabel;
    /**
     * Replaced by a new adapter on each showAdapterList call.
     */
    private DownloadAdapter adapter;
    /**
     * Package-private, like toggleIcon, gallery, previewGallery and collapsed, so the listener
     * classes in this package can reach them through the panel they hold.
     */
    TextView descriptionView;
    ImageView toggleIcon;
    IndicatorGallery gallery;
    private ThumbnailStrip thumbnailStrip;
    private FullWidthGridView gridView;
    /**
     * Sits in the same FrameLayout as gridView. The constructor, showGrid, hideGrid and
     * showAdapterList each leave exactly one of the two visible, starting with this spinner shown
     * and the grid GONE.
     */
    private FrameLayout loadingContainer;
    /**
     * Icon and text inside the wide footer button; setActionText changes the text.
     */
    private ImageView actionIcon;
    private TextView actionLabel;

    /**
     * Full-panel overlay gallery, GONE until a thumbnail or gallery item is tapped.
     */
    IndicatorGallery previewGallery;
    /**
     * True while the description is capped at five lines, which matches its initial setup; only
     * ToggleDescriptionListener flips it.
     */
    boolean collapsed = true;

    /**
     * Gets every click from the four tagged controls; while it is null those clicks are dropped.
     */
    private View.OnClickListener externalClickListener;

    /**
     * Field initializers run after super(context) and before the rest of the constructor, so this
     * listener already exists when the constructor attaches it to the description and its icon.
     */
    private View.OnClickListener toggleListener = new ToggleDescriptionListener(this);
    /**
     * Receives grid item clicks; while it is null they are dropped.
     */
    private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * Builds the whole view tree at once. Within each parent, the order of the addView calls is
     * the on-screen order, so moving a call moves that section.
     */
    public DetailPanel(Context context) {
        super(context);

        this.context = context;

        try {
            rootLayout = new LinearLayout(context);
            rootLayout.setId(0);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setBackgroundColor(Color.WHITE);

            // Added before previewGallery, so the preview, which is added last at the same full
            // size, is drawn above it.
            addView(rootLayout, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            /**
             * Header
             */
            Color.parseColor(EncodedStrings.encodedValue128);
            LinearLayout bgLayout = new LinearLayout(context);
            bgLayout.setOrientation(LinearLayout.HORIZONTAL);
            int color[] = new int[3];
            // All three gradient stops are one colour, so the header paints as a flat fill.
            color[0] = color[1] = color[2] = 0xff31c7ce;
            GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);

            bgLayout.setBackgroundDrawable(bgDrawable);

            rootLayout.addView(bgLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A one-pixel-high layout with a background colour acts as a divider; the same pattern
            // recurs for each line below.
            LinearLayout splitLine = new LinearLayout(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
            param.gravity = Gravity.CENTER_VERTICAL;
            splitLine.setBackgroundColor(0xffb9bcbd);
            rootLayout.addView(splitLine, param);

            iconView = new ImageView(context);
            // Default platform icon, shown until setIcon supplies a bitmap.
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
            param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER_VERTICAL;
            param.setMargins(Utils.dpToPx(context, 5), Utils.dpToPx(context, 5), Utils.dpToPx(context, 3), Utils
                    .dpToPx(context, 5));
            bgLayout.addView(iconView, param);

            titleView = new TextView(context);
            titleView.setText("");
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setPadding(15, 5, 5, 5);
            bgLayout.addView(titleView);

            /**
             * Create a scroll view First Div - the content
             */
            ScrollView scrollView = new ScrollView(context);
            // Weight 1 gives the scroll view all the height left after the header and footer,
            // which keeps the footer at the bottom however long the content grows.
            rootLayout.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, 1));

            /**
             * Create second Div - the content
             */

            LinearLayout contentLayout = new LinearLayout(context);
            // The scroll view's single child (a ScrollView accepts only one), holding every
            // scrolling section in order.
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(Utils.dpToPx(context, 8), Utils.dpToPx(context, 10), Utils.dpToPx(context, 8),
                    Utils.dpToPx(context, 6));
            scrollView.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));

            /**
             * Info labels
             */
            LinearLayout infoLayout = new LinearLayout(context);
            contentLayout.addView(infoLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));

            LinearLayout dataInnerLayout = new LinearLayout(context);
            dataInnerLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.addView(dataInnerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));

            // Labels go two to a row, so the first and third labels line up in one column and the
            // second and size labels in the next.
            TableLayout dataTableLayout = new TableLayout(context);
            TableRow trRow = new TableRow(context);
            TableRow trRow1 = new TableRow(context);
            TableRow trRow2 = new TableRow(context);

            dataTableLayout.addView(trRow);
            dataTableLayout.addView(trRow1);
            dataTableLayout.addView(trRow2);
            dataInnerLayout.addView(dataTableLayout);

            firstLabel = new TextView(context);
            // Each label starts as a prefix and a full-width colon. Its setter later rewrites the
            // whole text as the same prefix, colon, space and value, so the prefix must stay
            // identical in both places.
            firstLabel.setText(EncodedStrings.encodedValue74 + "：");
            firstLabel.setTextSize(15);
            firstLabel.setPadding(Utils.dpToPx(context, 10), 0, 0, 0);
            firstLabel.setTextColor(0xff747778);
            // One line with an end ellipsis keeps a long value from wrapping and breaking the
            // table rows.
            firstLabel.setSingleLine();
            firstLabel.setEllipsize(TruncateAt.END);
            trRow1.addView(firstLabel);

            secondLabel = new TextView(context);
            secondLabel.setText(EncodedStrings.encodedValue76 + "：");
            secondLabel.setTextSize(15);
            secondLabel.setPadding(Utils.dpToPx(context, 10), 0, 0, 0);
            secondLabel.setTextColor(0xff747778);
            secondLabel.setSingleLine();
            secondLabel.setEllipsize(TruncateAt.END);
            trRow1.addView(secondLabel);

            thirdLabel = new TextView(context);
            thirdLabel.setText(EncodedStrings.encodedValue75 + "：");
            thirdLabel.setTextSize(15);
            thirdLabel.setPadding(Utils.dpToPx(context, 10), 0, 0, 0);
            thirdLabel.setTextColor(0xff747778);
            thirdLabel.setSingleLine();
            thirdLabel.setEllipsize(TruncateAt.END);
            trRow2.addView(thirdLabel);

            sizeLabel = new TextView(context);
            sizeLabel.setText(EncodedStrings.encodedValue77 + "：");
            sizeLabel.setTextSize(15);
            sizeLabel.setPadding(Utils.dpToPx(context, 10), 0, 0, 0);
            sizeLabel.setTextColor(0xff747778);

            sizeLabel.setSingleLine();
            sizeLabel.setEllipsize(TruncateAt.END);
            trRow2.addView(sizeLabel);

            /**
             * Description
             */
            LinearLayout descriptionContainer = new LinearLayout(context);
            descriptionContainer.setOrientation(LinearLayout.VERTICAL);
            contentLayout.addView(descriptionContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));

            LinearLayout descriptionTopDiv = new LinearLayout(context);
            LinearLayout.LayoutParams descriptionTopDivParam = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            descriptionTopDivParam.topMargin = descriptionTopDivParam.bottomMargin = Utils.dpToPx(context, 2);

            descriptionContainer.addView(descriptionTopDiv, descriptionTopDivParam);

            TextView topTitle = new TextView(context);
            topTitle.setText(EncodedStrings.encodedValue80 + " ");
            topTitle.setTextColor(0xff747778);
            topTitle.setPadding(Utils.dpToPx(context, 10), 0, 0, 0);

            descriptionTopDiv.addView(topTitle);
            // Divider drawn after the section title in the same row, centred vertically with 8 dp
            // on each side.
            LinearLayout dashedLine = new LinearLayout(context);
            LinearLayout.LayoutParams dashedParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
            dashedParam.gravity = Gravity.CENTER_VERTICAL;
            dashedParam.leftMargin = dashedParam.rightMargin = Utils.dpToPx(context, 8);
            dashedLine.setBackgroundColor(0xffb9bcbd);
            descriptionTopDiv.addView(dashedLine, dashedParam);

            descriptionView = new TextView(context);
            // Five lines is the collapsed height. ToggleDescriptionListener restores this same
            // value, so a change here must be made there too.
            descriptionView.setMaxLines(5);
            descriptionView.setText("");
            descriptionView.setTextSize(16);
            descriptionView.setTextColor(Color.BLACK);
            descriptionView.setPadding(Utils.dpToPx(context, 10), 0, Utils.dpToPx(context, 5), Utils
                    .dpToPx(context, 5));
            descriptionView.setLineSpacing(Utils.dpToPx(context, 5), 1.0f);

            descriptionContainer.addView(descriptionView);
            toggleIcon = new ImageView(context);
            // Drawable 1 is also the one the listener sets on collapsing, so the initial icon
            // matches collapsed being true.
            toggleIcon.setImageDrawable(ImageLoader.getDrawable(context, 1));
            LinearLayout.LayoutParams toggleIconParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            toggleIconParam.rightMargin = Utils.dpToPx(context, 10);
            toggleIconParam.gravity = Gravity.RIGHT;
            descriptionContainer.addView(toggleIcon, toggleIconParam);

            // Tapping either the icon or the text itself toggles the description.
            toggleIcon.setOnClickListener(toggleListener);
            descriptionView.setOnClickListener(toggleListener);

            /**
             * Thumbnails
             */

            LinearLayout thumbnailLayout = new LinearLayout(context);
            contentLayout.addView(thumbnailLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));

            gallery = new IndicatorGallery(context);
            gallery.setBackgroundColor(Color.rgb(236, 236, 236));
            gallery.setUnselectedAlpha(1.1f);
            gallery.setPadding(0, 20, 0, 40);
            gallery.setSpacing(10);
            gallery.setFadingEdgeLength(0);

            // Both dot bitmaps are marked high density and are shared by this gallery and
            // previewGallery.
            Bitmap dotBitmap = ImageLoader.getBitmap(context, 11);
            Bitmap selectedDotBitmap = ImageLoader.getBitmap(context, 12);
            dotBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            selectedDotBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            gallery.setDotBitmaps(dotBitmap, selectedDotBitmap);

            LinearLayout.LayoutParams galleryParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            galleryParam.topMargin = Utils.dpToPx(context, 10);

            thumbnailStrip = new ThumbnailStrip(this.context);
            LinearLayout.LayoutParams thumbnailParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            thumbnailParam.topMargin = Utils.dpToPx(this.context, 4);

            thumbnailLayout.addView(thumbnailStrip, thumbnailParam);
            // Thumbnail taps come back to this panel through onIndexSelected.
            thumbnailStrip.setCallback(this);

            LinearLayout splitLine2 = new LinearLayout(context);
            LinearLayout.LayoutParams splitLineParam2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
            splitLineParam2.gravity = Gravity.CENTER_VERTICAL;
            splitLineParam2.topMargin = Utils.dpToPx(context, 10);
            splitLine2.setBackgroundColor(0xffb9bcbd);
            contentLayout.addView(splitLine2, splitLineParam2);

            /**
             * Item grid
             */
            LinearLayout packContainer = new LinearLayout(context);
            packContainer.setOrientation(LinearLayout.VERTICAL);
            contentLayout.addView(packContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));

            // A FrameLayout lets the header text sit at the left and the collapse image at the
            // right of one row.
            FrameLayout packTopDiv = new FrameLayout(context);
            LinearLayout.LayoutParams packTopDivParam = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            packTopDivParam.topMargin = packTopDivParam.bottomMargin = Utils.dpToPx(context, 2);

            packContainer.addView(packTopDiv, packTopDivParam);

            TextView packHeader = new TextView(context);
            packHeader.setText(EncodedStrings.encodedValue81 + "：");
            packHeader.setTextColor(Color.BLACK);
            packHeader.setTextSize(16);

            FrameLayout.LayoutParams packHeaderParam = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            packHeaderParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            packTopDiv.addView(packHeader, packHeaderParam);

            ImageView collapseImage = new ImageView(context);
            StateListDrawable collapseDrawable = new StateListDrawable();
            // The pressed entry is added before the enabled one because a StateListDrawable uses
            // the first entry that matches, and a pressed button is also enabled. The footer
            // controls below follow the same order.
            collapseDrawable.addState(new int[]{android.R.attr.state_pressed}, ImageLoader.getDrawable(context, 7));
            collapseDrawable.addState(new int[]{android.R.attr.state_enabled}, ImageLoader.getDrawable(context, 6));
            collapseImage.setBackgroundDrawable(collapseDrawable);

            FrameLayout.LayoutParams collapseImageParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            collapseImageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            collapseImageParams.rightMargin = Utils.dpToPx(context, 8);
            // Tags 1 to 4 mark the collapse image and the footer controls. onClick passes the view
            // on unchanged, so the external listener tells them apart only by getTag().
            collapseImage.setTag(4);
            collapseImage.setOnClickListener(this);
            packTopDiv.addView(collapseImage, collapseImageParams);
            LinearLayout packLine = new LinearLayout(context);
            LinearLayout.LayoutParams packLineParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
            packLineParam.gravity = Gravity.CENTER_VERTICAL;
            packLine.setBackgroundColor(0xffb9bcbd);
            packContainer.addView(packLine, packLineParam);

            FrameLayout packContainerLayout = new FrameLayout(context);
            packContainer.addView(packContainerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));

            // Two columns, hidden behind the loading spinner until showGrid or showAdapterList.
            gridView = new FullWidthGridView(context);
            FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, 1);
            gridParams.gravity = Gravity.CENTER_VERTICAL;
            gridView.setNumColumns(2);
            gridView.setVerticalSpacing(0);
            gridView.setHorizontalSpacing(-1);
            // Item clicks reach onItemClick, which forwards them to itemClickListener.
            gridView.setOnItemClickListener(this);
            gridView.setVisibility(View.GONE);

            packContainerLayout.addView(gridView, gridParams);
            loadingContainer = new FrameLayout(context);
            packContainerLayout.addView(loadingContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));

            ProgressBar progressBar = new ProgressBar(context);
            FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            progressBarParams.gravity = Gravity.CENTER;
            loadingContainer.addView(progressBar, progressBarParams);
            loadingContainer.setVisibility(View.VISIBLE);

            // Added to rootLayout rather than the scroll content, so this divider stays fixed
            // directly above the footer.
            LinearLayout lastSplitLine = new LinearLayout(context);
            LinearLayout.LayoutParams lastSplitLineParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    1);
            lastSplitLineParams.gravity = Gravity.CENTER_VERTICAL;
            lastSplitLine.setBackgroundColor(0xffb9bcbd);
            rootLayout.addView(lastSplitLine, lastSplitLineParams);

            // Footer sits outside the scroll view, so it never scrolls away.
            FrameLayout bottomOuterContainer = new FrameLayout(context);
            LinearLayout.LayoutParams bottomOuterContainerParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            bottomOuterContainerParams.gravity = Gravity.BOTTOM;

            rootLayout.addView(bottomOuterContainer, bottomOuterContainerParams);

            LinearLayout innerContainer = new LinearLayout(context);
            innerContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout innerContainerDetails = new LinearLayout(context);
            // Horizontal row holding the three footer controls. As the child of a vertical
            // LinearLayout added without params, it spans that layout's full width.
            innerContainer.addView(innerContainerDetails);
            FrameLayout.LayoutParams innerContainerParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            innerContainerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            bottomOuterContainer.addView(innerContainer, innerContainerParams);

            int colors[] = new int[3];
            // Again three equal stops, giving a flat grey footer.
            colors[0] = colors[1] = colors[2] = 0xffc0c0c0;

            GradientDrawable footerGradient = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP, colors);
            bottomOuterContainer.setBackgroundDrawable(footerGradient);
            LinearLayout.LayoutParams innerContainerParam2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            innerContainerParam2.gravity = Gravity.CENTER;
            innerContainerParam2.setMargins(Utils.dpToPx(context, 5), Utils.dpToPx(context, 5), Utils.dpToPx(
                    context, 0), Utils.dpToPx(context, 5));
            Button remindButton = new Button(context);

            StateListDrawable remindButtonStates = new StateListDrawable();
            remindButtonStates.addState(new int[]{android.R.attr.state_pressed}, ImageLoader.getDrawable(context,
                    15));
            remindButtonStates.addState(new int[]{android.R.attr.state_enabled}, ImageLoader
                    .getDrawable(context, 14));
            remindButton.setBackgroundDrawable(remindButtonStates);

            innerContainerDetails.addView(remindButton, innerContainerParam2);

            remindButton.setTag(2);
            remindButton.setOnClickListener(this);

            // Wide footer button built as a layout so it can hold an icon and a label; weight 1
            // lets it take the width the two fixed-size buttons leave in the row.
            LinearLayout bottomStripeContainer = new LinearLayout(context);
            bottomStripeContainer.setGravity(Gravity.CENTER);
            final int stripStates[] = new int[2];
            stripStates[0] = android.R.attr.state_pressed;
            stripStates[1] = android.R.attr.state_enabled;

            StateListDrawable bottomStripeContainerStates = new StateListDrawable();
            // Nine-patch backgrounds stretch to whatever width the weight gives this container.
            bottomStripeContainerStates.addState(new int[]{stripStates[0]}, ImageLoader.getNinePatchDrawable(
                    context, 3));
            bottomStripeContainerStates.addState(new int[]{stripStates[1]}, ImageLoader.getNinePatchDrawable(
                    context, 2));
            bottomStripeContainer.setBackgroundDrawable(bottomStripeContainerStates);
            bottomStripeContainer.setTag(1);
            bottomStripeContainer.setOnClickListener(this);

            LinearLayout.LayoutParams bottomStripeContainerParam = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            bottomStripeContainerParam.setMargins(Utils.dpToPx(this.context, 5), Utils.dpToPx(
                    this.context, 5), Utils.dpToPx(this.context, 0), Utils.dpToPx(this.context, 5));
            bottomStripeContainerParam.weight = 1;
            bottomStripeContainerParam.gravity = Gravity.CENTER;
            innerContainerDetails.addView(bottomStripeContainer, bottomStripeContainerParam);

            actionIcon = new ImageView(context);
            actionIcon.setBackgroundDrawable(ImageLoader.getDrawable(context, 4));
            LinearLayout.LayoutParams actionIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            actionIconParams.rightMargin = Utils.dpToPx(this.context, 5);
            bottomStripeContainer.addView(actionIcon, actionIconParams);

            actionLabel = new TextView(context);
            actionLabel.setText(EncodedStrings.encodedValue82);
            actionLabel.setTextColor(Color.WHITE);
            actionLabel.setTextSize(20);
            bottomStripeContainer.addView(actionLabel, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams innerContainerParam3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            innerContainerParam3.setMargins(Utils.dpToPx(this.context, 5), Utils.dpToPx(this.context, 5), Utils
                    .dpToPx(this.context, 5), Utils.dpToPx(this.context, 5));
            innerContainerParam3.gravity = Gravity.CENTER;
            Button updateButton = new Button(context);

            StateListDrawable updateButtonStates = new StateListDrawable();
            updateButtonStates.addState(new int[]{android.R.attr.state_pressed}, ImageLoader.getDrawable(context,
                    9));
            updateButtonStates.addState(new int[]{android.R.attr.state_enabled}, ImageLoader
                    .getDrawable(context, 8));
            updateButton.setBackgroundDrawable(updateButtonStates);

            updateButton.setTag(3);
            innerContainerDetails.addView(updateButton, innerContainerParam3);
            updateButton.setOnClickListener(this);

            /**
             * Bottom Preview Gallery
             */
            previewGallery = new IndicatorGallery(context, LayoutParams.FILL_PARENT);
            previewGallery.setSpacing(10);
            previewGallery.setUnselectedAlpha(1.1f);
            previewGallery.setBackgroundColor(0xD0000000);
            previewGallery.setPadding(0, 10, 0, 20);
            previewGallery.setDotBitmaps(dotBitmap, selectedDotBitmap);

            RelativeLayout.LayoutParams previewGalleryParam = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            previewGalleryParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            previewGalleryParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            addView(previewGallery, previewGalleryParam);
            previewGallery.setVisibility(View.GONE);
            previewGallery.setFadingEdgeLength(0);

            /**
             * Event to close preview gallery
             */
            previewGallery.setOnItemClickListener(new PreviewItemClickListener(this));
            gallery.setOnItemClickListener(new GalleryItemClickListener(this));

        } catch (Exception e) {

        }
    }

    /**
     * Treats size as a count in the unit shown as K. Up to and including 1024 it is rounded up to
     * a whole number; above that it is divided by 1024 and cut, not rounded, to two decimals. For
     * example, 500.2 gives 501K, 1024 gives 1024K, 1536 gives 1.5M and 2048 gives 2.0M. 2000 gives
     * 1.95M, since 1.953125 × 100 = 195.3 truncates to 195.
     */
    private String formatSize(float size) {
        int sizeK = (int) Math.ceil(size);
        if (size > 1024) {
            size = ((int) (size / 1024 * 100)) / 100.0f;

            return size + "M";
        } else {
            return sizeK + "K";
        }
    }

    /**
     * The int is widened to float, so the ceil in formatSize changes nothing here and only the
     * 1024 boundary decides the unit.
     */
    public void setSize(int val) {
        sizeLabel.setText(EncodedStrings.encodedValue77 + "：" + " " + formatSize(val));
    }

    public void setIcon(Bitmap bitmap) {
        iconView.setImageDrawable(ImageLoader.toDrawable(getContext(), bitmap));
    }

    /**
     * Only indexes 0 and 1 reach the strip, which holds at most two buttons after setThumbnails,
     * and the strip must already have a button at that index. Every index goes to the preview
     * gallery.
     */
    public void setThumbnail(Bitmap bitmap, int index) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        // Marks the bitmap as denser than the screen by a factor of 1.25 (240 dpi gives 300), so
        // density-scaled drawing shows it at 0.8 of its pixel size. setThumbnails and
        // showPlaceholders use the same rule.
        int dpi = (int) (metrics.densityDpi / 0.8f);
        bitmap.setDensity(dpi);

        if (index < 2) {
            thumbnailStrip.setThumbnailBackground(bitmap, index);
        }
        previewGallery.setItemBitmap(bitmap, index);
    }

    /**
     * Stored for onClick; replaces any earlier listener.
     */
    public void setClickListener(View.OnClickListener listener) {
        externalClickListener = listener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Rebuilds the whole label from the constructor's prefix; string concatenation turns a null
     * name into the text null.
     */
    public void setName(String name) {
        firstLabel.setText(EncodedStrings.encodedValue74 + "：" + " " + name);
    }

    /**
     * Changes each bitmap's density in place with the same 1.25 factor as setThumbnail. It then
     * hands the full list to the preview gallery and at most its first two items to the strip.
     * With five bitmaps the strip gets items 0 and 1; with zero to two it gets the whole list.
     * Every element must be a Bitmap, or the cast throws ClassCastException.
     */
    public void setThumbnails(List thumbs) {
        for (Iterator iterator = thumbs.iterator(); iterator.hasNext(); ) {
            Bitmap bitmap = (Bitmap) iterator.next();
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            manager.getDefaultDisplay().getMetrics(metrics);
            int dpi = (int) (metrics.densityDpi / 0.8f);
            bitmap.setDensity(dpi);
        }

        previewGallery.setItems(thumbs);

        if (thumbs.size() > 2) {
            // subList returns a view backed by thumbs, not a copy.
            List firstTwo = thumbs.subList(0, 2);
            thumbnailStrip.setThumbnails(firstTwo);
        } else {
            thumbnailStrip.setThumbnails(thumbs);
        }

    }

    /**
     * Returns true only when the preview was showing and this call closed it. Otherwise it returns
     * false and changes nothing, so a caller can tell whether anything was dismissed.
     */
    public boolean hidePreview() {
        if (previewGallery.getVisibility() == View.VISIBLE) {
            previewGallery.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);

            return true;
        }

        return false;
    }

    /**
     * Swaps the spinner for the grid without touching the adapter.
     */
    public void showGrid() {
        gridView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Fills the preview gallery and the strip with howMany references to one placeholder bitmap;
     * setThumbnails then sets the same density on that bitmap again. Zero gives an empty list,
     * while a negative count makes the ArrayList constructor throw IllegalArgumentException.
     */
    public void showPlaceholders(int howMany) {
        Bitmap placeholderBitmap = ImageLoader.getBitmap(getContext(), 10);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        manager.getDefaultDisplay().getMetrics(metrics);
        int dpi = (int) (metrics.densityDpi / 0.8f);
        placeholderBitmap.setDensity(dpi);

        List placeholders = new ArrayList(howMany);
        for (int i = 0; i < howMany; i++) {
            placeholders.add(placeholderBitmap);
        }

        setThumbnails(placeholders);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Builds a new adapter from items on each call, replacing any earlier one, then shows the grid
     * in place of the spinner as showGrid does.
     */
    public void showAdapterList(List items) {
        adapter = new DownloadAdapter(context, items);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridView.setFocusable(false);
        gridView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Reverse of showGrid: the spinner returns and the grid goes GONE.
     */
    public void hideGrid() {
        gridView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Called back by the thumbnail strip. Shows the overlay at that index, leaving rootLayout
     * visible beneath its translucent background.
     */
    @Override
    public void onIndexSelected(int index) {
        previewGallery.setVisibility(View.VISIBLE);
        previewGallery.setSelection(index);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    /**
     * Same prefix, colon, space and value pattern as setName.
     */
    public void setThirdLabel(String label) {
        thirdLabel.setText(EncodedStrings.encodedValue75 + "：" + " " + label);
    }

    public void setSecondLabel(String label) {
        secondLabel.setText(EncodedStrings.encodedValue76 + "：" + " " + label);
    }

    public void setNote(String note) {
    }

    public void setTip(String tip) {
    }

    /**
     * Replaces the footer label text whole, with no prefix added.
     */
    public void setActionText(String action) {
        actionLabel.setText(action);
    }

    /**
     * Passes the tagged control's own view on, so its tag identifies which control was pressed.
     */
    @Override
    public void onClick(View v) {
        if (externalClickListener != null) {
            externalClickListener.onClick(v);
        }
    }

    /**
     * Forwards grid clicks with parent, view, position and id unchanged.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
