/*
 * Draws one gray circle per child of the attached FlowView, then a colored circle on top whose
 * position follows the pager's horizontal scroll. It redraws on every scroll, page switch or new
 * pager.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of its FlowView; the filled one follows the scrolling.
 */
public class FlowCircleIndicator extends View implements FlowIndicator {
	private FlowView viewFlow;
	private int currentScroll;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewFlow(FlowView view) {
		viewFlow = view;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = viewFlow == null ? 0 : viewFlow.getChildCount();
		if (count == 0) {
			return;
		}
		// The diameter is half the view height and centres are 4 radii apart. For example, with
		// height 20 and three pages, the radius is 5, the step is 20, and the row spans 40 pixels
		// centred in the width.
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float left = (getWidth() - step * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, paint);
		}
		// Scroll divided by pager width gives a fractional page, so halfway between pages 0 and 1
		// the filled circle sits midway.
		float page = viewFlow.getWidth() == 0 ? 0 : (float) currentScroll / viewFlow.getWidth();
		paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		canvas.drawCircle(left + page * step, cy, radius, paint);
	}
}
