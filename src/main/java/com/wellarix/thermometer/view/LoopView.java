/*
 * Draws a list of strings as a vertical wheel picker. Items lie on a half cylinder, squeezed
 * toward its edges, and the item between two divider lines is drawn in the selected colour. Touch
 * moves scrollOffset, and onDraw turns that offset plus startIndex into the centre item and each
 * slot's angle. On release the view snaps to the nearest slot or scrolls to a tapped one; a fling
 * hands its velocity to InertiaScrollTask. Each task runs every 10 ms on a single-thread
 * scheduler. setItems must come before measuring or drawing, and the selection is whatever onDraw
 * last drew.
 */
package com.wellarix.thermometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LoopView extends View {

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		computeDimensions();
		int widthMeasureSpec2 = widthMeasureSpec;
		// The height is the wheel's projected height, which stays 0 until setItems has run
		// computeDimensions.
		int heightMeasureSpec2 = totalHeight;
		setMeasuredDimension(widthMeasureSpec2, heightMeasureSpec2);
	}

	enum ScrollState {
		CLICK, FLING, DRAG
	}

	private Context context;

	private GestureDetector gestureDetector;
	private int textSize;
	private float textScaleX = 1.05f;

	private Paint normalPaint;
	private Paint selectedPaint;
	private Paint dividerPaint;
	private ScheduledExecutorService scheduler;
	private ScheduledFuture<?> scheduledTask;

	/**
	 * Text size in pixels; one slot on the wheel is lineSpacing times this value.
	 */
	int itemHeight;
	private int topLineY;
	private int bottomLineY;
	private int radius;
	private int circumference;

	private int totalHeight;
	boolean cyclic;
	List<String> items;

	/**
	 * visible items on the wheel
	 * Always odd
	 */
	private int visibleCount;
	float lineSpacing;
	int startIndex;
	int scrollOffset;
	private int currentIndex;
	private int selectedIndex;

	private String selectedItem;

	private int flingOffset = 0;
	private float lastTouchY;
	private long touchDownTime = 0;
	private Rect textBounds = new Rect();

	OnItemSelectedListener listener;
	Handler handler;

	public LoopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public LoopView(Context context) {
		super(context);
		this.init(context);
	}

	private void init(Context context) {
		this.context = context;
		scheduler = Executors.newSingleThreadScheduledExecutor();

		handler = new LoopHandler(this);
		gestureDetector = new GestureDetector(context, new FlingListener(this));
		gestureDetector.setIsLongpressEnabled(false);

		lineSpacing = 2.0f;
		cyclic = true;
		visibleCount = 9;
		textSize = (int) (16 * context.getResources().getDisplayMetrics().density);
		scrollOffset = 0;
		startIndex = -1;
		initPaints();
	}

	private void initPaints() {
		normalPaint = new Paint();

		normalPaint.setColor(0xffafafaf);

		normalPaint.setAntiAlias(true);
		normalPaint.setTypeface(Typeface.MONOSPACE);
		normalPaint.setTextSize(textSize);
		
		selectedPaint = new Paint();
		selectedPaint.setColor(0xff000000);
		selectedPaint.setAntiAlias(true);
		selectedPaint.setTextScaleX(textScaleX);
		selectedPaint.setTypeface(Typeface.MONOSPACE);
		selectedPaint.setTextSize(textSize);
		
		dividerPaint = new Paint();
		dividerPaint.setColor(0xffb8bbc2);

		dividerPaint.setAntiAlias(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

	}

	private void computeDimensions() {
		if (items == null)
			return;

		itemHeight = textSize;

		// With 16 at density 2, itemHeight is 32 and circumference is 32*2*8 = 512. That gives
		// totalHeight 325, radius 162, and divider lines at y 130 and 194, one slot apart around
		// the centre.
		circumference = (int) (itemHeight * lineSpacing * (visibleCount - 1));
		totalHeight = (int) (2 * circumference / Math.PI);
		radius = (int) (circumference / Math.PI);
		topLineY = (int) ((totalHeight - itemHeight * lineSpacing) / 2.0F);
		bottomLineY = (int) ((totalHeight + itemHeight * lineSpacing) / 2.0F);

		// Only the first computation picks the start: the middle item for a cyclic wheel (10 items
		// give 5), or else the first. Call disableCycle before setItems for a non-cyclic wheel to
		// start at 0.
		if (startIndex == -1) {
			if (cyclic) {
				startIndex = (items.size() + 1) / 2;
			} else {
				startIndex = 0;
			}
		}
		currentIndex = startIndex;
	}

	public final void setTextSize(float size) {
		if (size > 0.0F) {
			// The size is scaled by display density, and zero or negative sizes are ignored.
			textSize = (int) (context.getResources().getDisplayMetrics().density * size);
			normalPaint.setTextSize(textSize);
			selectedPaint.setTextSize(textSize);
			computeDimensions();
			invalidate();
		}
	}

	public void setSelectedColor(int color) {
		selectedPaint.setColor(color);
		invalidate();
	}

	public int getTotalHeight() {
		return totalHeight;
	}

	protected final void notifySelected() {
		if (listener != null) {
			// Posts only when a listener is set, and the notifier runs 200 ms later on the UI
			// thread.
			postDelayed(new ItemSelectedNotifier(this), 200);
		}

	}

	public final void disableCycle() {
		cyclic = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (items == null)
			return;

		String textItems[] = new String[visibleCount];
		// Whole slots scrolled, truncated toward zero. With 64-pixel slots, 10 items and
		// startIndex 5, an offset of 200 gives 3 and centre item 8, while -200 gives -3 and centre
		// item 2.
		int startIndexOffset = (int) (scrollOffset / (lineSpacing * itemHeight));

		currentIndex = startIndex + startIndexOffset % items.size();

		// The slot count is reduced modulo the item count before startIndex is added. The sum is
		// then wrapped once for a cyclic wheel or clamped for a non-cyclic one.
		if (!cyclic) {
			if (currentIndex < 0) {
				currentIndex = 0;
			}
			if (currentIndex > items.size() - 1) {
				currentIndex = items.size() - 1;
			}
		} else {
			if (currentIndex < 0) {
				currentIndex = items.size() + currentIndex;
			}
				
			if (currentIndex > items.size() - 1) {
				currentIndex -= items.size();
			}
		}

		// Remainder within the current slot; it keeps the sign of scrollOffset and shifts every
		// slot's angle.
		int index = (int) (scrollOffset % (lineSpacing * itemHeight));

		for (int i = 0; i < visibleCount; i++) {
			// Slot visibleCount/2 shows currentIndex, and the other slots show its neighbours,
			// blank past the ends of a non-cyclic list.
			int indexOffset = currentIndex - (visibleCount / 2 - i);
			if (cyclic) {
				while (indexOffset < 0) {
					indexOffset += items.size();
				}
				while (indexOffset > items.size() - 1) {
					indexOffset -= items.size();
				}
				textItems[i] = items.get(indexOffset);
			} else if (indexOffset < 0) {
				textItems[i] = "";
			} else if (indexOffset > items.size() - 1) {
				textItems[i] = "";
			} else {
				textItems[i] = items.get(indexOffset);
			}
		}

		canvas.drawLine(0.0F, topLineY, getWidth(), topLineY, dividerPaint);
		canvas.drawLine(0.0F, bottomLineY, getWidth(), bottomLineY, dividerPaint);

		for (int i = 0; i < visibleCount; i++) {
			canvas.save();
			// Angle of the item on the wheel, in radians
			double itemAngle = (lineSpacing * itemHeight * i - index)
					* Math.PI / circumference;
			float angle = (float) (90.0 - itemAngle / Math.PI * 180.0);

			// The slots span half a turn. With circumference 512 and 64-pixel slots, slot 0 sits
			// at angle 0 and slot 8 at pi, and any slot at or beyond either end is skipped.
			if (angle >= 90.0F || angle <= -90.0F) {
				canvas.restore();
				continue;
			}

			// With zero offset, slot 4 has angle pi/2 and translateY 162 - 0 - 16 = 146, which
			// falls between the divider lines.
			int translateY = (int) (radius - Math.cos(itemAngle) * radius - (Math.sin(itemAngle) * itemHeight) / 2D);
			canvas.translate(0.0f, translateY);
			
			canvas.scale(1.0F, (float) Math.sin(itemAngle));
			String textItem = textItems[i];
			
			// A slot crossing a divider is drawn twice under complementary clips, in the normal
			// colour outside the line and the selected colour inside it, so the colour changes
			// exactly at the line.
			if (translateY <= topLineY && itemHeight + translateY >= topLineY) {
				canvas.save();
				canvas.clipRect(0, 0, getWidth(), topLineY - translateY);
				canvas.drawText(textItem, this.getTextX(textItem, normalPaint), getTextY(normalPaint), normalPaint);
				canvas.restore();
				
				canvas.save();
				canvas.clipRect(0, topLineY - translateY, getWidth(), (int) (lineSpacing * itemHeight));
				canvas.drawText(textItem, this.getTextX(textItem, selectedPaint), getTextY(selectedPaint), selectedPaint);
				canvas.restore();
			
			} else if (translateY <= bottomLineY  && itemHeight + translateY >= bottomLineY) {
				canvas.save();
				canvas.clipRect(0, 0, getWidth(), bottomLineY - translateY);
				canvas.drawText(textItem, this.getTextX(textItem, selectedPaint), getTextY(selectedPaint), selectedPaint);
				canvas.restore();
				
				canvas.save();
				canvas.clipRect(0, bottomLineY - translateY, getWidth(), (int) (lineSpacing * itemHeight));
				canvas.drawText(textItem, this.getTextX(textItem, normalPaint), getTextY(normalPaint), normalPaint);
				canvas.restore();
			
			} else if (translateY >= topLineY  && itemHeight + translateY <= bottomLineY) {
				canvas.clipRect(0, 0, getWidth(), (int) (lineSpacing * itemHeight));
				canvas.drawText(textItem, this.getTextX(textItem, selectedPaint), getTextY(selectedPaint), selectedPaint);
				// Only a slot wholly between the lines sets the selection, and indexOf gives the
				// first match when the list has duplicates.
				selectedIndex = items.indexOf(textItem);
				selectedItem = textItem;
			
			} else {
				canvas.clipRect(0, 0, getWidth(), (int) (lineSpacing * itemHeight));
				canvas.drawText(textItem, this.getTextX(textItem, normalPaint), getTextY(normalPaint), normalPaint);
			}

			canvas.restore();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees each event first; its result decides below whether a release
		// is treated as a fling.
		boolean eventConsumed = gestureDetector.onTouchEvent(event);

		float itemHeight = lineSpacing * this.itemHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime = System.currentTimeMillis();
			cancelTask();
			lastTouchY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE: {
			float currentTouchY = event.getRawY();
			// A finger moving up gives a positive dy, which moves toward later items, and +=
			// truncates the fraction into the int offset.
			float dy = lastTouchY - currentTouchY;
			lastTouchY = event.getRawY();

			scrollOffset += dy;
			if (!cyclic) {
				// Without cycling, the offset stays between the first and last item, for example
				// [0, 576] for 10 items from startIndex 0 with 64-pixel slots.
				float top = -startIndex * itemHeight;
				float bottom = (items.size() - 1 - startIndex) * itemHeight;
				if (scrollOffset < top)
					scrollOffset = (int)top;
				else if (scrollOffset > bottom)
					scrollOffset = (int)bottom;
			}
			break;
		}
		default:
			if (!eventConsumed) {
				float y = event.getY();

				// Arc length on the wheel from its top to the touch point
				double L = Math.acos((radius - y) / radius) * radius;
				// Visible slot that was touched
				int i = (int) ((L + itemHeight / 2) / itemHeight);
				// Distance that centres the tapped slot. A tap at y = radius (162) gives L = 254
				// and slot 4, so the offset only removes the current partial slot.
				int offset = (int) (itemHeight * (i - visibleCount / 2) - getPaddedScrollOffset(itemHeight));
				flingOffset = offset;

				// A touch held longer than 120 ms counts as a drag and snaps to the nearest slot,
				// dropping the tap offset; a shorter touch scrolls to the tapped slot.
				if ((System.currentTimeMillis() - touchDownTime) > 120) {
					startScroll(ScrollState.DRAG);
				} else {
					startScroll(ScrollState.CLICK);
				}

			}
		}
		invalidate();
		return true;
	}

	/**
	 * Scroll offset within the current item, normalised to [0, itemHeight).
	 */
	private float getPaddedScrollOffset(float itemHeight) {
		// Java's % keeps the dividend's sign, hence the second step: -10 with 64-pixel slots stays
		// -10, then becomes 54.
		float padding = scrollOffset % itemHeight;
		return (padding + itemHeight) % itemHeight;
	}

	public String getSelectedItem() {
		return selectedItem;
		
	}

	public boolean contains(final String item) {
		return items.indexOf(item) != -1;
	}

	public void setSelectedItem(String selectedItem) {
		setSelectedIndex(items.indexOf(selectedItem));
	}
	public final void setSelectedIndex(int selectedIndex) {
		if (selectedIndex < 0) {
			startIndex = 0;
		} else if (items != null && items.size() > selectedIndex) {
			startIndex = selectedIndex;
		}
		// A negative index, as setSelectedItem passes for an unknown item, starts the wheel at 0
		// but is still stored. An index past the end leaves startIndex unchanged.
		this.selectedIndex = selectedIndex;
		scrollOffset = 0;
		cancelTask();
		invalidate();
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	void startScroll(ScrollState state) {
		cancelTask();
		if (state == ScrollState.FLING || state == ScrollState.DRAG) {
			float currentOffset = scrollOffset;
			float itemHeight = lineSpacing * this.itemHeight;
			// Snaps to the nearest slot: with 64-pixel slots, offset 150 has padding 22 and moves
			// -22, while offset 180 has padding 52 and moves +12.
			int padding = (int) ((currentOffset % itemHeight + itemHeight)
					% itemHeight);
			if (padding > itemHeight / 2) {
				flingOffset = (int) (itemHeight - padding);
			} else {
				flingOffset = -padding;
			}
		}
		// CLICK uses the offset set by onTouchEvent unchanged, and the task starts at once and
		// repeats every 10 ms.
		ScrollTask scrollTask = new ScrollTask(this, flingOffset);
		scheduledTask = scheduler.scheduleWithFixedDelay(scrollTask,
				0, 10, TimeUnit.MILLISECONDS);
	}

	protected final void startFling(float velocity) {
		cancelTask();
		InertiaScrollTask scrollTask = new InertiaScrollTask(this, velocity);
		scheduledTask = scheduler.scheduleWithFixedDelay(scrollTask, 0, 10,
				TimeUnit.MILLISECONDS);
	}

	public void cancelTask() {
		if (scheduledTask != null && !scheduledTask.isCancelled()) {
			scheduledTask.cancel(true);
			scheduledTask = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view attached again gets a new scheduler in place of the one shut down at detach.
		if (scheduler.isShutdown()) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the scheduler's thread, which would otherwise outlive the view.
		cancelTask();
		scheduler.shutdown();
		super.onDetachedFromWindow();
	}

	/**
	 * Returns the position of the given item in the list.
	 */
	public int indexOf(String item) {

		return items.indexOf(item);
	}

	public final void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		listener = onItemSelectedListener;
	}

	public final void setItems(List<String> items) {
		this.items = items;
		computeDimensions();
		// The measured height comes from the items, so a layout pass picks up the new one.
		requestLayout();
		invalidate();
	}

	public String getItem(int index) {
		return items.get(index);
	}

	private float getTextX(String item, Paint paint) {
		paint.getTextBounds(item, 0, item.length(), textBounds);
		// Centres the text horizontally, widening its measured width by textScaleX whichever paint
		// is passed.
		return (getWidth() - textBounds.width() * textScaleX) / 2.0f;
	}

	private float getTextY(Paint paint) {
		Rect rect = new Rect(0, 0, getWidth(), itemHeight);
		RectF rectF = new RectF(rect);
		rectF.bottom = paint.descent() - paint.ascent();
		// Centres the text height (descent minus ascent) in a box itemHeight tall and returns the
		// baseline. With itemHeight 32, ascent -30 and descent 8, the top is -3 and the baseline
		// is 27.
		rectF.top += (rect.height() - rectF.bottom) / 2.0f;
		return rectF.top - paint.ascent();
	}

}
