/*
 * Lays out full-width header rows, each followed by a grid of square images whose column count
 * depends on a zoom level, and scrolls them vertically by hand. computePositions builds one Rect
 * per adapter position in content coordinates. fillVisibleChildren then scraps every view and
 * re-adds only those overlapping the window, shifted up by verticalScrollOffset. changeZoom saves
 * the old rects, recomputes them, and moves the scroll offset so the first visible item keeps its
 * screen position. It then forces a relayout that animates each view from its old rect to its new
 * one. The adapter must be a BaseHeaderAdapter, where view type 0 marks an image.
 */
package thirdParty.zoomRecyclerView.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;

import java.util.ArrayList;
import java.util.List;

import thirdParty.zoomRecyclerView.adapters.BaseHeaderAdapter;

public class HeaderLinearLayoutManager extends RecyclerView.LayoutManager {
	private static final String TAG = "layout";

	/**
	 * Rects are in content coordinates, before the scroll offset is subtracted, and this is null
	 * when the adapter is empty.
	 */
	private Rect[] layoutInfo;
	/**
	 * Non-null only between changeZoom and the next fillVisibleChildren, which animates from these
	 * rects and then clears them.
	 */
	private Rect[] previousLayoutInfo;
	private BaseHeaderAdapter<?, ?> adapter;
	private RecyclerView recyclerView;
	private int headerHeight;
	private Zoom zoom;
	/**
	 * Pixels of content scrolled past the top, kept between 0 and bottomLimit.
	 */
	private int verticalScrollOffset;
	private int bottomLimit;
	private String frag;
	private RecyclerView.Recycler recycler;
	private ChangeZoomListener changeZoomListener;
	private boolean disableScroll;
	private boolean positionComputed = false;
	private boolean zooming = false;
	private boolean unlockLayout = false;
	/**
	 * Holds the image views attached by the latest fill, so resizeChildren can resize them at once
	 * when the zoom changes.
	 */
	private List<View> displayedViews = new ArrayList<>();
	/**
	 * The amount the scroll offset was moved by the last zoom change. It is added back to the
	 * animation start so each view starts where it was on screen.
	 */
	private int animationDiff;

	public HeaderLinearLayoutManager(Zoom zoom) {
		this.zoom = zoom;
		headerHeight = InstantifyApplication.INSTANCE.getResources().getDimensionPixelSize(R.dimen.pick_image_header_height);
		log("nEW LINEAR MANAGER");
	}

	public void setChangeZoomListener(ChangeZoomListener changeZoomListener) {
		this.changeZoomListener = changeZoomListener;
	}

	public Zoom getZoom() {
		return zoom;
	}

	public HeaderLinearLayoutManager() {
		this(Zoom.X1);
	}

	public void setFrag(String frag) {
		this.frag = frag;
	}

	@Override
	public void onAttachedToWindow(RecyclerView recycler) {
		super.onAttachedToWindow(recycler);
		this.recyclerView = recycler;
	}

