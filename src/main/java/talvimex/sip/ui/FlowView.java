/*
 * Adds each view from the adapter once as a child, measures every child at the pager's own size,
 * and lays them side by side, with page i starting at i times the width. It then scrolls to the
 * current page. Once a move passes the touch slop, the gesture is taken from the children;
 * dragging scrolls, and lifting snaps to the next, previous or same page. Every scroll change goes
 * to the indicator, and a real page change also calls its onSwitched.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A horizontal pager: the adapter's views side by side, one screen wide each. A swipe of a quarter
 * of the width or more moves one page; the indicator follows the scrolling.
 */
public class FlowView extends ViewGroup {

	/** Told when another page has become the current one. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private FlowIndicator indicator;
	private int current;
	private float downX;
	private final int touchSlop;

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * All views are created up front with no recycling. The position is stored unchecked and takes
	 * effect at the next layout.
	 */
	public void setAdapter(Adapter adapter, int position) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		current = position;
		requestLayout();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		// The indicator gets this pager back so it can read the child count and width while
		// drawing.
		indicator.setViewFlow(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Scrolling again here keeps the current page in view after any size change, such as a
		// rotation.
		scrollTo(current * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// A down event is never intercepted, so children still receive taps. A move farther than
		// the slop from the down point takes over the gesture.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag offset is subtracted from the current page's position and clamped between
			// the first and last page. For example, on page 1 with width 480, a 100-pixel drag to
			// the right scrolls to 380.
			scrollTo(Math.max(0, Math.min(current * getWidth() - (int) (ev.getX() - downX), (getChildCount() - 1) * getWidth())), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - downX;
			// The threshold is a quarter of the width. With width 480, a swipe of 120 pixels or
			// more to the left moves forward and one to the right moves back; anything shorter
			// returns to the current page.
			if (dx <= -getWidth() / 4f) {
				snapToScreen(current + 1);
			} else if (dx >= getWidth() / 4f) {
				snapToScreen(current - 1);
			} else {
				snapToScreen(current);
			}
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		int old = current;
		// Clamping keeps the page in range, so a swipe past either end stays put. Since current is
		// then unchanged, no switch is reported.
		current = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(current * getWidth(), 0);
		if (indicator != null && current != old) {
			indicator.onSwitched(getChildAt(current), current);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	/** Lays the pages out again for the new screen width, keeping the current page. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		requestLayout();
	}
}
