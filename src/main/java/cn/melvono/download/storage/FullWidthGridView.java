/*
 * GridView that replaces the height spec with a very large AT_MOST limit, so it takes the full
 * height of all its rows.
 */
package cn.melvono.download.storage;

import android.content.Context;
import android.widget.GridView;

public class FullWidthGridView extends GridView {
    public FullWidthGridView(Context context) {
        super(context);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(0x1FFFFFFF, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
