/*
 * Draws a filled bar under a ViewPager's pages that moves with scrolling and can fade out. The
 * view registers itself as the pager's page-change listener, keeps currentItem and positionOffset
 * from the callbacks, and passes every callback on to an optional second listener. onDraw maps the
 * page onto one of at most three slots. Touches become fake drags, or taps on the outer thirds
 * that step one page. With fades on, fadeRunnable lowers the paint alpha every 30 ms, and
 * scrolling restores full alpha.
 */
package com.bralavo.appwallad.ui.view.indicater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralnorio.common.log.Logger;
import com.ralnorio.common.log.ResourceUtil;

/**
 * Draws an underline below the selected page. The line can optionally fade out.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
	/**
	 * Milliseconds between fade frames; also divides fadeLength to give the number of frames.
	 */
	private static final int FADE_FRAME_DELAY = 30;
	private static final int INVALID_POINTER_ID = -1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private int currentItem;
	private float positionOffset;
	private int scrollState;
	private boolean dragging;

	private boolean fades;
	private int fadeDelay;
	private int fadeLength;
	/**
	 * Alpha removed per frame, derived in setFadeLength; stays 0 until that setter runs.
	 */
	private int fadeStep;

	private int touchSlop;
	/**
	 * X of the active pointer at the last handled event; ACTION_MOVE measures its drag delta from
	 * here.
	 */
	private float lastMotionX = -1;
	private int activePointerId = INVALID_POINTER_ID;
	Bitmap bitmap;
	private Context context;
	/**
	 * Reads the scaled paging touch slop and sets the bar colour from the colour resource that
	 * ResourceUtil resolves by name.
	 */
	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		setSelectedColor(context.getResources().getColor(
				ResourceUtil.getResourceId(context, "bralavo_appwall_indicator_underline", "color")));
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// In the layout editor this constructor stops here, so touchSlop stays 0 and the paint
		// keeps its default colour.
		if (isInEditMode())
			return;

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

		setSelectedColor(context.getResources().getColor(
				ResourceUtil.getResourceId(context, "bralavo_appwall_indicator_underline", "color")));
	}

	public UnderlinePageIndicator(Context context) {
		this(context, null);
		this.context = context;
	}

	public boolean getFades() {
		return fades;
	}

	/**
	 * Switching on starts the fade chain at once; switching off cancels pending frames and
	 * restores full opacity.
	 */
	public void setFades(boolean fades) {
		if (fades != this.fades) {
			this.fades = fades;
			if (fades)
				post(fadeRunnable);
			else {
				removeCallbacks(fadeRunnable);
				paint.setAlpha(0xFF);
				invalidate();
			}
		}
	}

	public int getFadeDelay() {
		return fadeDelay;
	}

	public void setFadeDelay(int fadeDelay) {
		this.fadeDelay = fadeDelay;
	}

	public int getFadeLength() {
		return fadeLength;
	}

	public void setFadeLength(int fadeLength) {
		this.fadeLength = fadeLength;
		// Integer division gives the step: a fadeLength of 300 gives 300/30 = 10 frames and 255/10
		// = 25 per frame, so alpha goes 255, 230, … 5, 0 over 11 runs.
		fadeStep = 0xFF / (this.fadeLength / FADE_FRAME_DELAY);
	}

	public int getSelectedColor() {
		return paint.getColor();
	}

	public void setSelectedColor(int selectedColor) {
		paint.setColor(selectedColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int position = currentItem;

		if (viewPager == null) {
			return;
		}
		final int count = viewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// With more than three pages the bar uses three slots. Pages count-2 and count-1 map to
		// slots 1 and 2, pages 2 to count-3 map to slot 1, and pages 0 and 1 keep their index.
		// With 6 pages, page 4 gives 4-6+3 = 1.
		if (count > 3) {
			if (position >= count - 2) {
				position = position - count + 3;
			} else if (position > 1) {
				position = 1;
			}
		}
		// Only reachable with three or fewer pages; the stored item is clamped and passed to
		// setCurrentItem, which invalidates, so drawing happens on the next pass.
		if (position >= count) {
			position = count - 1;
			setCurrentItem(position);
			return;
		}
		int paddingLeft = getPaddingLeft();
		float lineWidth = 0;
		// The padded width is divided as an int before widening, so a 301 px width over 3 slots
		// gives 100 px bars.
		if (count >= 3) {
			lineWidth = (getWidth() - paddingLeft - getPaddingRight()) / 3;
		} else if (count == 2) {
			lineWidth = (getWidth() - paddingLeft - getPaddingRight()) / 2;
		} else {
			lineWidth = (getWidth() - paddingLeft - getPaddingRight());
		}
		// positionOffset slides the bar toward the next slot: slot 1 with offset 0.5 and 100 px
		// bars gives left = 150.
		float left = paddingLeft + (position + positionOffset) * lineWidth;
		float right = left + lineWidth;
		canvas.drawRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom(), paint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (super.onTouchEvent(ev)) {
			return true;
		}
		if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0)) {
			return false;
		}

		final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				lastMotionX = ev.getX();
				break;

			case MotionEvent.ACTION_MOVE: {
				final int activePointerIndex = MotionEventCompat.findPointerIndex(ev,
						activePointerId);
				final float x = MotionEventCompat.getX(ev, activePointerIndex);
				final float deltaX = x - lastMotionX;

				if (!dragging) {
					// Dragging starts only after the finger moves beyond the slop; smaller moves
					// are not forwarded to the pager.
					if (Math.abs(deltaX) > touchSlop) {
						dragging = true;
					}
				}

				if (dragging) {
					lastMotionX = x;
					if (viewPager != null) {
						// Starts a fake drag on the first qualifying move and reuses it
						// afterwards, feeding each delta to the pager.
						if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
							try {
								viewPager.fakeDragBy(deltaX);
							} catch (Exception e) {
								Logger.error("View", "viewpager is null");
							}
						}
					}
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				float width = getWidth();
				float halfWidth = width / 2f;
				// Taps split the width into thirds: for 600 px, halfWidth is 300 and lessFive is
				// 100, so x < 200 goes back a page and x > 400 goes forward. A cancel is consumed
				// without changing page.
				float lessFive = width / 6f;
				if (!dragging) {
					if ((currentItem > 0) && ev.getX() < halfWidth - lessFive) {
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager.setCurrentItem(currentItem - 1);
						}
						return true;
					} else if ((currentItem < viewPager.getAdapter().getCount() - 1)
							&& ev.getX() > halfWidth + lessFive) {
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager.setCurrentItem(currentItem + 1);
						}
						return true;
					}
				}

				// Reached after a drag or a centre tap; it clears drag state and ends any fake
				// drag so the pager settles on a page.
				dragging = false;
				activePointerId = INVALID_POINTER_ID;
				try {
					if (viewPager != null) {
						if (viewPager.isFakeDragging())
							viewPager.endFakeDrag();
					}
				} catch (Throwable e) {
					Logger.error("UnderlinePageIndicator", "mViewPager is null");
				}
				break;

			// A newly pressed finger becomes the tracked pointer, and its x is the new reference.
			case MotionEventCompat.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, index);
				lastMotionX = x;
				activePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}

			case MotionEventCompat.ACTION_POINTER_UP:
				final int pointerIndex = MotionEventCompat.getActionIndex(ev);
				final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
				if (pointerId == activePointerId) {
					// If the tracked finger lifts, the other of the first two pointers takes over
					// and lastMotionX is reset to its x.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
				}
				lastMotionX = MotionEventCompat.getX(ev,
						MotionEventCompat.findPointerIndex(ev, activePointerId));
				break;
		}

		return true;
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		// Detaches the listener from the previously bound pager before binding the new one.
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(this);
		}
		invalidate();
		// The fade start is posted twice, so it runs after the messages already queued.
		post(new Runnable() {
			@Override
			public void run() {
				if (fades) {
					post(fadeRunnable);
				}
			}
		});
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		currentItem = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;

		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (viewPager == null) {
			return;
		}
		final int count = viewPager.getAdapter().getCount();
		// Redraws only where the bar's slot changes during a scroll: with three or fewer pages, or
		// while leaving page 0 or page count-2. Scrolls between middle pages keep the bar in slot
		// 1, so only the state is updated.
		if ((count <= 3) || (position == 0) || position == count - 2) {
			currentItem = position;
			this.positionOffset = positionOffset;
			if (fades) {
				// A nonzero pixel offset means the page is moving, so the bar is shown at full
				// opacity. At rest, and when not being dragged, a fade is scheduled after
				// fadeDelay.
				if (positionOffsetPixels > 0) {
					removeCallbacks(fadeRunnable);
					paint.setAlpha(0xFF);
				} else if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
					postDelayed(fadeRunnable, fadeDelay);
				}
			}

			invalidate();
		} else {
			// Track the position without redrawing
			currentItem = position;
			this.positionOffset = positionOffset;
		}

		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Acts only when the pager is idle; selections made during a scroll are reflected through
		// onPageScrolled.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			if (viewPager == null) {
				return;
			}
			final int count = viewPager.getAdapter().getCount();
			if (count > 3 && position > 1 && position < count - 2) {
				currentItem = position;
				positionOffset = 0;
				invalidate();
			} else {
				currentItem = position;
				positionOffset = 0;
				invalidate();
				// For edge pages, one fade frame runs at once, and it chains further frames only
				// when fades is on.
				fadeRunnable.run();
			}
		}

		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
			// Restores only the selected item; positionOffset and fade state start fresh.
			SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		currentItem = savedState.selectedItem;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.selectedItem = currentItem;
		return savedState;
	}

	static final class SavedState extends BaseSavedState {
		int selectedItem;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			selectedItem = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(selectedItem);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	private final Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!fades)
				return;

			// Clamps at 0; the chain stops once alpha reaches 0 and restarts only through
			// setFades, setViewPager, onPageScrolled or onPageSelected.
			final int alpha = Math.max(paint.getAlpha() - fadeStep, 0);
			paint.setAlpha(alpha);
			invalidate();
			if (alpha > 0)
				postDelayed(this, FADE_FRAME_DELAY);
		}
	};


	public void recycle() {

		// Recycles the bitmap only if one is set and not already recycled, so repeated calls are
		// harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();

		}
	}
}
