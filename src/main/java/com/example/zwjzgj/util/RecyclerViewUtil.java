/*
 * Gives an LRecyclerView one shared look: refresh and load-more progress styles, the arrow image,
 * primary-coloured header and footer, and footer hints.
 */
package com.example.zwjzgj.util;

import com.example.zwjzgj.R;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

public class RecyclerViewUtil {

    public static void setStyle(LRecyclerView mRecyclerView) {
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setHeaderViewColor(R.color.colorPrimary, R.color.colorPrimary, android.R.color.white);
        mRecyclerView.setFooterViewColor(R.color.colorPrimary, R.color.colorPrimary, android.R.color.white);
        // The hints read, in order: loading, everything shown, and network trouble, tap to retry.
        mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
    }
}
