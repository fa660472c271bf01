package com.valtavo.matkatv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Holds a program guide list and pins its header row (the program on air) at the top while the
 * list scrolls past it. The indexer tells which row heads each list position; the pinned copy is
 * drawn by the list's adapter. Scroll events of the list are passed on to the scroll listener.
 */
public class ProgramGuideLayout extends FrameLayout implements AbsListView.OnScrollListener {

    public interface HeaderIndexer {
        /** Position of the header row that the item falls under, or -1 for none. */
        int getHeaderPositionFromItemPosition(int itemPosition);

        /** Number of items under the header, or -1 for none. */
        int getHeaderItemsNumber(int headerIndex);
    }

    public interface HeaderHeightListener {
        void onHeaderHeightChanged(int headerHeight);
    }

    private ListView listView;
    private AbsListView.OnScrollListener onScrollListener;
    private HeaderIndexer indexer;
    private HeaderHeightListener headerHeightListener;
    private Adapter adapter;
    private View stickyHeader;
    /** The list position that the pinned header shows, or -1. */
    private int stickyHeaderPosition = -1;
    private int headerHeight;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateStickyHeader(true);
        }

        @Override
        public void onInvalidated() {
            updateStickyHeader(true);
        }
    };

    public ProgramGuideLayout(Context context) {
        super(context);
    }

    public ProgramGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setOnScrollListener(this);
    }

    public void setIndexer(HeaderIndexer indexer) {
        this.indexer = indexer;
    }

    public void setHeaderHeightListener(HeaderHeightListener headerHeightListener) {
        this.headerHeightListener = headerHeightListener;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        updateStickyHeader(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateStickyHeader(false);
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Shows the header row of the first visible item on top once that header has scrolled (even
     * partly) out of sight; hides it otherwise. The pinned row is drawn again only when it is
     * another row or the data changed.
     */
    private void updateStickyHeader(boolean dataChanged) {
        if (listView == null || adapter == null || indexer == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        int headerPosition = indexer.getHeaderPositionFromItemPosition(first);
        View firstChild = listView.getChildAt(0);
        boolean headerScrolledAway = first > headerPosition
                || (first == headerPosition && firstChild != null && firstChild.getTop() < 0);
        boolean pinned = headerPosition >= 0 && headerPosition < adapter.getCount()
                && indexer.getHeaderItemsNumber(headerPosition) > 0 && headerScrolledAway;

        if (pinned && (dataChanged || headerPosition != stickyHeaderPosition)) {
            View view = adapter.getView(headerPosition, stickyHeader, this);
            if (view != stickyHeader) {
                if (stickyHeader != null) {
                    removeView(stickyHeader);
                }
                stickyHeader = view;
                addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            stickyHeaderPosition = headerPosition;
        }
        int visibility = pinned ? VISIBLE : GONE;
        if (stickyHeader != null && stickyHeader.getVisibility() != visibility) {
            stickyHeader.setVisibility(visibility);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = stickyHeader != null && stickyHeader.getVisibility() == VISIBLE ? stickyHeader.getHeight() : 0;
        if (height != headerHeight) {
            headerHeight = height;
            if (headerHeightListener != null) {
                headerHeightListener.onHeaderHeightChanged(height);
            }
        }
    }
}
