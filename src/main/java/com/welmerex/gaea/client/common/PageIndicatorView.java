/*
 * Draws a vertical column of dots near the right screen edge, one per page, with the current page
 * in a different drawable. setTotalPage and setCurrentPage hold the page count and index and
 * invalidate the view, so onDraw repaints from them. The current index starts at -1, so no dot is
 * highlighted until a valid page is set.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class PageIndicatorView extends View {

    private int mCurrentPage = -1;
    private int mTotalPage = 0;
    private LinearLayout deskTopVscrollLayout;
    private int homeAppViewHeight;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Sized from the global screen width and height when the view is created, not from the view's
     * own bounds, so placement does not follow later layout changes.
     */
    Rect screenRect = new Rect(0, 0, Global.getGlobal().screenAllWidth_, Global.getGlobal().getScreenHeight());
    Rect iconRect = new Rect();
    Bitmap bmp;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotalPage(int nPageNum)
    {
        mTotalPage = nPageNum;

        // Keeps the index in range when pages shrink. With 5 pages at index 4, setTotalPage(3)
        // moves it to 2, and setTotalPage(0) moves it to -1.
        if (mCurrentPage >= mTotalPage) {
            mCurrentPage = mTotalPage - 1;
        }
        PageIndicatorView.this.invalidate();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(LinearLayout deskTopVscrollLayout, int homeAppViewHeight, int nPageIndex) {
        // Both values are stored even when the index below is rejected.
        this.deskTopVscrollLayout = deskTopVscrollLayout;
        this.homeAppViewHeight = homeAppViewHeight;
        // Out-of-range indexes are ignored, and an unchanged index skips the redraw.
        if (nPageIndex >= 0 && nPageIndex < mTotalPage) {
            int oldPage = mCurrentPage;

            if (oldPage != nPageIndex) {
                mCurrentPage = nPageIndex;
                PageIndicatorView.this.invalidate();
            }
        }

    }

    public void setCurrentPage(int nPageIndex) {
        if (nPageIndex >= 0 && nPageIndex < mTotalPage) {
            int oldPage = mCurrentPage;

            if (oldPage != nPageIndex) {
                mCurrentPage = nPageIndex;
                PageIndicatorView.this.invalidate();
            }
        }

    }

    public PageIndicatorView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        int iconWidth = Utils.changeDipToPx(6);
        int iconHeight = Utils.changeDipToPx(6);
        int space = Utils.changeDipToPx(8);

        // The column sits 17 dip in from the right of the screen width.
        int x = screenRect.width() - Utils.changeDipToPx(17);
        // Starts the column above the vertical center by its full length. With 3 pages and a 1:1
        // dip conversion, y = (height - 6)/2 - (3·6 + 2·8) = (height - 6)/2 - 34.
        int y = (screenRect.height() - iconHeight) / 2 - (mTotalPage * iconWidth + (mTotalPage - 1) * space);

        int index = mCurrentPage;

        for (int i = 0; i < mTotalPage; i++) {
            int resid = Utils.getResourcesIdentifier(getContext(), "R.drawable.exmobi_round");
            if (i == index) {
                resid = Utils.getResourcesIdentifier(getContext(), "R.drawable.exmobi_round_current");
            }

            iconRect.left = x;
            iconRect.top = y;
            iconRect.right = x + iconWidth;
            iconRect.bottom = y + iconHeight;

            bmp = BitmapFactory.decodeResource(getResources(), resid);
            canvas.drawBitmap(bmp, null, iconRect, paint);
            // Steps down by one dot plus the gap. Width serves as the step because dots are
            // square.
            y += (iconWidth + space);
        }
    }

}
