/*
 * Adds a collapsible header above the rows and a tappable footer below them. Touch handling
 * resizes the header while the list is at its top, and on release either locks it at
 * mRefreshHeight and calls refresh, or collapses it. The owner must end each refresh with
 * stopRefresh and each load with stopLoadMore, since both stay flagged as running until then.
 */
package com.ixvinia.yoyo.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvinia.yoyo.R;

/**
 * 下拉刷新、点击加载更多的ListView. Pulling the header down past its full height and letting go
 * asks the listener to refresh; a tap on the footer asks it for more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void refresh(ListView listview);

		public void more(ListView listview);
	}

	protected IXListViewListener mListViewListener;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;

	private boolean mEnablePullRefresh = true;
	/**
	 * While true, pulling is ignored and a release leaves the header open at mRefreshHeight.
	 */
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private float mLastY = -1;
	/**
	 * Set by any move that resized the header during the current gesture; decides whether the
	 * release is turned into a cancel.
	 */
	private boolean mPulled = false;
	private final int mRefreshHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The refresh threshold is 60 dp in pixels, for example 120 px at density 2.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header row is always present but zero high until pulled; passing false to
		// addHeaderView keeps it from being selectable.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden; the owner turns it on when more pages exist.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also resets a running load, so a screen can end loading by disabling or re-enabling the
		// footer.
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.app_list_footer_loading);
			if (mListViewListener != null) {
				mListViewListener.more(this);
			}
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContent.getLayoutParams().height;
			// The header grows only while the header row is visible and the finger moves down, or
			// changes while it is already open; otherwise the list scrolls normally.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || height > 0)) {
				// the header follows the finger at half its speed
				setHeaderHeight(height + (int) (deltaY / 2));
				// The hint follows the height before this move, so it lags one event: with a 60 px
				// threshold, heights 95 then 195 show ready only from the second move.
				mHeaderHint.setText(height >= mRefreshHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				setSelection(0);
				mPulled = true;
				return true;
			}
			break;
		default:
			mLastY = -1;
			// Example: a header pulled to 195 px with a 60 px threshold is cut back to 60 px and
			// refresh fires once; one pulled to 40 px collapses to 0.
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderContent.getLayoutParams().height >= mRefreshHeight) {
				mPullRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				setHeaderHeight(mRefreshHeight);
				if (mListViewListener != null) {
					mListViewListener.refresh(this);
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			if (mPulled) {
				// a pull ends as a pull only: the list must not take the release as a tap on a row
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
