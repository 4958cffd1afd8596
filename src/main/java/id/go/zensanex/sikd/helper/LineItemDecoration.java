package id.go.zensanex.sikd.helper;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A divider line between the rows of a list.
 */
public class LineItemDecoration extends DividerItemDecoration {

    public LineItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
