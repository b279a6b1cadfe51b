/*
 * Loops a page-curl animation between two ad images, loaded from files named by the ad's size. The
 * constructor loads the pages, limits the page size to the screen, builds the shadows and an
 * offscreen buffer, and starts an AnimationThread. On each step the thread moves the touch point
 * left and slightly down. calcPoints then derives the fold geometry from that point and the
 * top-right corner, and drawPages paints the pages and the shadow into the buffer. onDraw copies
 * the buffer over a dark translucent background, placed according to the FloatingWindow's size.
 * Once the drag passes half a page beyond the left edge, the pages swap and the animation pauses.
 */
package cn.melvono.download.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import cn.melvono.download.model.AppInfo;
import cn.melvono.download.list.FloatingWindow;
import cn.melvono.download.util.EncodedStrings;
import cn.melvono.download.util.Utils;

public class PageCurlView extends View {

    /**
     * Display size in pixels, read in the constructor and used to limit the page size and place
     * the buffer.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private Bitmap buffer;
    private Canvas bufferCanvas;
    private Bitmap frontPage = null;
    private Bitmap backPage = null;

    /**
     * Start of the fold's upper curve on the corner's row, half the controlPoint1-to-corner
     * distance beyond controlPoint1.
     */
    PointF originPoint = new PointF();

    /**
     * Current position of the dragged corner, moved on every animation step.
     */
    PointF touchPoint = new PointF();

    /**
     * Where the line from the touch point to controlPoint2 meets the origin-to-cornerB line.
     */
    PointF bottomFoldPoint = new PointF();

    /**
     * The corner being curled, always set to (pageWidth, 0), the top-right corner of the page.
     */
    private int cornerX = 0;
    private int cornerY = 0;

    PointF controlPoint1 = new PointF();

    /**
     * crossPoint1 is where the line from the touch point to controlPoint1 meets the
     * origin-to-cornerB line; controlPoint2 bends the lower curve on the corner's column.
     */
    PointF crossPoint1 = new PointF();
    PointF controlPoint2 = new PointF();

    /**
     * Midpoint of the upper fold curve.
     */
    PointF pivotA = new PointF();

    /**
     * End of the fold's lower curve on the corner's column, half the controlPoint2-to-corner
     * distance beyond controlPoint2.
     */
    PointF cornerB = new PointF();

    /**
     * Midpoint of the lower fold curve.
     */
    PointF pivotB = new PointF();

    float degrees;

