/*
 * Extends ListView with a text header for pull-to-refresh and a text footer for load-more, each
 * wrapped in a LinearLayout added as a non-selectable header or footer. onTouchEvent tracks a drag
 * that starts at the top; on release past the pull distance it sets _refreshing and calls the
 * refresh listener. The scroll listener or a footer tap calls startMore, which sets _loadingMore
 * and calls the more listener. While a flag is set no new request of that kind starts, and only
 * doneRefresh or doneMore clears it.
 */
package com.sina.sinababyfaq.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh at the top and load-more at the bottom. Each request is reported
 * once to the listener and the list stays in that state until doneRefresh or doneMore.
 */
public class DynamicListView extends ListView {

	public interface DynamicListViewListener {
		/**
		 * @param isRefresh true for pull-to-refresh, false for load-more
		 */
		boolean onRefreshOrMore(DynamicListView list, boolean isRefresh);
	}

	/**
	 * Release threshold in dp; at a density of 2.0 it becomes 120 px.
	 */
	private static final int PULL_DISTANCE_DP = 60;

	private DynamicListViewListener _refreshListener;
	/**
	 * Volatile because setOnMoreListener may run on a worker thread while the UI thread reads the
	 * field in startMore.
	 */
	private volatile DynamicListViewListener _moreListener;
	private boolean _refreshing = false;
	private boolean _loadingMore = false;
	/**
	 * Edge trigger: a load starts only when the bottom comes into view, not on every onScroll
	 * while it stays there.
	 */
	private boolean _lastAtBottom = false;
	private int _scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private float _downY = -1;
	private int _pullDistance;
	private TextView _headerText;
	private TextView _footerText;

	public DynamicListView(Context context) {
		super(context);

		initial(context);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initial(context);
	}

	private void initial(Context context) {
		// Computed before the texts are made, since createText takes its padding from it: 120 px
		// gives 30 px of padding.
		_pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

		// The texts sit in wrappers: a GONE text leaves its wrapper with no height in the list.
		_headerText = createText(context);
		LinearLayout header = new LinearLayout(context);
		header.addView(_headerText);
		addHeaderView(header, null, false);

		_footerText = createText(context);
		_footerText.setText("加载更多");
		_footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(_footerText);
		addFooterView(footer, null, false);

		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				_scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads only when a scroll by the user brings the last row into view: a list that is
				// shown or refilled short of the screen waits for a tap on the footer.
				boolean atBottom = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
				// totalItemCount includes the header and footer, so at least one data row is
				// needed; with 10 rows, first visible 7 and 5 visible, 7 + 5 reaches the total of
				// 12 and counts as the bottom.
				if (atBottom && !_lastAtBottom && _scrollState != SCROLL_STATE_IDLE) {
					startMore();
				}
				_lastAtBottom = atBottom;
			}
		});
	}

	private TextView createText(Context context) {
		TextView text = new TextView(context);
		int padding = _pullDistance / 4;
		text.setPadding(padding, padding, padding, padding);
		text.setGravity(Gravity.CENTER);
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setVisibility(View.GONE);
		return text;
	}

	public void setOnRefreshListener(DynamicListViewListener listener) {
		_refreshListener = listener;
	}

	/**
	 * null switches load-more off. It may be called from a worker thread, so the footer is only
	 * changed on the UI thread.
	 */
	public void setOnMoreListener(DynamicListViewListener listener) {
		_moreListener = listener;
		// On the UI thread the footer changes at once; otherwise post queues the change on the
		// view's UI thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			updateFooter();
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					updateFooter();
				}
			});
		}
	}

	private void updateFooter() {
		_footerText.setVisibility(_moreListener != null ? View.VISIBLE : View.GONE);
	}

	public void doneRefresh() {
		if (!_refreshing) {
			return;
		}
		_refreshing = false;
		_headerText.setVisibility(View.GONE);
	}

	public void doneMore() {
		if (!_loadingMore) {
			return;
		}
		_loadingMore = false;
		_footerText.setText("加载更多");
	}

	private void startMore() {
		// Read once into a local, so a null set from another thread between the check and the call
		// is never used.
		DynamicListViewListener listener = _moreListener;
		if (listener == null || _loadingMore) {
			return;
		}
		_loadingMore = true;
		_footerText.setText("正在加载…");
		listener.onRefreshOrMore(this, false);
	}

	private boolean isAtTop() {
		// True when the first visible position is 0 (the header) and it is not scrolled above the
		// list padding, or when the list has no child views yet.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Skipped entirely while a refresh is pending, so the header keeps its refreshing text
		// until doneRefresh; events always go on to ListView, so the list still scrolls during a
		// pull.
		if (_refreshListener != null && !_refreshing) {
			float y = ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// -1 marks a drag that began below the top and is not measured.
				_downY = isAtTop() ? y : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that reaches the top part way through starts measuring from there.
				if (_downY < 0 && isAtTop()) {
					_downY = y;
				}
				if (_downY >= 0) {
					pull(y - _downY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL never refreshes, even past the threshold; with 120 px, lifting after 130
				// px starts a refresh and lifting after 100 px only hides the header.
				if (_downY >= 0 && ev.getAction() == MotionEvent.ACTION_UP
						&& y - _downY >= _pullDistance) {
					_downY = -1;
					_refreshing = true;
					_headerText.setText("正在刷新…");
					_headerText.setVisibility(View.VISIBLE);
					_refreshListener.onRefreshOrMore(this, true);
				} else {
					_downY = -1;
					_headerText.setVisibility(View.GONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void pull(float distance) {
		// Dragging back above the starting point hides the header again.
		if (distance <= 0) {
			_headerText.setVisibility(View.GONE);
			return;
		}
		_headerText.setText(distance >= _pullDistance ? "松开刷新" : "下拉刷新");
		_headerText.setVisibility(View.VISIBLE);
	}
}