	@Override
	public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
		super.onAdapterChanged(oldAdapter, newAdapter);
		// A null adapter, as set when the view is torn down, is accepted and leaves no adapter.
		if (newAdapter == null || newAdapter instanceof BaseHeaderAdapter) {
			this.adapter = (BaseHeaderAdapter<?, ?>) newAdapter;
		}
		else {
			throw new IllegalArgumentException("The adapter must extends BaseHeaderAdapter. Adapter: " + String.valueOf(newAdapter.getClass()));
		}
	}

	public void disableScroll(boolean disableScroll) {
		this.disableScroll = disableScroll;
	}

	public boolean isDisableScroll() {
		return disableScroll;
	}

	/**
	 * Steps X1 to X2 to X3 and notifies the listener. At X3 it returns false and notifies nothing.
	 */
	public boolean zoomIn() {
		switch (zoom) {
			case X1:
				changeZoom(Zoom.X2);
				notifyChangeZoom(Zoom.X2);
				return true;
			case X2:
				changeZoom(Zoom.X3);
				notifyChangeZoom(Zoom.X3);
				return true;
			default:
				return false;
		}
	}

	/**
	 * The listener first receives the current zoom, even at X1 where false is returned, and then
	 * receives the new zoom when a step happens.
	 */
	public boolean zoomOut() {
		if (changeZoomListener != null) {
			changeZoomListener.onChangeZoom(zoom);
		}
		switch (zoom) {
			case X2:
				changeZoom(Zoom.X1);
				notifyChangeZoom(Zoom.X1);
				return true;
			case X3:
				changeZoom(Zoom.X2);
				notifyChangeZoom(Zoom.X2);
				return true;
			default:
				return false;
		}
	}

	private void notifyChangeZoom(Zoom zoom) {
		if (changeZoomListener != null) {
			changeZoomListener.onChangeZoom(zoom);
		}
	}

	/**
	 * Needs a completed layout pass, which supplies the stored recycler and layoutInfo. When the
	 * adapter is empty the zoom is left unchanged.
	 */
	public void changeZoom(Zoom zoom) {
		if (this.zoom == zoom) {
			return;
		}
		zooming = true;
		recyclerView.stopScroll();
		previousLayoutInfo = layoutInfo;
		if (adapter != null && adapter.getItemCount() > 0) {
			this.zoom = zoom;
			adapter.setZoom(zoom);
			// This runs before computePositions, so isVisible tests the old rects and the anchor
			// is the item that was on screen.
			int pos = getFirstVisibleChildPosition();
			computePositions(recycler);
			// Example: if the anchor's top moves from 800 to 1300 and the offset was 700, the
			// offset becomes 1200, keeping the anchor 100 px below the window top, unless that
			// passes bottomLimit.
			animationDiff = layoutInfo[pos].top - previousLayoutInfo[pos].top;
			if (verticalScrollOffset + animationDiff > bottomLimit) {
				animationDiff = bottomLimit - verticalScrollOffset;
				verticalScrollOffset = bottomLimit;
			}
			else {
				verticalScrollOffset += animationDiff;
			}
			resizeChildren();
			unlockLayout = true;
			// The resulting onLayoutChildren sees previousLayoutInfo set and starts the zoom
			// animation.
			adapter.notifyDataSetChanged();
			zooming = false;
		}
	}

	private void resizeChildren() {
		for (View view : displayedViews) {
			zoom.measureImage(view);
		}
	}

	/**
	 * Returns 0 when no rect overlaps the window.
	 */
	private int getFirstVisibleChildPosition() {
		for (int i = 0; i < adapter.getItemCount(); i++) {
			if (isVisible(i)) {
				return i;
			}
		}
		return 0;
	}

	private void computePositions(RecyclerView.Recycler recycler) {
		if (adapter == null) {
			return;
		}
		this.recycler = recycler;
		int width = recyclerView.getMeasuredWidth();
		// Example: width 1080, padding 10 and 4 columns give (1080 - 50) / 4 = 257; two columns
		// would give 515. The value is also stored on the Zoom for measureImage.
		int childSize = (width - zoom.paddingHorizontal * 5) / zoom.columns;
		zoom.setChildWidth(childSize);

		int itemCount = adapter.getItemCount();
		if (itemCount == 0) {
			layoutInfo = null;
			return;
		}
		log(frag + " items: " + itemCount);
		layoutInfo = new Rect[itemCount];
		int viewType;
		int previousViewType = -1;
		// Starts one child above 0 so that a header at position 0, which adds childSize, lands at
		// top 0.
		int offset = -childSize;
		int headerPosition = 0;
		int columnPosition;
		int left;
		int right;
		int top;
		int bottom;
		for (int i = 0; i < itemCount; i++) {
			viewType = adapter.getItemViewType(i);
			if (viewType == 0) {
				// Counts images since the last header, so the first image after a header lands in
				// column 0. Example with 4 columns and a header at 0: item 5 is column 0 of the
				// second row.
				columnPosition = (i - headerPosition - 1) % zoom.columns;
				if (columnPosition == 0) {
					// A new row starts below the previous image row, or below the header, plus
					// vertical padding.
					offset += previousViewType == 0 ? (childSize + zoom.paddingVertical) : (headerHeight + zoom.paddingVertical);
				}
				// With childSize 257 and padding 10, column 0 spans 10..267 and column 3 spans
				// 811..1068.
				left = columnPosition * childSize + zoom.paddingHorizontal * (columnPosition + 1);
				right = left + childSize;
				top = offset;
				bottom = offset + childSize;
			}
			else {
				// A header after images starts right at the bottom of the last image row, and a
				// header after a header starts below it.
				if (previousViewType == 0 || i == 0) {
					offset += childSize;
				}
				else {
					offset += headerHeight;
				}
				headerPosition = i;
				left = 0;
				top = offset;
				right = width;
				bottom = offset + headerHeight;
			}
			layoutInfo[i] = new Rect(left, top, right, bottom);
			previousViewType = viewType;
		}
		// The largest scroll offset, which puts the last item's bottom at the window's bottom.
		// Content shorter than the view gives 0.
		bottomLimit = layoutInfo[itemCount - 1].bottom - recyclerView.getMeasuredHeight();
		if (bottomLimit < 0) {
			bottomLimit = 0;
		}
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
		computePositions(recycler);
		fillVisibleChildren(recycler);
	}

	private void fillVisibleChildren(RecyclerView.Recycler recycler) {
		// Every layout and scroll rebuilds the attached set from scratch.
		detachAndScrapAttachedViews(recycler);
		displayedViews.clear();
		if (layoutInfo == null || layoutInfo.length == 0) {
			return;
		}
		boolean visible;
		boolean stopNextViews = false;
		View view;
		// Tops never decrease with position, so the first hidden item after a visible run ends the
		// loop.
		for (int i = 0; i < layoutInfo.length; i++) {
			visible = isVisible(i);
			if (visible) {
				view = recycler.getViewForPosition(i);
				addView(view);
				if (adapter.getItemViewType(i) == 0) {
					displayedViews.add(view);
				}
				else {
					// Headers are measured here, while image sizes come from the layout params
					// that Zoom.measureImage sets.
					measureChildWithMargins(view, 0, 0);
				}
				layoutDecorated(
						view,
						layoutInfo[i].left,
						layoutInfo[i].top - verticalScrollOffset,
						layoutInfo[i].right,
						layoutInfo[i].bottom - verticalScrollOffset
				);
				if (previousLayoutInfo != null) {
					view.setPivotX(0);
					view.setPivotY(0);
					// Example: going from X1 to X2, a 257 px image now laid out at 515 px starts
					// at scale about 0.5 from its top-left corner and grows back to 1.
					view.setScaleX(((float) (previousLayoutInfo[i].right - previousLayoutInfo[i].left)) / (layoutInfo[i].right - layoutInfo[i].left));
					view.setScaleY(view.getScaleX());
					view.setX(previousLayoutInfo[i].left);
					// The offset already includes animationDiff, so adding it back restores the
					// view's previous screen y.
					view.setY(previousLayoutInfo[i].top - verticalScrollOffset + animationDiff);
					view.animate()
					    .scaleY(1).scaleX(1).x(layoutInfo[i].left).y(layoutInfo[i].top - verticalScrollOffset)
					    .setInterpolator(new DecelerateInterpolator())
					    .setDuration(500)
					    .start();
				}
				stopNextViews = true;
			}
			else if (stopNextViews) {
				break;
			}
		}
		// Cleared so that later scrolls and layouts place views without animating.
		previousLayoutInfo = null;
	}

	private boolean isVisible(int position) {
		// Overlap test with inclusive edges against the window from the offset to the offset plus
		// the view height.
		return layoutInfo[position].bottom >= verticalScrollOffset && layoutInfo[position].top <= verticalScrollOffset + recyclerView.getHeight();
	}


	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Reporting 0 consumed leaves the content and offset untouched.
		if(disableScroll){
			return 0;
		}
		if (verticalScrollOffset + dy < 0) {  // clamp at the top: scrollOffset=0
			// Example: offset 100 and dy -150 give dy -100, so only the distance actually moved is
			// returned.
			dy = -verticalScrollOffset;
			verticalScrollOffset = 0;
		}
		else if (verticalScrollOffset + dy > bottomLimit) {  // clamp at the bottom limit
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

	/**
	 * Each level holds its column count and pixel paddings resolved from resources. X3 uses one
	 * column with no horizontal padding and no corner radius.
	 */
	public enum Zoom {
		X1(4, R.dimen.albums_small_image_size, R.dimen.general_margin_extra_small, R.dimen.general_margin_extra_small, R.dimen.general_radius_round_corner),
		X2(2, R.dimen.albums_medium_image_size, R.dimen.general_margin_extra_small, R.dimen.general_margin_extra_small, R.dimen.general_radius_round_corner),
		X3(1, R.dimen.albums_large_image_size, 0, R.dimen.general_margin_extra_small, 0);

		final int columns;
		final int paddingHorizontal;
		final int paddingVertical;
		final float radius;
		/**
		 * Enum constants are singletons, so this width is shared by every manager that uses the
		 * same level, and the last computePositions call sets it.
		 */
		int childWidth;

		private Zoom(int columns, int size, int paddingH, int paddingV, int cornerRadius) {
			this.columns = columns;
			// A resource id of 0 is taken to mean no padding and is not looked up.
			paddingHorizontal = paddingH != 0 ? InstantifyApplication.INSTANCE.getResources().getDimensionPixelSize(paddingH) : 0;
			paddingVertical = InstantifyApplication.INSTANCE.getResources().getDimensionPixelSize(paddingV);
			radius = cornerRadius != 0 ? InstantifyApplication.INSTANCE.getResources().getDimensionPixelSize(cornerRadius) : 0;
		}

		void setChildWidth(int width) {
			childWidth = width;
		}

		public float getRadius() {
			return radius;
		}

		public void measureImage(View view) {
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
			// The height check avoids remeasuring views that are already square at the current
			// width.
			if (params.height == childWidth) {
				return;
			}
			params.width = childWidth;
			params.height = childWidth;
			view.setLayoutParams(params);
			// Measuring and laying out at once resizes the visible view right away, before the
			// relayout that changeZoom requests.
			view.measure(
					View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, params.width, params.height);
		}
	}

	/**
	 * Receives zoom levels from zoomIn and zoomOut, not from direct changeZoom calls.
	 */
	public interface ChangeZoomListener {
		public void onChangeZoom(Zoom zoom);
	}
}
