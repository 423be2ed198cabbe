package com.izmyr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Stand-in for com.izmyr.views.InfiniteListView (InfiniteListView 1.0.4, not served here): a list
 * that asks its adapter for more items when scrolled to its end (while it has more and is not
 * loading), shows the loading view as footer while loading, passes taps and long taps on to the
 * adapter, and calls the adapter's onRefresh when pulled down from the top.
 */
public class InfiniteListView extends FrameLayout {
    private final ListView listView;
    private InfiniteListAdapter<?> adapter;
    private View loadingView;
    private boolean loading, hasMore = true;
    private float downY = -1;

    public InfiniteListView(Context context) {
        this(context, null);
    }

    public InfiniteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(final InfiniteListAdapter<?> adapter, View loadingView) {
        this.adapter = adapter;
        this.loadingView = loadingView;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < adapter.getCount()) adapter.onItemClick(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < adapter.getCount()) adapter.onItemLongClick(position);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (hasMore && !loading && total > 0 && first + visible >= total) {
                    loading = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.onNewLoadRequired();
                        }
                    });
                }
            }
        });
    }

    public void startLoading() {
        loading = true;
        if (listView.getFooterViewsCount() == 0) listView.addFooterView(loadingView, null, false);
    }

    public void stopLoading() {
        loading = false;
        listView.removeFooterView(loadingView);
    }

    public void hasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View top = listView.getChildAt(0);
            downY = top == null || (listView.getFirstVisiblePosition() == 0 && top.getTop() >= 0) ? ev.getY() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY >= 0 && ev.getY() - downY > getHeight() / 4f
                && adapter != null && !loading) {
            adapter.onRefresh();
        }
        return super.dispatchTouchEvent(ev);
    }
}
