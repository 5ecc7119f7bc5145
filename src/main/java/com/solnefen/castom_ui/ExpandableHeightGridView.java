/*
 * A grid view that grows its height to fit all of its rows instead of keeping to the height its
 * parent offers.
 */
package com.solnefen.castom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(final Context context) {
        super(context);
    }

    public ExpandableHeightGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Replaces the parent's height limit with the largest size a measure spec can hold under
        // AT_MOST, so the measured height is bounded only by the content.
        int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Copies the measured height into the layout params so the parent lays the grid out at
        // that height. getLayoutParams must be non-null here, which holds once the view has been
        // added to a parent.
        params.height = getMeasuredHeight();
    }
}
