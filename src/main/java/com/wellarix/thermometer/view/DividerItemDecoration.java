package com.wellarix.thermometer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.wellarix.thermometer.utils.AppContext;

/**
 * Draws a drawable between items of a RecyclerView laid out by a LinearLayoutManager; any other
 * layout manager throws IllegalStateException on first use. With no drawable, no space is reserved
 * and nothing is drawn.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	public static final int HORIZONTAL = 0;

	public static final int VERTICAL = 1;

	// Offset in pixels reserved above each item in vertical orientation
	private int dividerHeight = 1;

	private Drawable divider;

	/**
	 * -1 means not yet known. It is resolved once from the layout manager and then kept, so a
	 * later change of that manager's orientation is not seen.
	 */
	int orientation = -1;

	// If true, will draw a divider on the first item
	private boolean drawFirst = false;

	// If true, will draw a divider on the last item
	private boolean drawLast = false;

	/**
	 * Applied both when reserving space and when drawing; a rejected item gets neither.
	 */
	private ItemFilter filter;

	public DividerItemDecoration(Context context) {
		// Reads the theme's android:listDivider. The TypedArray must be recycled after use.
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		a.recycle();
	}

	/**
	 * Automatically determines orientation from recycler view's layout manager
	 */
	private int getOrientation2(RecyclerView parent) {
		if (orientation == -1) {
			if (parent.getLayoutManager() instanceof LinearLayoutManager) {
				final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
				orientation = layoutManager.getOrientation();
			} else {
				throw new IllegalStateException(
						"DividerItemDecoration can only be used with a LinearLayoutManager.");
			}
		}
		return orientation;
	}

	public boolean isDrawFirst() {
		return drawFirst;
	}

	public boolean isDrawLast() {
		return drawLast;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {

		// Leaves the offsets unset before any early return below.
		super.getItemOffsets(outRect, view, parent, state);

		if (divider == null) {
			return;
		}
		// If there is a filter set, make sure the filter accepts this item...
		if (filter != null && !filter.accept(view, parent)) {
			return;
		}

		// NO_POSITION covers views with no known adapter position, such as ones being removed.
		int itemPosition = parent.getChildAdapterPosition(view);
		if (itemPosition == RecyclerView.NO_POSITION
				|| (itemPosition == 0 && !drawFirst)) {
			return;
		}

		if (orientation == -1) {
			getOrientation2(parent);
		}

		// Space is reserved before each item: vertically dividerHeight (1 px unless set),
		// horizontally the drawable's intrinsic width. With drawLast, the last item gets the same
		// space after it.
		if (orientation == VERTICAL) {
			outRect.top = dividerHeight;
			if (drawLast && itemPosition == state.getItemCount() - 1) {
				outRect.bottom = outRect.top;
			}
		} else {
			outRect.left = divider.getIntrinsicWidth();
			if (drawLast && itemPosition == state.getItemCount() - 1) {
				outRect.right = outRect.left;
			}
		}
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent,
			RecyclerView.State state) {
		if (divider == null) {
			super.onDrawOver(canvas, parent, state);
			return;
		}
		// Initialize variables needed for drawing later
		int orientation = this.orientation;
		if (orientation == -1) {
			orientation = getOrientation2(parent);
		}
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		int size = 0;
		if (orientation == VERTICAL) {
			size = divider.getIntrinsicHeight();
			left = parent.getPaddingLeft();
			right = parent.getWidth() - parent.getPaddingRight();
		} else // horizontal
		{
			size = divider.getIntrinsicWidth();
			top = parent.getPaddingTop();
			bottom = parent.getHeight() - parent.getPaddingBottom();
		}

		final int childCount = parent.getChildCount();
		// i counts attached children, not adapter positions; with drawFirst off, the first
		// attached child gets no divider.
		for (int i = (drawFirst) ? 0 : 1; i < childCount; i++) {
			View child = parent.getChildAt(i);

			// If there is a filter set, make sure the filter accepts
			// the child at i
			if (filter != null && !filter.accept(child, parent)) {
				continue;
			}

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			if (orientation == VERTICAL) {
				// Vertically the divider ends at the child's top margin edge; horizontally it
				// starts at the child's left margin edge.
				top = child.getTop() - params.topMargin - size;
				bottom = top + size;
			} else // horizontal
			{
				left = child.getLeft() - params.leftMargin;
				right = left + size;
			}
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}

		// Draw last item if desired
		if (drawLast && childCount > 0) {
			View child = parent.getChildAt(childCount - 1);
			if (filter == null || filter.accept(child, parent)) {
				if (parent.getChildAdapterPosition(child) == state
						.getItemCount() - 1) {
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
							.getLayoutParams();
					if (orientation == VERTICAL) {
						top = child.getBottom() + params.bottomMargin;
						bottom = top + size;
					} else // horizontal
					{
						left = child.getRight() + params.rightMargin;
						right = left + size;
					}
					divider.setBounds(left, top, right, bottom);
					divider.draw(canvas);
				}
			}
		}
	}

	public void setDrawLast(boolean drawLast) {
		this.drawLast = drawLast;
	}

	public com.wellarix.thermometer.view.DividerItemDecoration.ItemFilter getFilter() {
		return filter;
	}

	public void setFilter(
			com.wellarix.thermometer.view.DividerItemDecoration.ItemFilter filter) {
		this.filter = filter;
	}

	/**
	 * Sets the {@link ItemFilter} used by this item decoration.
	 * 
	 * @param context
	 *            The Context to use in this item decoration.
	 * @param filter
	 *            The item filter
	 */
	public DividerItemDecoration(Context context, ItemFilter filter) {
		this(context);
		this.filter = filter;
	}

	public void setDrawFirst(boolean drawFirst) {
		this.drawFirst = drawFirst;
	}

	public void setDividerResource(Context context, int resId) {
		divider = AppContext.getContext().getDrawable(resId);
	}

	/**
	 * Sets the drawable used by this item decoration.
	 * 
	 * @param context
	 *            The Context to use in this item decoration.
	 * @param attr
	 *            The attributes specified a drawable specified
	 */
	public DividerItemDecoration(Context context, AttributeSet attr) {
		// Resolves listDivider from the given attribute set against the theme.
		final TypedArray a = context.obtainStyledAttributes(attr,ATTRS);
		divider = a.getDrawable(0);
		a.recycle();
	}

	public void setDividerHeight(int height) {
		dividerHeight = height;
	}

	/**
	 * Sets the drawable and flow used by this item decoration.
	 * 
	 * @param context
	 *            The Context to use in this item decoration.
	 * @param attr
	 *            The attributes specified a drawable specified
	 * @param drawFirst
	 *            If true, will draw a divider on the first item
	 * @param drawLast
	 *            If true, will draw a divider on the last item
	 */
	public DividerItemDecoration(Context context, AttributeSet attr,
			boolean drawFirst, boolean drawLast) {
		this(context, attr);
		this.drawFirst = drawFirst;
		this.drawLast = drawLast;
	}

	/**
	 * Sets the drawable used by this item decoration.
	 * 
	 * @param context
	 *            The Context to use in this item decoration.
	 * @param resId
	 *            The resource ID for the drawable to use.
	 */
	public DividerItemDecoration(Context context, int resId) {
		divider = AppContext.getContext().getDrawable(resId);
	}

	/**
	 * Sets the drawable and flow used by this item decoration.
	 * 
	 * @param context
	 *            The Context to use in this item decoration.
	 * @param resId
	 *            The resource ID for the drawable to use.
	 * @param drawFirst
	 *            If true, will draw a divider on the first item
	 * @param drawLast
	 *            If true, will draw a divider on the last item
	 */
	public DividerItemDecoration(Context context, int resId, boolean drawFirst,
			boolean drawLast) {
		this(context, resId);
		this.drawFirst = drawFirst;
		this.drawLast = drawLast;
	}

	/**
	 * Sets a drawable used by this item decoration.
	 * 
	 * @param divider
	 *            The drawable to use as a divider
	 */
	public DividerItemDecoration(Drawable divider) {
		// A null drawable makes the decoration draw nothing and reserve no space.
		this.divider = divider;
	}

	/**
	 * Sets a drawable used by this item decoration.
	 * 
	 * @param divider
	 *            The drawable to use as a divider
	 * @param drawFirst
	 *            If true, will draw a divider on the first item
	 * @param drawLast
	 *            If true, will draw a divider on the last item
	 */
	public DividerItemDecoration(Drawable divider, boolean drawFirst,
			boolean drawLast) {
		this(divider);
		this.drawFirst = drawFirst;
		this.drawLast = drawLast;
	}

	/**
	 * This provides an interface necessary for the divider to determine if the
	 * given view position is accepted.
	 */
	public interface ItemFilter {
		/**
		 * Whether a divider should be applied to the given child view.
		 * 
		 * @param view
		 *            The child view
		 * @param parent
		 *            The RecyclerView containing the view
		 */
		public abstract boolean accept(View view, RecyclerView parent);
	}

}