    float[] matrixValues = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};

    float diagonal;

    private int pageWidth;
    private int pageHeight;

    /**
     * Chooses the side of originPoint where the front shadow strip is drawn.
     */
    boolean atCorner;

    /**
     * Midpoint between the touch point and the corner, recomputed each frame.
     */
    float midX, midY;

    /**
     * Distance from the touch point to the corner; it sets the shadow strip's width.
     */
    float foldLength;
    private Paint bitmapPaint;

    private AnimationThread animThread = null;
    /**
     * Milliseconds the animation thread sleeps between steps: 20 while curling and 3000 just after
     * the pages swap.
     */
    int frameDelay = 20;
    Paint shadowPaint;
    Paint fillPaint;
    private Path frontPath;
    private Path backPath;
    ColorMatrixColorFilter darkFilter;
    /**
     * 0 paints frontPage first and backPage second in drawPages, and 1 reverses the order;
     * moveDragPoint flips it each time the drag resets.
     */
    private int frontIndex = 0;


    Rect pageRect = null;
    GradientDrawable shadowUp;
    GradientDrawable shadowDown;
    GradientDrawable shadowLeftEdge;
    GradientDrawable shadowRightEdge;
    GradientDrawable frontShadowRight;
    GradientDrawable frontShadowLeft;
    GradientDrawable backShadowRight;
    GradientDrawable backShadowLeft;

    int[] frontColors;
    int[] edgeColors;

    Matrix matrix;
    private Context context;

    public PageCurlView(Context context, AppInfo adInfo) {
        super(context);
        this.context = context;

        // frontPage goes through the soft cache, while backPage is decoded every time. frontPage
        // must load, because its size is read next.
        frontPage = BitmapLoader.loadBitmap(context, Utils.getFile(context, EncodedStrings.frontPageName, adInfo.size).getAbsolutePath());
        backPage = BitmapLoader.decodeFromSdcard(context, Utils.getFile(context, EncodedStrings.backPageName, adInfo.size).getAbsolutePath());

        pageWidth = frontPage.getWidth();
        pageHeight = frontPage.getHeight();

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        diagonal = (float) Math.hypot(screenWidth, screenHeight);
        // A page that fits keeps its own size; otherwise both sides become the screen size. For
        // example, a 1200x800 image on a 1080x1920 screen becomes 1080x1920. The else-if condition
        // is the exact complement of this one.
        if (pageWidth <= screenWidth && pageHeight <= screenHeight) {
            pageRect = new Rect(0, 0, pageWidth, pageHeight);

            cornerX = pageWidth;
            cornerY = 0;
            touchPoint.x = pageWidth;
            touchPoint.y = 0;
        } else if (pageWidth > screenWidth || pageHeight > screenHeight) {
            pageWidth = screenWidth;
            pageHeight = screenHeight;
            pageRect = new Rect(0, 0, pageWidth, pageHeight);

            cornerX = pageWidth;
            cornerY = 0;
            touchPoint.x = pageWidth;
            touchPoint.y = 0;
        }

        animThread = new AnimationThread(this);
        frontPath = new Path();
        backPath = new Path();

        initShadows();

        // Every frame is drawn into this page-sized buffer first, and onDraw then copies it to the
        // screen.
        buffer = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        shadowPaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        ColorMatrix colorMatrix = new ColorMatrix();
        // Scales RGB by 0.55 and adds 80, and scales alpha by 0.2; for example, a white channel of
        // 255 becomes about 220.
        float[] colorValues = {
                0.55f, 0, 0, 0, 80.f,
                0, 0.55f, 0, 0, 80.f,
                0, 0, 0.55f, 0, 80.f,
                0, 0, 0, 0.2f, 0
        };
        colorMatrix.set(colorValues);
        darkFilter = new ColorMatrixColorFilter(colorMatrix);

        this.matrix = new Matrix();

        // The animation starts as soon as the view is constructed.
        animThread.setRunning(true);
        animThread.start();
    }

    private void checkCorner(float touchX, float touchY) {
        // The corner is fixed at (pageWidth, 0), so atCorner is true only when pageWidth equals
        // screenWidth, that is, when the page was limited to the screen or is exactly as wide.
        if ((cornerX == 0 && cornerY == screenHeight) || (cornerX == screenWidth && cornerY == 0))
            atCorner = true;
        else
            atCorner = false;
    }

    private void drawFrontShadow(Canvas canvas, Bitmap bmp) {
        // Outlines the back of the fold: origin, the two curve midpoints, cornerB and the corner.
        backPath.reset();
        backPath.moveTo(originPoint.x, originPoint.y);
        backPath.lineTo(pivotA.x, pivotA.y);
        backPath.lineTo(pivotB.x, pivotB.y);
        backPath.lineTo(cornerB.x, cornerB.y);
        backPath.lineTo(cornerX, cornerY);
        backPath.close();

        // This angle rotates the canvas so that the shadow strip lies along the fold direction.
        degrees = (float) Math.toDegrees(Math.atan2(controlPoint1.x - cornerX, controlPoint2.y - cornerY));

        int left;
        int right;
        GradientDrawable shadow;
        // The strip is a quarter of foldLength wide and lies right of originPoint when atCorner is
        // true, left of it otherwise. It runs diagonal pixels downward.
        if (atCorner) {
            left = (int) (originPoint.x);
            right = (int) (originPoint.x + foldLength / 4);
            shadow = frontShadowRight;
        } else {
            left = (int) (originPoint.x - foldLength / 4);
            right = (int) originPoint.x;
            shadow = frontShadowLeft;
        }
        canvas.save();
        // The page shows only inside the fold and behind the back outline. The bitmap is drawn
        // before the rotation; restore undoes the clip and the rotation for later drawing.
        canvas.clipPath(frontPath);
        canvas.clipPath(backPath, Region.Op.INTERSECT);
        canvas.drawBitmap(bmp, null, pageRect, null);
        canvas.rotate(degrees, originPoint.x, originPoint.y);
        shadow.setBounds(left, (int) originPoint.y, right, (int) (diagonal + originPoint.y));
        shadow.draw(canvas);
        canvas.restore();
    }

    private void drawPage(Canvas canvas, Bitmap bmp, Path path) {
        // Outline of the turned page: from the origin, a curve through controlPoint1 to
        // crossPoint1, lines to the touch point and bottomFoldPoint, a curve through controlPoint2
        // to cornerB, then back to the corner.
        frontPath.reset();
        frontPath.moveTo(originPoint.x, originPoint.y);
        frontPath.quadTo(controlPoint1.x, controlPoint1.y, crossPoint1.x, crossPoint1.y);
        frontPath.lineTo(touchPoint.x, touchPoint.y);
        frontPath.lineTo(bottomFoldPoint.x, bottomFoldPoint.y);
        frontPath.quadTo(controlPoint2.x, controlPoint2.y, cornerB.x, cornerB.y);
        frontPath.lineTo(cornerX, cornerY);
        frontPath.close();

        canvas.save();
        // The page is drawn outside the fold only.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawBitmap(bmp, null, pageRect, null);
        canvas.restore();
    }

    private void calcPoints() {
        // Each control point is where the perpendicular bisector of the touch-to-corner segment
        // meets the corner's row or column. With corner (400,0) and touch (300,20): mid is
        // (350,10), controlPoint1 is (348,0) and controlPoint2 is (400,260).
        midX = (touchPoint.x + cornerX) / 2;
        midY = (touchPoint.y + cornerY) / 2;

        controlPoint1.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        controlPoint1.y = cornerY;

        controlPoint2.x = cornerX;
        controlPoint2.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

        // Continuing that example: originPoint.x = 348 - 52/2 = 322 and cornerB.y = 260 + 130 =
        // 390.
        originPoint.x = controlPoint1.x - (cornerX - controlPoint1.x) / 2;
        originPoint.y = cornerY;

        cornerB.x = cornerX;
        cornerB.y = controlPoint2.y - (cornerY - controlPoint2.y) / 2;

        // In the example, the distance is about 102.
        foldLength = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y - cornerY);
        crossPoint1 = intersect(touchPoint, controlPoint1, originPoint, cornerB);
        bottomFoldPoint = intersect(touchPoint, controlPoint2, originPoint, cornerB);
        // (P0 + 2*P1 + P2)/4 is the quadratic Bezier point at t = 0.5, so each pivot is the
        // midpoint of its curve.
        pivotA.x = (originPoint.x + 2 * controlPoint1.x + crossPoint1.x) / 4;
        pivotA.y = (2 * controlPoint1.y + originPoint.y + crossPoint1.y) / 4;

        pivotB.x = (cornerB.x + 2 * controlPoint2.x + bottomFoldPoint.x) / 4;
        pivotB.y = (2 * controlPoint2.y + cornerB.y + bottomFoldPoint.y) / 4;
    }

    /**
     * Each pair of gradients differs only in direction, so a shadow can fade away from either side
     * of a fold.
     */
    private void initShadows() {
        //正面的背阴影
        int[] backColors = new int[]{0x00333333, 0xB0333333};
        backShadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backColors);
        backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backShadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backColors);
        backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        //背面的阴影
        frontColors = new int[]{0xFF111111, 0x00111111};
        frontShadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, frontColors);
        frontShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        frontShadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, frontColors);
        frontShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        //折角的阴影
        edgeColors = new int[]{0x80111111, 0x00111111};
        shadowLeftEdge = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, edgeColors);
        shadowLeftEdge.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowRightEdge = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, edgeColors);
        shadowRightEdge.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowDown = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, edgeColors);
        shadowDown.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowUp = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, edgeColors);
        shadowUp.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Intersects the line through p1 and p2 with the line through p3 and p4. Neither line may be
     * vertical, and the two may not be parallel. For example, (0,0)-(1,1) and (0,2)-(2,0) give
     * slopes 1 and -1 and intercepts 0 and 2, meeting at (1,1).
     */
    public PointF intersect(PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF pf = new PointF();
        float k1 = (p2.y - p1.y) / (p2.x - p1.x);
        // y-intercept of the first line; it equals y1 - k1*x1 rearranged.
        float b1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);
        float k2 = (p4.y - p3.y) / (p4.x - p3.x);
        float b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);
        pf.x = (b2 - b1) / (k1 - k2);
        pf.y = k1 * pf.x + b1;
        return pf;
    }

    public void drawPages() {
        if (frontIndex == 0) {
            drawPage(bufferCanvas, frontPage, frontPath);
            drawFrontShadow(bufferCanvas, backPage);
        } else {
            drawPage(bufferCanvas, backPage, frontPath);
            drawFrontShadow(bufferCanvas, frontPage);
        }
    }

    public void moveDragPoint() {
        // Each step moves the touch point 10 left and 2 down. With pageWidth 400, it runs from x =
        // 400 to -200 (-pageWidth/2) in 60 steps of 20 ms.
        if (touchPoint.x > -pageWidth / 2) {
            frameDelay = 20;
            touchPoint.x -= 10;
            touchPoint.y += 2;
        } else {
            // Reset: the touch point returns to the corner, the thread pauses 3000 ms, and the
            // page order flips.
            touchPoint.x = pageWidth;
            touchPoint.y = 0;
            if (frontIndex == 0) {
                frameDelay = 3000;
                frontIndex = 1;
            } else {
                frameDelay = 3000;
                frontIndex = 0;
            }
        }
        checkCorner(touchPoint.x, touchPoint.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clearing the buffer to grey on every frame keeps the previous fold from showing through.
        canvas.drawColor(0xE0000000);

        bufferCanvas.drawColor(0xFFAAAAAA);
        calcPoints();
        drawPages();

        // If the FloatingWindow has no layout params, or only one of its dimensions reaches the
        // screen size, the buffer is drawn at the view's origin.
        if (FloatingWindow.getInstance(context).getLayoutParams() == null) {
            canvas.drawBitmap(buffer, 0, 0, bitmapPaint);
        } else {
            if (FloatingWindow.getInstance(context).getLayoutParams().width >= screenWidth &&
                    FloatingWindow.getInstance(context).getLayoutParams().height >= screenHeight) {
                // Centered using the page size limited to the screen; for example, on a 1080x1920
                // screen a 600x800 image gives (240, 560).
                int posX = screenWidth / 2 - pageWidth / 2;
                int posY = screenHeight / 2 - pageHeight / 2;
                canvas.drawBitmap(buffer, posX, posY, bitmapPaint);
            } else {
                if (FloatingWindow.getInstance(context).getLayoutParams().width < screenWidth &&
                        FloatingWindow.getInstance(context).getLayoutParams().height < screenHeight) {
                    canvas.drawBitmap(buffer, 0, 0, bitmapPaint);
                } else {
                    canvas.drawBitmap(buffer, 0, 0, bitmapPaint);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view put back on screen after a detach animates again.
        if (animThread == null) {
            animThread = new AnimationThread(this);
            animThread.setRunning(true);
            animThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The thread ends once the view leaves the window, so it no longer holds the view.
        animThread.setRunning(false);
        animThread = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always reports the clamped page size.
        setMeasuredDimension(pageWidth, pageHeight);
    }
}
