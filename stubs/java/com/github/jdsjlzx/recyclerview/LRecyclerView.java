package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the LRecyclerView library, which no registry here serves: a vertical list frame
 * with a pull-to-refresh header (spinner and arrow) and a load-more footer (spinner and the
 * loading, no-more and network-error hints, the first shown). It keeps one progress look,
 * whatever style is asked for.
 */
public class LRecyclerView extends LinearLayout {
    private final LinearLayout mHeader;
    private final ProgressBar mHeaderProgress;
    private final ImageView mArrow;
    private final LinearLayout mFooter;
    private final ProgressBar mFooterProgress;
    private final TextView[] mFooterHints = new TextView[3];

    /**
     * Unlike the library's LRecyclerView, which extends RecyclerView, this stub is a LinearLayout,
     * so it takes no adapter and does not scroll.
     */
    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new LinearLayout(context);
        mHeaderProgress = new ProgressBar(context);
        mArrow = new ImageView(context);
        mHeader.addView(mHeaderProgress);
        mHeader.addView(mArrow);
        addView(mHeader);
        mFooter = new LinearLayout(context);
        mFooterProgress = new ProgressBar(context);
        mFooter.addView(mFooterProgress);
        for (int i = 0; i < mFooterHints.length; i++) {
            mFooterHints[i] = new TextView(context);
            mFooterHints[i].setVisibility(i == 0 ? VISIBLE : GONE);
            mFooter.addView(mFooterHints[i]);
        }
        addView(mFooter);
    }

    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        mArrow.setImageResource(resId);
    }

    /** The colours are resource ids: the spinner's, the arrow's and the header's background. */
    public void setHeaderViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        mHeaderProgress.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(indicatorColor)));
        mArrow.setColorFilter(getContext().getColor(hintColor));
        mHeader.setBackgroundColor(getContext().getColor(backgroundColor));
    }

    /** The colours are resource ids: the spinner's, the hints' text and the footer's background. */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        mFooterProgress.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(indicatorColor)));
        for (TextView hint : mFooterHints) {
            hint.setTextColor(getContext().getColor(hintColor));
        }
        mFooter.setBackgroundColor(getContext().getColor(backgroundColor));
    }

    public void setFooterViewHint(String loading, String noMore, String noNetWork) {
        mFooterHints[0].setText(loading);
        mFooterHints[1].setText(noMore);
        mFooterHints[2].setText(noNetWork);
    }
}
