/*
 * Stacks adapter items as full-width rows of one shared height and scrolls them vertically by
 * hand. onLayoutChildren builds one Rect per position through computePositions only when needed.
 * fillVisibleChildren re-adds the rows that overlap the window, shifted up by
 * verticalScrollOffset. scrollVerticallyBy keeps that offset between 0 and bottomLimit and refills
 * after every scroll step. The adapter must be a BaseHeaderAdapter.
 */
package thirdParty.zoomRecyclerView.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import thirdParty.zoomRecyclerView.adapters.BaseHeaderAdapter;

public class VerticalLinearLayoutManager extends RecyclerView.LayoutManager {
	private static final String TAG = "layout";
	private static final int DEFAULT_VIEWS_PER_ROW = 4;

	/**
	 * Kept between 0 and bottomLimit by scrollVerticallyBy.
	 */
	private int verticalScrollOffset;
	private int bottomLimit;
	private int childHeight;
	private int childWidth;
	private Rect[] layoutInfo;
	private int nrOfViewsPerRow = DEFAULT_VIEWS_PER_ROW;
	private BaseHeaderAdapter<?, ?> adapter;
	/**
	 * Despite its name this is the attached RecyclerView, set in onAttachedToWindow, and its width
	 * and height drive the layout.
	 */
	private RecyclerView recycler;
	/**
	 * Set after the first computePositions so later layouts can reuse the rects.
	 */
	private boolean positionComputed = false;

	public VerticalLinearLayoutManager(int nrOfViewsPerRow) {
		this.nrOfViewsPerRow = nrOfViewsPerRow;
	}

	@Override
	public void onAttachedToWindow(RecyclerView recycler) {
		super.onAttachedToWindow(recycler);
		this.recycler = recycler;
	}

	@Override
	public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
		super.onAdapterChanged(oldAdapter, newAdapter);
		if (newAdapter == null || newAdapter instanceof BaseHeaderAdapter) {
			this.adapter = (BaseHeaderAdapter<?, ?>) newAdapter;
		}
		else {
			throw new IllegalArgumentException("The adapter must extends BaseHeaderAdapter. Adapter: " + String.valueOf(newAdapter.getClass()));
		}
	}

	private void computePositions(RecyclerView.Recycler recycler) {
		int yTop;
		int yBottom;
		// Only item 0 is measured and its height is used for every row. With no items there is
		// nothing to measure or place.
		if (adapter.getItemCount() == 0) {
			layoutInfo = null;
			return;
		}
		// The view has to be added before measureChildWithMargins. It is scrapped afterwards so
		// fillVisibleChildren can reuse it.
		View layout = recycler.getViewForPosition(0);
		addView(layout);
		measureChildWithMargins(layout, 0, 0);
		// Rows take the full width of the RecyclerView, whatever width item 0 measured at.
		childWidth = this.recycler.getMeasuredWidth();
		childHeight = getDecoratedMeasuredHeight(layout);
		detachAndScrapView(layout, recycler);

		int itemCount = adapter.getItemCount();
		layoutInfo = new Rect[itemCount];
		int i = 0;
		int yOffset = 0;
		while (i < itemCount) {
			yTop = yOffset;
			yBottom = yOffset + childHeight;
			// Row i spans i * childHeight to (i + 1) * childHeight. With height 150, row 3 covers
			// 450..600.
			layoutInfo[i] = new Rect(0, yTop, childWidth, yBottom);
			i++;
			yOffset+=childHeight;
		}
		// Example: 10 rows of 150 in a 900-tall view give 1500 - 900 = 600. Content shorter than the
		// view clamps to 0, so it cannot scroll.
		bottomLimit = Math.max(0, yOffset - this.recycler.getMeasuredHeight());

	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean canScrollVertically() {
		return true;
	}

	@Override
	public boolean canScrollHorizontally() {
		return false;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Positions are computed on the first layout and again whenever items are added, removed or
		// replaced. Size changes keep the earlier layout.
		if(!positionComputed || state.didStructureChange()) {
			computePositions(recycler);
			positionComputed = true;
		}
		fillVisibleChildren(recycler);

	}

	private void fillVisibleChildren(RecyclerView.Recycler recycler) {
		// Everything attached is scrapped first, and only the visible rows come back.
		detachAndScrapAttachedViews(recycler);
		if (layoutInfo == null || layoutInfo.length == 0) {
			return;
		}
		boolean visible;
		boolean stopNextViews = false;
		// Rows are sorted by top, so the first hidden row after a visible run ends the scan.
		for (int i = 0; i < layoutInfo.length; i++) {
			visible = isVisible(i);
			if (visible) {
				View view = recycler.getViewForPosition(i);
				addView(view);
				layoutDecorated(
						view,
						layoutInfo[i].left,
						layoutInfo[i].top - verticalScrollOffset,
						layoutInfo[i].right,
						layoutInfo[i].bottom - verticalScrollOffset
				);
				stopNextViews = true;
			}
			else if (stopNextViews) {
				break;
			}
		}
	}

	private boolean isVisible(int position) {
		// Inclusive overlap with the window from the offset to the offset plus the RecyclerView
		// height.
		return layoutInfo[position].bottom >= verticalScrollOffset && layoutInfo[position].top <= verticalScrollOffset + recycler.getHeight();
	}


	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Example: with offset 550, bottomLimit 600 and dy 100, dy becomes 50 and the offset
		// becomes 600. A 0 result tells RecyclerView the edge is reached.
		if (verticalScrollOffset + dy < 0) {
			dy = -verticalScrollOffset;
			verticalScrollOffset = 0;
		}
		else if (verticalScrollOffset + dy > bottomLimit) {
			dy = bottomLimit - verticalScrollOffset;
			verticalScrollOffset = bottomLimit;
		}
		else {
			verticalScrollOffset += dy;
		}

		fillVisibleChildren(recycler);
		return dy;

	}

	private void log(String s) {
	}

}
