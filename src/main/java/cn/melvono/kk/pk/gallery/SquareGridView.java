package cn.melvono.kk.pk.gallery;

import android.content.Context;
import android.widget.GridView;

/**
 * Grid that lays out every row, so it can sit inside a scrolling parent without scrolling itself.
 */
public class SquareGridView extends GridView {
	public SquareGridView(Context context) {
		super(context);
	}

	/**
	 * Shifting MAX_VALUE right by two keeps the size within the bits a MeasureSpec can hold.
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// measure with a very large height so that all rows are laid out
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
