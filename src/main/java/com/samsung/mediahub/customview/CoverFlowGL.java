/*
 * Shows a horizontally scrolling cover flow of content items on an OpenGL ES 2.0 surface and draws
 * it through native calls that run only when a frame is requested. Touches go through a
 * GestureDetector into onScroll, onFling and onSingleTapUp. These move the fractional slot
 * position mProgress, either directly through trackMotionScroll or through FlingRunnable's
 * Scroller animation. When motion ends, scrollIntoSlots snaps to the nearest whole slot, and
 * updateSelected expands the new centre item and notifies listeners. mMedia is filled by
 * setContantsList and shared with the GL thread, with access guarded by synchronizing on the list.
 * Each frame, the renderer uploads ready bitmaps as textures, asks visible items for missing
 * bitmaps through the UI handler, and passes texture ids and progress to the native side.
 */
package com.samsung.mediahub.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.samsung.mediahub.R;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.config.LayoutMetrics;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view is its own gesture listener, so the detector built in init calls straight back into the
 * onDown, onScroll, onFling and onSingleTapUp methods below.
 */
public class CoverFlowGL extends GLSurfaceView implements
		GestureDetector.OnGestureListener {
	//设置外接Handler 处理器...
	Handler mUiHandler = new Handler();
	/**
	 * Count of real items, set by setContantsList. In loop mode with more than one item, mMedia
	 * holds three times this count; otherwise it holds exactly this count.
	 */
	private int mainSize = 0;
	private static String TAG = "CoverFlowGL";
	/** {@link GestureDetector} instance. */
	private GestureDetector mGestureDetector;
	/**
	 * Placeholder items that are prepended and appended in loop mode. They are kept so that
	 * setContantsList can strip them with removeAll before it rebuilds the list.
	 */
	private ArrayList mFrontMedia = new ArrayList();
	private ArrayList mRearMedia = new ArrayList();
	/** {@link Renderer} instance. */
	private Renderer mRenderer = null;

	/** Progress of selected item. */
	float mProgress = 0.0f;
	/** Width of a slot between items. */
	float mPositionWidth = 300.0f;
	/** Direction of scroll. */
	int mScrollDirection = -1;

	/** Whether the cover flow wraps around at both ends. */
	private boolean mLoopCoverFlow = false;

	/** Cover items, including loop placeholders. */
	public ArrayList mMedia = new ArrayList();;

	/** Duration of the snap scroll animation in milliseconds. */
	private int mAnimationDuration = 500;

	/** Whether selection changes are currently suppressed. */
	private boolean mSuppressSelectionChanged;
	/**
	 * Timeout value taht determines roughly how much time to wait to wait
	 * between a scroll and a fling
	 */
	private static final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;
	/**
	 * Active cover size, copied by setDimensionWithScreenWidth from one of the per-screen sets
	 * below. It is used for tap and region hit tests and passed to the native setDimensions call.
	 */
	int mCoverWidth;
	int mCoverHeight;
	/**
	 * Per-screen-class cover sizes and vertical offsets. setLayoutValues fills them before
	 * setDimensionWithScreenWidth copies one set into the active fields.
	 */
	private int HVGA_COVER_WIDTH;
	private int HVGA_COVER_HEIGHT;
	private float HVGA_COVER_OFFSET_Y_PORT;
	private float HVGA_COVER_OFFSET_Y_LAND;
	private int WVGA_COVER_WIDTH;
	private int WVGA_COVER_HEIGHT;
	private float WVGA_COVER_OFFSET_Y_PORT;
	private float WVGA_COVER_OFFSET_Y_LAND;
	private int WSVGA_COVER_WIDTH;
	private int WSVGA_COVER_HEIGHT;
	private float WSVGA_COVER_OFFSET_Y_PORT;
	private float WSVGA_COVER_OFFSET_Y_LAND;
	private int WSVGA_TAB_COVER_WIDTH;
	private int WSVGA_TAB_COVER_HEIGHT;
	private float WSVGA_TAB_COVER_OFFSET_Y_PORT;
	private float WSVGA_TAB_COVER_OFFSET_Y_LAND;
	private int WXGA_COVER_WIDTH;
	private int WXGA_COVER_HEIGHT;
	private float WXGA_COVER_OFFSET_Y_PORT;
	private float WXGA_COVER_OFFSET_Y_LAND;
	private int WXGA_XHDPI_COVER_WIDTH;
	private int WXGA_XHDPI_COVER_HEIGHT;
	private float WXGA_XHDPI_COVER_OFFSET_Y_PORT;
	private float WXGA_XHDPI_COVER_OFFSET_Y_LAND;
	private int WQXGA_COVER_WIDTH;
	private int WQXGA_COVER_HEIGHT;
	private float WQXGA_COVER_OFFSET_Y_PORT;
	private float WQXGA_COVER_OFFSET_Y_LAND;
	/**
	 * Width of the info panel next to the centre cover. It is forced to 0 when the screen layout
	 * class is not 1. Half of mCoverWidth plus mInfoWidth marks the tap band that counts as the
	 * centre item.
	 */
	int mInfoWidth;
	private int QHD_COVER_WIDTH;
	private int QHD_COVER_HEIGHT;
	private float QHD_COVER_OFFSET_Y_PORT;
	private float QHD_COVER_OFFSET_Y_LAND;

	private int HVGA_INFO_WIDTH;
	private int WVGA_INFO_WIDTH;
	private int QHD_INFO_WIDTH;
	private int WSVGA_INFO_WIDTH;
	private int WSVGA_TAB_INFO_WIDTH;
	private int WSVGA_TAB_INFO_WIDTH_LAND;
	private int WXGA_INFO_WIDTH;
	private int WQXGA_INFO_WIDTH;
	/**
	 * Layout factors chosen per layout class and orientation. They are only passed on to the
	 * native setDimensions call.
	 */
	private float mPerspective;
	private float mLeftRightBetweenSideGap;
	private float mCenterBetweenSideGap;
	private float mShadowDepth;
	/**
	 * Vertical shift of the covers. It feeds the projection translation and is subtracted in
	 * checkCoverFlowRegion, so hit tests follow the drawn position.
	 */
	private float mCoverOffsetY;
	/**
	 * Y origin passed to glViewport. It is also subtracted in the projection translation.
	 */
	private int mViewPortTranslate;
	/**
	 * True from onDown until the first onScroll of a gesture, so the suppression timer is posted
	 * at most once per drag.
	 */
	private boolean mIsFirstScroll;
	private boolean mShouldCallbackDuringFling = true;

	/**
	 * Deliver bitmaps to CoverItem.requestBitmaps through a callback. The cover provider is used
	 * without a null check and must be set before items request bitmaps. The info provider is
	 * optional.
	 */
	private BitmapProvider mCoverBitmapProvider;
	private BitmapProvider mInfoBitmapProvider;
	/**
	 * While set through setParentPause, updateCoverTextures returns partway through its loop. The
	 * remaining slots and the setProgress call are skipped for that frame.
	 */
	private boolean mPause = false;
	/**
	 * Last window visibility seen. It starts at -1, so the first callback neither pauses nor
	 * resumes.
	 */
	private int oldVisibility = -1;

	/**
	 * Each constructor funnels into init. This one and the attribute constructor pass zero depth
	 * and stencil sizes.
	 */
	public CoverFlowGL(Context context) {
		super(context);
		MediaHubUtils.logInfo("************", "CoverFlowGL(Context context)");
		init(true, 0, 0);
	}

	public CoverFlowGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		MediaHubUtils.logInfo("************",
				"CoverFlowGL(Context context, AttributeSet attrs)");
		init(true, 0, 0);
	}

	public CoverFlowGL(Context context, boolean translucent, int depth,
			int stencil) {
		super(context);
		MediaHubUtils
				.logInfo("************",
						"a CoverFlowGL(Context context, boolean translucent, int depth, int stencil)");
		init(translucent, depth, stencil);
		MediaHubUtils
				.logInfo("************",
						"b CoverFlowGL(Context context, boolean translucent, int depth, int stencil)");
	}

	/**
	 * Order matters: setLayoutValues picks sizes first. The context factory and config chooser
	 * must be installed before setRenderer, which GLSurfaceView requires. setRenderMode is only
	 * accepted once a renderer exists.
	 */
	private void init(boolean translucent, int depth, int stencil) {

		setLayoutValues();

		mGestureDetector = new GestureDetector(getContext(), this);
		mGestureDetector.setIsLongpressEnabled(true);

		// Each instance has its own renderer, whose upload queue CoverItem uses and which
		// destroyContext destroys.
		mRenderer = new Renderer();
		setEGLContextFactory(new ContextFactory(mRenderer));
		// Only an exact 5-6-5 RGB config with no alpha is accepted. If none matches,
		// chooseMatchingConfig returns null.
		setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, depth, stencil));

		setRenderer(mRenderer);
		// Frames are drawn only on requestRender, so every change to progress, textures or expand
		// values must request a frame.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * A cancelled gesture is handled like a lift, so a half-dragged cover still snaps into a slot.
	 */
	void onCancel() {
		onUp();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// True only when an animation was running and progress sat more than 0.05 of a slot from a
		// whole slot. For example, 3.2 during a fling gives true and 2.98 gives false. A true
		// value makes the next tap only stop the motion.
		mWasMovingOnMotionStart = !mFlingRunnable.scroller.isFinished()
				&& Math.abs(Math.round(mProgress) - mProgress) > 0.05;
		// Stops without snapping; snapping is left to onUp once the finger lifts.
		mFlingRunnable.stopFling(false);

		mIsFirstScroll = true;
		// Returning true is required for the detector to keep delivering scroll and fling events
		// for this gesture.
		return true;
	}

	private boolean mWasMovingOnMotionStart;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Both the start and end events must lie in the cover band; otherwise the fling is
		// ignored.
		if (!checkCoverFlowRegion(e1)) {
			return false;
		} else if (!checkCoverFlowRegion(e2)) {
			return false;
		}
		// Collapses the centre item. The listener gets (null, -1) only if an item was selected.
		clearSelected();

		if (!mShouldCallbackDuringFling) {
			// We want to supress selection changes
			// Remove any future code to set mSuppressSelectionChanged to false
			removeCallbacks(mDisableSuppressSelectionChangedRunnable);

			if (!mSuppressSelectionChanged)
				mSuppressSelectionChanged = true;
		}

		// With mScrollDirection at -1, the velocity passes through unchanged. A rightward fling of
		// 1200 starts the scroller at x 0 and moves it upward, so FlingRunnable.run produces
		// negative deltas and progress falls toward earlier items.
		mFlingRunnable.fling((int) (-mScrollDirection * velocityX));

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (!checkCoverFlowRegion(e1)) {
			return false;
		} else if (!checkCoverFlowRegion(e2)) {
			return false;
		}
		clearSelected();

		// Stops ancestors from intercepting the rest of this horizontal drag.
		getParent().requestDisallowInterceptTouchEvent(true);

		// When callbacks during fling are off, the first scroll of a gesture sets suppression and
		// schedules its removal after 250 ms. onFling cancels that removal, so a drag that turns
		// into a fling stays suppressed.
		if (!mShouldCallbackDuringFling) {
			if (mIsFirstScroll) {
				// Temporarily supress selections
				if (!mSuppressSelectionChanged)
					mSuppressSelectionChanged = true;
				postDelayed(mDisableSuppressSelectionChangedRunnable,
						SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT);
			}
		} else {
			if (mSuppressSelectionChanged)
				mSuppressSelectionChanged = false;
		}

		// Track the motion
		trackMotionScroll((int) (-mScrollDirection * distanceX));

		mIsFirstScroll = false;
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!checkCoverFlowRegion(e)) {
			return false;
		}
		if (!mWasMovingOnMotionStart) {
			// Example: width 720, cover 140 and info 168 give a centre band from 206 to 514. A tap
			// at x 600 calls startScroll(-300); the scroller then moves to -300, run produces
			// positive deltas and progress rises by one slot. A tap left of 206 moves back one
			// slot.
			if (e.getX() > getWidth() / 2 + (mCoverWidth + mInfoWidth) / 2) {
				mFlingRunnable.startScroll((int) (mScrollDirection * mPositionWidth));
			} else if (e.getX() < getWidth() / 2 - (mCoverWidth + mInfoWidth)
					/ 2) {
				mFlingRunnable.startScroll((int) (-mScrollDirection * mPositionWidth));
			} else {
				// sel indexes mMedia directly. In loop mode it therefore includes the front
				// placeholders, and the listener receives that raw index.
				int sel = Math.round(mProgress);
				if (sel < mMedia.size()) {
					CoverItem selected = (CoverItem) mMedia.get(sel);
					if (selected != null && mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(
								selected.contentsList, sel);
					}
				}
			}
			return true;
		}
		// A tap that landed while motion was still running only stopped the motion, so it is not
		// consumed.
		return false;
	}

	/**
	 * Accepts a y value inside the cover's vertical band, which is centred at half the view height
	 * minus mCoverOffsetY. Example: height 800, cover 192 and offset 111 give a band from 193 to
	 * 385.
	 */
	private boolean checkCoverFlowRegion(MotionEvent e) {
		float viewCenter = getHeight() / 2;
		float coverHafHeight = mCoverHeight / 2;
		// 以Cover中心坐标位置的的高度进行判断，需要减去平移量，否则Cover总是上移平移量。
		if ((viewCenter - coverHafHeight - mCoverOffsetY) > e.getY() + 0) {
			return false;
		} else if ((viewCenter + coverHafHeight - mCoverOffsetY) < e.getY() - 0) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector has no callback for a drag ending. ACTION_UP and ACTION_CANCEL are checked
		// here so that the cover snaps into a slot.
		boolean retValue = mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			onUp();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			onCancel();
		}
		return retValue;
	}

	/** Runnable used to remove any selection supression after fling */
	private Runnable mDisableSuppressSelectionChangedRunnable = new Runnable() {
		@Override
		public void run() {
			mSuppressSelectionChanged = false;
		}
	};

	/** {@link FlingRunnable} instance. */
	private FlingRunnable mFlingRunnable = new FlingRunnable();

	/**
	 * Snaps only when no fling is running. A running fling snaps by itself through
	 * finishScroll(true) when it ends.
	 */
	void onUp() {
		if (mFlingRunnable.scroller.isFinished()) {
			scrollIntoSlots();
		}
	}

	/**
	 * Runnable that drives fling and scroll animations.
	 */
	private class FlingRunnable implements Runnable {
		/** {@link Scroller} instance */
		private Scroller scroller;

		/**
		 * Scroller x from the previous step. run feeds the difference between steps into
		 * trackMotionScroll.
		 */
		private int lastScrollX;

		public FlingRunnable() {
			scroller = new Scroller(getContext());
		}

		private void cancelPending() {
			removeCallbacks(this);
		}

		/**
		 * forceFinished makes isFinished true, so onUp and onDown treat the animation as over.
		 * Passing q as true also snaps into the nearest slot.
		 */
		private void finishScroll(boolean q) {
			scroller.forceFinished(true);
			if (q) {
				scrollIntoSlots();
			}
		}

		/**
		 * Animation Fling
		 */
		public void fling(int velocityX) {
			// A zero velocity is ignored, so no animation is started.
			if (velocityX == 0) {
				return;
			}
			cancelPending();
			// Scroller.fling keeps x within 0 and Integer.MAX_VALUE. A negative velocity therefore
			// starts at the top of that range and a positive one at 0, which leaves room to move
			// either way.
			int initialX = velocityX < 0 ? Integer.MAX_VALUE : 0;
			lastScrollX = initialX;
			scroller.fling(initialX, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0,
					Integer.MAX_VALUE);
			// Posts to the view's message queue, so each step runs on the UI thread alongside the
			// touch handling.
			post(this);
		}

		/**
		 * Stops the current fling or scroll.
		 * 
		 * @param snap
		 *            whether to scroll into the nearest slot afterwards
		 */
		public void stopFling(boolean snap) {
			removeCallbacks(this);
			finishScroll(snap);
		}

		/**
		 * Animation Scroll
		 * 
		 * @param distance
		 *            Slot Position Size
		 */
		public void startScroll(int distance) {
			// The scroller moves from 0 to distance over mAnimationDuration milliseconds, and run
			// turns each step into a progress change.
			if (distance == 0) {
				return;
			}
			cancelPending();
			lastScrollX = 0;
			scroller.startScroll(0, 0, distance, 0, mAnimationDuration);
			post(this);
		}

		@Override
		public void run() {
			// With no items there is nothing to animate. The snap inside finishScroll also returns
			// at once for an empty list.
			if (mMedia.size() == 0) {
				finishScroll(true);
				return;
			}

			// Cleared on every step; the animation keeps reposting only while this stays false.
			mShouldStopFling = false;

			final Scroller scrollerAnimation = scroller;
			boolean more = scrollerAnimation.computeScrollOffset();
			final int x = scrollerAnimation.getCurrX();

			// Example: lastScrollX 0 and x -120 give a delta of +120, which advances progress by
			// 0.4 slot.
			int delta = lastScrollX - x;

			// Each step is clamped to one pixel under the view width. On a 720 px view, a larger
			// jump is cut to 719 px, about 2.4 slots.
			if (delta > 0) {
				delta = Math.min(getWidth() - 1, delta);
			} else {
				delta = Math.max(-(getWidth() - 1), delta);
			}

			// If this step hits an end limit, trackMotionScroll force-finishes the scroller. The
			// next run then finds no more motion and snaps.
			trackMotionScroll(delta);

			if (more && !mShouldStopFling) {
				lastScrollX = x;
				post(this);
			} else {
				finishScroll(true);
			}
		}
	}

	/**
	 * Limits a scroll so that it does not run past the first or last item.
	 * 
	 * @param motionToLeft
	 *            Whether the motion goes to the left
	 * @param deltaX
	 *            Requested scroll amount
	 * @return Limited motion
	 */
	int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {

		// Converts pixels to slots. At a 300 px slot width, -150 px is -0.5 slot.
		float d = deltaX / mPositionWidth;

		// In loop mode with at least two items there are no ends, so d is left as is. With no
		// items, no motion is allowed.
		if (mLoopCoverFlow && (mainSize >= 2)) {
		} else if (mainSize < 1) {
			d = 0;
		} else if (motionToLeft) {
			// Motion toward lower progress cannot go below slot 0. For example, at progress 0.2 a
			// request of -150 px is cut to -0.2 slot, about -60 px. The other branch caps progress
			// at the last index.
			d = Math.max(d, (0 - mProgress));
		} else {
			d = Math.min(d, mMedia.size() - 1 - mProgress);
		}

		return (int) (d * mPositionWidth);
	}

	/**
	 * Track scroll.
	 * 
	 * @param deltaX
	 *            Scroll amount
	 */
	void trackMotionScroll(int deltaX) {

		if (mMedia.size() == 0) {
			return;
		}

		boolean toLeft = deltaX < 0;

		// Limit the amount of scroll
		final int limitedDeltaX = getLimitedMotionScrollAmount(toLeft, deltaX);
		// When the limit trims the step, any fling or scroll animation is force-finished so that
		// it stops at the edge.
		if (limitedDeltaX != deltaX) {
			mFlingRunnable.finishScroll(false);
		}

		// Progress moves by the step in slot units.
		mProgress += limitedDeltaX / mPositionWidth;

		// In loop mode mMedia holds three blocks of mainSize items: placeholders, then the real
		// items at [mainSize, 2 * mainSize), then placeholders. Once progress would round outside
		// the middle block it is shifted by one block length. With mainSize 5, a progress of 4.4
		// becomes 8.999 and 9.5 becomes 5.001.
		if (mLoopCoverFlow && (mainSize > 1)) {
			if (mProgress < mainSize - 0.5f) {
				mProgress = Math.round(mProgress) + mainSize - 0.001f;
			} else if (mProgress >= mainSize * 2 - 0.5f) {
				mProgress = Math.round(mProgress) - mainSize + 0.001f;
			}
		}

		requestRender();
	}

	/**
	 * Builds a perspective with a 35 degree vertical field of view, so focal is about 3.17. The
	 * camera is pushed back by focal * h / 2. A point at height h / 2 on the z = 0 plane then maps
	 * exactly to the top edge, which makes one world unit one pixel on that plane. For example, h
	 * 800 puts the camera about 1269 units back.
	 */
	private float[] calcProjectionMatrix(float w, float h) {
		float eyeZ = h / 2;
		float fov = (float) Math.toRadians(35);
		float cameraScale = 1.0f;
		float focal = 1.0f / (float) Math.tan(fov / 2.0f);

		// Column-major perspective projection (near plane 100, far plane 8000)
		float[] projection = { focal / (w / h), 0, 0, 0, 0, focal, 0, 0, 0, 0,
				-1.0253165f, -1.0f, 0, 0, -202.53165f, 0 };
		float[] matrix4f = new float[16];
		float[] tmp = new float[16];
		Matrix.setIdentityM(matrix4f, 0);
		Matrix.translateM(matrix4f, 0, 0, (mCoverOffsetY
				- this.mViewPortTranslate), focal * -eyeZ * cameraScale);
		// The product is projection times translation, so the translation is applied to vertices
		// first.
		Matrix.multiplyMM(tmp, 0, projection, 0, matrix4f, 0);

		return tmp;
	}

	/**
	 * Scroll into slots.
	 */
	private void scrollIntoSlots() {

		if (mMedia.size() == 0) {
			return;
		}

		int change = 0;

		int fMax = mMedia.size();
		// newPos is the nearest slot, and change is the pixel distance from there back to the
		// current position. Example: progress 2.4 gives (int) 720 - 600 = 120, and
		// startScroll(120) lowers progress by 0.4.
		int newPos = Math.round(mProgress);
		// When the target is the last item of more than one, 0.01 slot is added first. Example:
		// size 5 and progress 3.9 give (int) (3.91 * 300) - 1200 = -27, which moves progress to
		// about 3.99 rather than 4.
		double delta = (fMax > 1 && newPos == mMedia.size() - 1) ? 0.01 : 0;
		change = (int) ((mProgress + delta) * mPositionWidth)
				- (int) (newPos * mPositionWidth);

		if (change != 0) {
			mFlingRunnable.startScroll(change);
		}
		// Selection is updated immediately, since the target slot is already known from the
		// rounding even while the snap animation runs.
		updateSelected();
	}

	public void release() {
		// Locks the same list monitor that the GL thread holds in updateCoverTextures and
		// onSurfaceCreated.
		synchronized (mMedia) {
			mMedia.clear();
		}
	}

	/**
	 * Drains every pending EGL error and logs each one in hex, so a later check reports only new
	 * errors.
	 */
	private static void checkEglError(String prompt, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			MediaHubUtils.logError(TAG,
					String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	/**
	 * Runs on the GL thread. It holds the native handle, the default textures and the queue of
	 * items waiting for texture upload.
	 */
	class Renderer implements GLSurfaceView.Renderer {

		/**
		 * Stays 0 until onSurfaceCreated obtains a handle from CoverFlowGLNative.init.
		 */
		private int nativeHandle = 0;

		/**
		 * Frame timing, logged as an average in ms per frame every 60 frames.
		 */
		private long lastFrameTime = 0;
		private int frameCount = 0;
		private long accumulatedFrameTime = 0;

		/**
		 * Items whose bitmaps are ready. The queue is filled from bitmap callbacks and the UI
		 * thread, and drained on the GL thread in onDrawFrame, so it must be a concurrent queue.
		 */
		private ConcurrentLinkedQueue uploadQueue = new ConcurrentLinkedQueue();

		/**
		 * Textures drawn for any slot whose own cover or info texture is missing or too wide.
		 */
		private int defaultCoverTexture;
		private int defaultInfoTexture;

		private int createTexture(GL10 gl) {
			int[] m_nTextureBuffer = new int[1];
			gl.glGenTextures(1, m_nTextureBuffer, 0);
			return m_nTextureBuffer[0];
		}

		/**
		 * Decodes without density scaling, so the image keeps its stored pixel size. A bitmap
		 * wider than the display is not uploaded. After an OutOfMemoryError the texture id is
		 * still returned, without image data.
		 */
		private int loadResourceTexture(GL10 gl, int resId) {
			int textureId = createTexture(gl);

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = false; // to keep the contents
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888; // for good quality
			opt.inPurgeable = true;
			try {
				Bitmap iconBitmap = BitmapFactory.decodeResource(
						getResources(), resId, opt);

				if ((iconBitmap.getWidth()) <= (LayoutMetrics
						.getDisplayWidth(getContext()))) {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D,
							GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D,
							GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

					// This is necessary for non-power-of-two textures
					gl.glTexParameterf(GL10.GL_TEXTURE_2D,
							GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D,
							GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, iconBitmap, 0);
				}
				// texImage2D has copied the pixels into GL, so the Java bitmap can be freed.
				iconBitmap.recycle();
			} catch (java.lang.OutOfMemoryError e) {
				e.printStackTrace();
			}
			return textureId;
		}

		public void destroy() {
			CoverFlowGLNative.destroy(nativeHandle);
		}

		/**
		 * Holds the mMedia lock while it walks a window of at most 11 slots around the current
		 * position. Example without loop, with 20 items and progress 7.6: pos 7, start min(9,
		 * max(0, 2)) = 2, and setProgress receives -((7 - 2) + 0.6) = -5.6.
		 */
		private void updateCoverTextures() {
			synchronized (mMedia) {

			int uploads = 0;
			int maxUploads = 2;
			int size = mMedia.size();
			int count = Math.min(mainSize, 11);
			int pos = (int) Math.floor(mProgress);
			int start = (pos - count / 2);
			// Start is clamped so the window stays inside the list. In loop mode with an even item
			// count it moves one further. Example: 6 real items and progress 6.0 give start 3 + 1
			// = 4.
			start = Math.min(size - count, Math.max(0, start
					+ ((mLoopCoverFlow && (mainSize % 2) == 0) ? 1 : 0)));

			CoverFlowGLNative.setCount(nativeHandle, count);

			for (int i = 0; i < count; i++) {
				if (mPause == true) {
					return;
				}
				int mediaPos = start + i;
				// Positions in the placeholder blocks map to the matching real item in the middle
				// block, so placeholders are never drawn or asked for bitmaps. Example with 6 real
				// items: 4 becomes 10 and 12 becomes 6.
				if (mLoopCoverFlow && (mainSize > 1)) {
					if (mediaPos < mainSize) {
						mediaPos += mainSize;
					} else if (mediaPos >= 2 * mainSize) {
						mediaPos -= mainSize;
					}
				}

				final CoverItem s = (CoverItem) mMedia.get(mediaPos);

				// Bitmaps are requested when the cover texture is missing, or, on layout class 1,
				// when the info texture is missing. Each item is asked once until reset, and at
				// most 2 items are asked per frame.
				if (s.coverTexture == -1
						|| (s.infoTexture == -1 && NetworkHelper
								.getScreenLayoutClass(getContext()) == 1)) {
					if (s.bitmapsRequested == false && uploads < maxUploads) {
						s.requestBitmapsOnUi();
						uploads++;
					}
				}

				int coverTexture = defaultCoverTexture;
				int infoTexture = defaultInfoTexture;

				// A texture is used only when its bitmap fits the display width; otherwise the
				// default is kept.
				if (s.coverTexture != -1
						&& (s.coverBitmap.getWidth()) <= (LayoutMetrics
								.getDisplayWidth(getContext())))
					coverTexture = s.coverTexture;

				if (s.infoTexture != -1
						&& (s.infoBitmap.getWidth()) <= (LayoutMetrics
								.getDisplayWidth(getContext())))
					infoTexture = s.infoTexture;

				CoverFlowGLNative.setCoverTextures(nativeHandle, i,
						coverTexture, infoTexture);
				CoverFlowGLNative.setExpand(nativeHandle, i, s.expand);

			}

			// Native progress is the negative offset of the current position from the window
			// start, fraction included.
			CoverFlowGLNative.setProgress(nativeHandle, -((pos - start)
					+ mProgress - (float) Math.floor(mProgress)));
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			try {
				// Nothing is drawn while the surface is not valid.
				if (getHolder().getSurface().isValid() == false)
					return;

				long now = System.currentTimeMillis();
				long frameTime = now - lastFrameTime;

				int maxUploads = 4;
				int uploads = 0;
				CoverItem item = (CoverItem) uploadQueue.poll();
				// At most 4 items are uploaded per frame. Reaching the limit requests another
				// frame, so the rest of the queue drains on later frames.
				while (item != null) {
					item.uploadTextures(gl);
					uploads++;
					if (uploads < maxUploads)
						item = (CoverItem) uploadQueue.poll();
					else {

						requestRender();
						break;
					}
				}

				// Runs after the uploads, so textures uploaded in this frame are drawn at once.
				updateCoverTextures();
				gl.glViewport(0, mViewPortTranslate, getWidth(), getHeight());

				CoverFlowGLNative.render(nativeHandle);

				lastFrameTime = now;

				accumulatedFrameTime += frameTime;
				if (++frameCount % 60 == 0) {
					MediaHubUtils.logInfo("CoverFlowGL ms/frame: ", ""
							+ accumulatedFrameTime / 60);
					accumulatedFrameTime = 0;
				}
			} catch (Exception e) {
				MediaHubUtils.logError(TAG,
						"Caught exception in onDrawFrame: " + e);
				e.printStackTrace();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, final int width, final int height) {

			try {
				// Dimensions are recomputed because the orientation can differ from the last
				// surface.
				setDimensionWithScreenWidth();
				CoverFlowGLNative.setDimensions(nativeHandle, mCoverWidth,
						mCoverHeight, mInfoWidth, mPerspective,
						mLeftRightBetweenSideGap, mCenterBetweenSideGap,
						mShadowDepth);
				// Layout class 0 passes 0 in the first texture slot instead of loading the slider
				// background; the other slots get the same resources.
				if (NetworkHelper.getScreenLayoutClass(getContext()) == 0) {
					CoverFlowGLNative.setResourceTextures(nativeHandle, 0,
							loadResourceTexture(gl,
									R.drawable.mh_landing_packart_shadow), -1,
							-1, -1, loadResourceTexture(gl, R.drawable.fade));
				} else {
					CoverFlowGLNative
							.setResourceTextures(
									nativeHandle,
									loadResourceTexture(gl,
											R.drawable.store_front_slider_bg),
									loadResourceTexture(gl,
											R.drawable.mh_landing_packart_shadow),
									-1, -1, -1,
									loadResourceTexture(gl, R.drawable.fade));
				}

				CoverFlowGLNative.setProjectionMatrix(nativeHandle,
						calcProjectionMatrix(width, height));

				lastFrameTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Creates the native state and reapplies the dimensions. Every item is then reset, so
		 * updateCoverTextures requests its bitmaps again for the new context.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			try {
				nativeHandle = CoverFlowGLNative.init(2);
				setDimensionWithScreenWidth();
				CoverFlowGLNative.setDimensions(nativeHandle, mCoverWidth,
						mCoverHeight, mInfoWidth, mPerspective,
						mLeftRightBetweenSideGap, mCenterBetweenSideGap,
						mShadowDepth);

				// Textures from a previous context are no longer valid
				synchronized (mMedia) {
				for (Object object : CoverFlowGL.this.mMedia) {
					CoverItem item = (CoverItem) object;
					item.reset();
				}
				}

				CoverFlowGLNative
						.setResourceTextures(
								nativeHandle,
								loadResourceTexture(gl,
										R.drawable.store_front_slider_bg),
								loadResourceTexture(gl,
										R.drawable.mh_landing_packart_shadow),
								-1, -1, -1,
								loadResourceTexture(gl, R.drawable.fade));

				defaultCoverTexture = loadResourceTexture(gl,
						R.drawable.defaulf_thunmail_front);
				defaultInfoTexture = loadResourceTexture(gl,
						R.drawable.bg_color01);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the renderer so that destroyContext can release the native state right after
	 * destroying the EGL context.
	 */
	private static class ContextFactory implements
			GLSurfaceView.EGLContextFactory {
		private static int contextClientVersion = 0x3098;

		private final Renderer renderer;

		ContextFactory(Renderer renderer) {
			this.renderer = renderer;
		}

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display,
				EGLConfig eglConfig) {
			EGLContext context = null;
			try {

				MediaHubUtils
						.logInfo(TAG, "creating OpenGL ES 2.0 context");
				checkEglError("Before eglCreateContext", egl);
				// Attribute list of name, value pairs, closed by EGL_NONE.
				int[] attrib_list = {
						ContextFactory.contextClientVersion,
						2, // This is what makes it OpenGL ES 2.0.
						EGL10.EGL_NONE };
				context = egl.eglCreateContext(display, eglConfig,
						EGL10.EGL_NO_CONTEXT, attrib_list);
				checkEglError("After eglCreateContext", egl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return context;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display,
				EGLContext context) {
			try {
				egl.eglDestroyContext(display, context);
				renderer.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Accepts the first config whose red, green, blue and alpha sizes match exactly and whose
	 * depth and stencil sizes are at least those requested.
	 */
	private static class ConfigChooser implements
			GLSurfaceView.EGLConfigChooser {

		private static int glEsVersionBit = 4;

		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
			redSize = r;
			greenSize = g;
			blueSize = b;
			alphaSize = a;
			depthSize = depth;
			stencilSize = stencil;
		}

		/*
		 * This EGL config specification is used to specify 2.0 rendering. We
		 * use a minimum size of 4 bits for red/green/ blue, but will perform
		 * actual matching in chooseMatchingConfig() below.
		 */
		private static int[] configSpec = { EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, glEsVersionBit, EGL10.EGL_NONE };

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

			/*
			 * Get the number of minimally matching EGL configurations
			 */
			int[] num_config = new int[1];
			// First call passes a null array only to learn how many configs match.
			egl.eglChooseConfig(display, configSpec, null, 0, num_config);

			int numConfigs = num_config[0];

			if (numConfigs <= 0) {
				throw new IllegalArgumentException(
						"No configs match configSpec");
			}

			/*
			 * Allocate then read the array of minimally matching EGL configs
			 */
			EGLConfig[] configs = new EGLConfig[numConfigs];
			// Second call fills an array of exactly that size.
			egl.eglChooseConfig(display, configSpec, configs, numConfigs,
					num_config);

			/*
			 * Now return the "best" one
			 */
			return chooseMatchingConfig(egl, display, configs);
		}

		public EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display,
				EGLConfig[] configs) {
			for (EGLConfig config : configs) {
				int d = findConfigAttrib(egl, display, config,
						EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, config,
						EGL10.EGL_STENCIL_SIZE, 0);
				if ((d >= depthSize) && (s >= stencilSize)) {
					int r = findConfigAttrib(egl, display, config,
							EGL10.EGL_RED_SIZE, 0);
					int g = findConfigAttrib(egl, display, config,
							EGL10.EGL_GREEN_SIZE, 0);
					int b = findConfigAttrib(egl, display, config,
							EGL10.EGL_BLUE_SIZE, 0);
					int a = findConfigAttrib(egl, display, config,
							EGL10.EGL_ALPHA_SIZE, 0);
					if ((r == redSize) && (g == greenSize) && (b == blueSize)
							&& (a == alphaSize)) {
						return config;
					}
				}
			}
			return null;
		}

		private int findConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {

			// Reuses one shared one-element buffer for every attribute query.
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

		private int[] mValue = new int[1];

		protected int redSize;
		protected int greenSize;
		protected int blueSize;
		protected int alphaSize;
		protected int depthSize;
		protected int stencilSize;
	}

	/**
	 * Forwarded to GLSurfaceView. Also called from onWindowVisibilityChanged when the window is
	 * hidden or shown again.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * State for one slot: bitmaps from the providers, GL texture ids, a guard against repeated
	 * bitmap requests, the expand amount sent to native, and a placeholder flag for loop padding.
	 */
	class CoverItem {
		CommonStructure.ContentsList contentsList;
		Bitmap coverBitmap;
		Bitmap infoBitmap;
		/**
		 * -1 means no texture has been uploaded yet.
		 */
		int coverTexture = -1;
		int infoTexture = -1;
		/**
		 * Set once bitmaps are requested and cleared only by reset. This keeps updateCoverTextures
		 * from asking again on every frame.
		 */
		boolean bitmapsRequested = false;
		/**
		 * Runs from 0 to 1. It is driven by ExpandAnimation and read in updateCoverTextures.
		 */
		public float expand = 0;
		ExpandAnimation expandAnimation;
		boolean placeholder = false;

		public CoverItem(CommonStructure.ContentsList contentsList) {
			this.contentsList = contentsList;
		}

		/**
		 * A placeholder's contentsList stays null. pointToProduct and setContantsList check
		 * placeholder before reading it.
		 */
		public CoverItem(boolean placeholder) {
			this.placeholder = placeholder;
		}

		/**
		 * Synchronized on the item, like uploadTextures. A bitmap that is already held and not
		 * recycled is queued right away; otherwise the provider's callback queues it once it is
		 * ready. Each path requests a frame.
		 */
		synchronized public void requestBitmaps() {

			if (bitmapsRequested)
				return;

			if (coverBitmap == null || coverBitmap.isRecycled()) {
				mCoverBitmapProvider.requestBitmap(contentsList,
						new NotifyBitmapReady() {

							@Override
							public void bitmapReady(Bitmap bitmap) {
								coverBitmap = bitmap;
								mRenderer.uploadQueue.add(CoverItem.this);
								requestRender();
							}
						});
			} else {
				mRenderer.uploadQueue.add(CoverItem.this);
				requestRender();
			}

			// The info provider is optional. Without it, only the cover is requested.
			if (mInfoBitmapProvider != null) {
				if (infoBitmap == null || infoBitmap.isRecycled()) {
					mInfoBitmapProvider.requestBitmap(contentsList,
							new NotifyBitmapReady() {

								@Override
								public void bitmapReady(Bitmap bitmap) {
									infoBitmap = bitmap;
									mRenderer.uploadQueue.add(CoverItem.this);
									requestRender();
								}
							});
				} else {
					mRenderer.uploadQueue.add(CoverItem.this);
					requestRender();
				}
			}

			bitmapsRequested = true;
		}

		/**
		 * Interpolates expand in a straight line from its value at construction to the target.
		 * Example: from 0 to 1 over 250 ms, a run at 100 ms sets 0.4.
		 */
		private class ExpandAnimation implements Runnable {
			float targetExpand;
			long durationMs;
			float startExpand;
			long startTime;
			boolean cancelled = false;

			ExpandAnimation(float targetExpand, long durationMs) {
				this.targetExpand = targetExpand;
				this.durationMs = durationMs;
				this.startExpand = expand;
				startTime = System.currentTimeMillis();
			}

			@Override
			public void run() {
				if (cancelled)
					return;

				long now = System.currentTimeMillis();

				float fraction = Math.min(1, (now - startTime)
						/ (float) durationMs);
				expand = startExpand + fraction
						* (targetExpand - startExpand);

				// The last step sets the fraction to 1 and does not repost.
				if (now < startTime + durationMs)
					post(this);

				requestRender();
			}

		}

		/**
		 * Animates only on layout class 1; otherwise it just redraws.
		 */
		void expand() {
			if (NetworkHelper.getScreenLayoutClass(getContext()) == 1) {
				startExpandAnimation(1f, 250);
			} else
				requestRender();
		}

		void collapse() {
			if (NetworkHelper.getScreenLayoutClass(getContext()) == 1) {
				startExpandAnimation(0f, 250);
			} else
				requestRender();
		}

		/**
		 * Marks the previous animation cancelled, so its pending runnable stops instead of
		 * fighting the new one.
		 */
		void startExpandAnimation(float targetExpand, long durationMs) {
			if (expandAnimation != null) {
				expandAnimation.cancelled = true;
			}

			expandAnimation = new ExpandAnimation(targetExpand, durationMs);
			post(expandAnimation);
		}

		/**
		 * A negative id makes this generate a new texture name. The bitmap is recycled after
		 * upload, so requestBitmaps fetches it again if it is needed later.
		 */
		private int uploadTexture(GL10 gl, int textureId, Bitmap bitmap) {
			if (textureId < 0) {
				int[] m_nTextureBuffer = new int[1];
				gl.glGenTextures(1, m_nTextureBuffer, 0);
				textureId = m_nTextureBuffer[0];
			}

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

			// This is necessary for non-power-of-two textures
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

			bitmap.recycle();

			return textureId;
		}

		/**
		 * Runs on the GL thread. A texture is uploaded only when none exists yet and a live bitmap
		 * is present. A bitmap wider than the display is skipped, and bitmapsRequested stays true,
		 * so the default texture is kept without a new request.
		 */
		synchronized public void uploadTextures(GL10 gl) {

			if (coverTexture <= 0 && coverBitmap != null
					&& !coverBitmap.isRecycled()) {

				if ((coverBitmap.getWidth()) <= (LayoutMetrics
						.getDisplayWidth(getContext()))) {
					coverTexture = uploadTexture(gl, coverTexture, coverBitmap);
					MediaHubUtils.logInfo(TAG, "coverTexture - Uploaded cover");
				} else {
					MediaHubUtils.logInfo(TAG,
							"coverTexture - Upload fail. Bitmap is too big!!!");
				}
			}

			if (infoTexture <= 0 && infoBitmap != null
					&& !infoBitmap.isRecycled()) {

				if ((infoBitmap.getWidth()) <= (LayoutMetrics
						.getDisplayWidth(getContext()))) {
					infoTexture = uploadTexture(gl, infoTexture, infoBitmap);
					MediaHubUtils.logInfo(TAG, "infoTexture - Uploaded info");
				} else {
					MediaHubUtils.logInfo(TAG,
							"infoTexture - Upload fail. Bitmap is too big!!!");
				}
			}

		}

		/**
		 * Forgets texture ids and frees both bitmaps. Clearing bitmapsRequested lets
		 * updateCoverTextures request fresh bitmaps.
		 */
		public void reset() {
			coverTexture = -1;
			infoTexture = -1;
			bitmapsRequested = false;

			if (coverBitmap != null) {
				coverBitmap.recycle();
				coverBitmap = null;
			}

			if (infoBitmap != null) {
				infoBitmap.recycle();
				infoBitmap = null;
			}
		}

		public void requestBitmapsOnUi() {

			// updateCoverTextures runs on the GL thread, so providers are called on the looper of
			// the thread that built the view.
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {

					requestBitmaps();
				}
			});
		}
	}

	public float getProgress() {
		return mProgress;
	}

	public int getCoverHeight() {
		return mCoverHeight;
	}

	public int getCoverWidth() {
		return mCoverWidth;
	}

	public int getInfoWidth() {
		return mInfoWidth;
	}

	/**
	 * Rounds to the nearest whole slot without animation, for example 3.6 to 4, then updates the
	 * selection.
	 */
	public void updatePosition(float position) {
		this.mProgress = Math.round(position);
		updateSelected();
	}

	private OnItemClickListener mOnItemClickListener;
	private OnSelectionChangeListener mOnSelectionChangeListener;

	public interface OnItemClickListener {
		void onItemClick(CommonStructure.ContentsList item, int position);
	}

	public interface OnSelectionChangeListener {
		void onSelectionChange(CommonStructure.ContentsList item, int position);
	}

	/**
	 * Subtracts mainSize whenever loop mode is on. Example: 5 real items and progress 7 give 2.
	 */
	public int getPosition() {
		int size = 0;
		if (mLoopCoverFlow) {
			size = mainSize;
		}
		return Math.round(mProgress) - size;
	}

	public boolean isScrolling() {

		return mFlingRunnable != null
				&& (mFlingRunnable.scroller != null) && !(mFlingRunnable.scroller
				.isFinished());
	}

	/**
	 * Stops without snapping and readies the next drag to count as a first scroll.
	 */
	public void stopScrolling() {
		if (mFlingRunnable != null) {
			mFlingRunnable.stopFling(false);
			mIsFirstScroll = true;
		}
	}

	public void pointToProduct(int nId) {

		int pos = 0;
		// Linear search that skips placeholders. In loop mode the first match is in the middle
		// block. If nothing matches, pos ends at mMedia.size(), and updateSelected then selects
		// nothing.
		for (pos = 0; pos < mMedia.size(); pos++) {

			CoverItem item = (CoverItem) mMedia.get(pos);
			if (!item.placeholder && nId == item.contentsList.productId)
				break;
		}
		updatePosition(pos);
	}

	public CoverItem mSelected;

	/**
	 * Collapses the current item. The listener gets (null, -1) only when something was selected,
	 * so repeated scroll events notify once.
	 */
	private void clearSelected() {

		CoverItem old = mSelected;

		if (mSelected != null) {
			mSelected.collapse();
		}

		mSelected = null;

		if (old != null && mOnSelectionChangeListener != null) {
			mOnSelectionChangeListener.onSelectionChange(null, -1);
		}
	}

	/**
	 * Acts only when the rounded slot holds a different item: the old one collapses, the new one
	 * expands, and the listener gets the raw mMedia index.
	 */
	private void updateSelected() {
		CoverItem old = mSelected;

		int sel = Math.round(mProgress);

		mSelected = sel < mMedia.size() ? (CoverItem) mMedia.get(sel) : null;

		if (mSelected != old) {
			if (old != null) {
				old.collapse();
			}

			if (mSelected != null)
				mSelected.expand();

			if (mOnSelectionChangeListener != null) {
				mOnSelectionChangeListener.onSelectionChange((mSelected != null ? mSelected.contentsList : null), sel);
			}
		}
	}

	public void setContantsList(ArrayList list) {
		setContantsList(list, true);
	}

	/**
	 * Strips loop placeholders, trims mMedia to the new length, and keeps an item at the same
	 * index when its productId matches, along with its bitmaps and textures. Other indexes get new
	 * items and extra entries are appended. Placeholders are then rebuilt.
	 */
	public void setContantsList(ArrayList list, boolean clear) {
		if (list != null) {
			synchronized (mMedia) {
				if (mLoopCoverFlow) {
					mMedia.removeAll(mFrontMedia);
					mMedia.removeAll(mRearMedia);
				}

				int listSize = list.size();

				if (listSize < mMedia.size()) {

					for (int i = mMedia.size() - 1; i >= 0; i--) {
						if (i > listSize - 1) {
							mMedia.remove(i);
						}
					}

					// A list shorter than the previous mainSize forces clear, so progress, which
					// may lie past the new end, is recomputed.
					if (listSize < mainSize) {
						clear = true;
					}
				}

				for (int i = 0; i < listSize; i++) {
					CommonStructure.ContentsList cl = (CommonStructure.ContentsList) list.get(i);

					if (mMedia.size() > i) {

						CoverItem s = (CoverItem) mMedia.get(i);

						if (cl.productId != s.contentsList.productId) {
							mMedia.set(i, new CoverItem(cl));
						}
					} else {

						mMedia.add(new CoverItem(cl));
					}
				}

			mainSize = mMedia.size();

			if (mLoopCoverFlow) {

				mFrontMedia.clear();
				mRearMedia.clear();

				// Placeholders are added only for more than one item. mMedia.size() equals
				// mainSize here, so each block matches the real block in length.
				if (mainSize > 1) {
					for (int i = 0; i < mMedia.size(); i++) {

						mFrontMedia.add(new CoverItem(true));
						mRearMedia.add(new CoverItem(true));
					}
				}

				if (mFrontMedia.size() > 0) {
					mMedia.addAll(0, mFrontMedia);
				}

				if (mRearMedia.size() > 0) {
					mMedia.addAll(mRearMedia);
				}
			}
			}

			// Moves to the first real item whose focusedYn is "Y"; otherwise to the middle index.
			// Example: size 6 gives (6 - 1) / 2 = 2 by integer division, and a loop list of 15
			// gives 7, the third real item.
			if (clear) {
				boolean found = false;
				for (int i = 0; i < mMedia.size(); i++) {

					CoverItem item = (CoverItem) mMedia.get(i);

					if (!item.placeholder
							&& "Y".equals(item.contentsList.focusedYn)) {
						mProgress = Math.round(i);
						found = true;
						break;
					}
				}

				if (!found) {

					int size = mMedia.size();
					float center = Math.round((size - 1) / 2);
					mProgress = center;
					final int pos = (int) center;
					if (size > 0) {
						CoverItem item = (CoverItem) mMedia.get(pos);
						// Only this fallback item starts fully expanded without animation.
						item.expand = 1f;
					}

				}

			}

			// Runs even when clear is false, so the selection follows whatever item now sits at
			// the current slot.
			updateSelected();
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
		mOnSelectionChangeListener = listener;
	}

	/**
	 * @param mLoop
	 *            Whether loop coverflow should be done or not
	 */
	public void setLoopCoverFlow(boolean mLoop) {
		mLoopCoverFlow = mLoop;
	}

	/**
	 * @param shouldCall
	 *            Whether the adapters callback method should be called during
	 *            fling movements or not.
	 */
	public void setCallbackDuringFling(boolean shouldCall) {
		mShouldCallbackDuringFling = shouldCall;
	}

	/**
	 * This function is to set Bitmap Provider.
	 * 
	 * @param provider
	 *            Provider of the cover bitmaps
	 */
	public void setCoverBitmapProvider(BitmapProvider provider) {
		this.mCoverBitmapProvider = provider;
	}

	public void setInfoBitmapProvider(BitmapProvider provider) {
		this.mInfoBitmapProvider = provider;
	}

	public void setParentPause(boolean pause) {
		this.mPause = pause;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		
		// Resumes on a change from 4 or 8 to 0 and pauses on a change from 0 to 4 or 8. Other
		// changes only update oldVisibility.
		if((oldVisibility == 4 || oldVisibility == 8) && visibility == 0){
			onResume();
		} else if(oldVisibility == 0 && (visibility == 4 || visibility == 8)){
			onPause();
		}

		oldVisibility = visibility;

		super.onWindowVisibilityChanged(visibility);

	}

	/**
	 * Receives the item's ContentsList as an Object and hands the bitmap back through the
	 * callback, possibly later and on another thread.
	 */
	public interface BitmapProvider {
		void requestBitmap(Object object, NotifyBitmapReady notifyBitmapReady);
	}

	public interface NotifyBitmapReady {
		void bitmapReady(Bitmap bitmap);
	}

	/**
	 * Fills every per-screen-class constant, then copies the set for the current device into the
	 * active fields.
	 */
	private void setLayoutValues() {

		HVGA_COVER_WIDTH = 113;
		HVGA_COVER_HEIGHT = 170;
		HVGA_INFO_WIDTH = 113;
		HVGA_COVER_OFFSET_Y_PORT = 20f;
		HVGA_COVER_OFFSET_Y_LAND = 15f;

		WVGA_COVER_WIDTH = 140;
		WVGA_COVER_HEIGHT = 192;
		WVGA_INFO_WIDTH = 168;
		WVGA_COVER_OFFSET_Y_PORT = 111f;
		WVGA_COVER_OFFSET_Y_LAND = 54f;

		QHD_COVER_WIDTH = 200;
		QHD_COVER_HEIGHT = 279;
		QHD_INFO_WIDTH = 168;
		QHD_COVER_OFFSET_Y_PORT = 111f;
		QHD_COVER_OFFSET_Y_LAND = 54f;

		WSVGA_COVER_WIDTH = 221;
		WSVGA_COVER_HEIGHT = 304;
		WSVGA_INFO_WIDTH = 333;
		WSVGA_COVER_OFFSET_Y_PORT = 105f;
		WSVGA_COVER_OFFSET_Y_LAND = 45f;

		WSVGA_TAB_COVER_WIDTH = 191;
		WSVGA_TAB_COVER_HEIGHT = 271;
		WSVGA_TAB_INFO_WIDTH = 213;
		WSVGA_TAB_INFO_WIDTH_LAND = 333;
		WSVGA_TAB_COVER_OFFSET_Y_PORT = 250f;
		WSVGA_TAB_COVER_OFFSET_Y_LAND = 45f;

		WXGA_COVER_WIDTH = 236;
		WXGA_COVER_HEIGHT = 334;
		WXGA_INFO_WIDTH = 414;
		WXGA_COVER_OFFSET_Y_PORT = 310f;
		WXGA_COVER_OFFSET_Y_LAND = 60f;

		WQXGA_COVER_WIDTH = 437;
		WQXGA_COVER_HEIGHT = 668;
		WQXGA_INFO_WIDTH = 828;
		WQXGA_COVER_OFFSET_Y_PORT = 610f;
		WQXGA_COVER_OFFSET_Y_LAND = 120f;

		WXGA_XHDPI_COVER_WIDTH = 236;
		WXGA_XHDPI_COVER_HEIGHT = 320;
		WXGA_XHDPI_COVER_OFFSET_Y_PORT = 200f;
		WXGA_XHDPI_COVER_OFFSET_Y_LAND = 82f;

		setDimensionWithScreenWidth();

	}

	/**
	 * Picks cover sizes, offsets and gaps for the current screen
	 * configuration and orientation.
	 */
	private void setDimensionWithScreenWidth() {

		// Called at construction and on each surface creation or change, so an orientation change
		// picks the matching offsets and gaps.
		boolean landMode = MediaHubUtils.isLandscape(getContext());

		switch (NetworkHelper.getScreenSizeClass(getContext())) {

		// The listed classes are logged, then fall through with any unlisted class to the smallest
		// cover set.
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 9:
		case 14:

			MediaHubUtils
					.logInfo(
							TAG,
							"ConfigManager.getDeviceScreenConfiguration(getContext()) -> "
									+ NetworkHelper
											.getScreenSizeClass(getContext()));
			// fall through
		default:

			this.mCoverWidth = this.HVGA_COVER_WIDTH;
			this.mCoverHeight = this.HVGA_COVER_HEIGHT;
			mInfoWidth = HVGA_INFO_WIDTH;
			this.mCoverOffsetY = landMode ? HVGA_COVER_OFFSET_Y_LAND
					: HVGA_COVER_OFFSET_Y_PORT;
			this.mShadowDepth = 1f;
			if (landMode)
				this.mViewPortTranslate = 0;
			else
				this.mViewPortTranslate = 0;
			break;

		case 5:
			this.mCoverWidth = this.WVGA_COVER_WIDTH;
			this.mCoverHeight = this.WVGA_COVER_HEIGHT;
			mInfoWidth = WVGA_INFO_WIDTH;
			this.mCoverOffsetY = landMode ? WVGA_COVER_OFFSET_Y_LAND
					: WVGA_COVER_OFFSET_Y_PORT;
			this.mShadowDepth = 1f;
			if (landMode)
				this.mViewPortTranslate = 0;
			else
				this.mViewPortTranslate = 90;
			break;

		case 6:
			this.mCoverWidth = this.QHD_COVER_WIDTH;
			this.mCoverHeight = this.QHD_COVER_HEIGHT;
			mInfoWidth = QHD_INFO_WIDTH;
			this.mCoverOffsetY = landMode ? QHD_COVER_OFFSET_Y_LAND
					: QHD_COVER_OFFSET_Y_PORT;
			this.mShadowDepth = 1f;
			if (landMode)
				this.mViewPortTranslate = 0;
			else
				this.mViewPortTranslate = 90;
			break;

		case 7:
		case 8:
		case 12:
			// This set has no info width of its own and uses WXGA_INFO_WIDTH.
			this.mCoverWidth = this.WXGA_XHDPI_COVER_WIDTH;
			this.mCoverHeight = this.WXGA_XHDPI_COVER_HEIGHT;
			this.mCoverOffsetY = landMode ? WXGA_XHDPI_COVER_OFFSET_Y_LAND
					: WXGA_XHDPI_COVER_OFFSET_Y_PORT;

			mShadowDepth = 0.5f;
			mInfoWidth = WXGA_INFO_WIDTH;
			if (landMode)
				this.mViewPortTranslate = 0;
			else
				this.mViewPortTranslate = 200;
			break;

		case 10:
			this.mCoverWidth = this.WSVGA_TAB_COVER_WIDTH;
			this.mCoverHeight = this.WSVGA_TAB_COVER_HEIGHT;
			mInfoWidth = landMode ? WSVGA_TAB_INFO_WIDTH_LAND
					: WSVGA_TAB_INFO_WIDTH;
			this.mCoverOffsetY = landMode ? WSVGA_TAB_COVER_OFFSET_Y_LAND
					: WSVGA_TAB_COVER_OFFSET_Y_PORT;
			this.mShadowDepth = 0.8f;
			this.mViewPortTranslate = 0;
			break;
		case 11:
			this.mCoverWidth = this.WSVGA_COVER_WIDTH;
			this.mCoverHeight = this.WSVGA_COVER_HEIGHT;
			mInfoWidth = WSVGA_INFO_WIDTH;
			this.mCoverOffsetY = landMode ? WSVGA_COVER_OFFSET_Y_LAND
					: WSVGA_COVER_OFFSET_Y_PORT;
			this.mShadowDepth = 0.8f;
			this.mViewPortTranslate = 0;
			break;
		case 13:
		case 15:
			this.mCoverWidth = this.WXGA_COVER_WIDTH;
			this.mCoverHeight = this.WXGA_COVER_HEIGHT;
			mInfoWidth = WXGA_INFO_WIDTH;
			this.mCoverOffsetY = landMode ? WXGA_COVER_OFFSET_Y_LAND
					: WXGA_COVER_OFFSET_Y_PORT;
			this.mShadowDepth = landMode ? 2 : 3;
			this.mViewPortTranslate = 0;
			break;
		case 16:
		case 17:
			this.mCoverWidth = this.WQXGA_COVER_WIDTH;
			this.mCoverHeight = this.WQXGA_COVER_HEIGHT;
			mInfoWidth = WQXGA_INFO_WIDTH;
			this.mCoverOffsetY = landMode ? WQXGA_COVER_OFFSET_Y_LAND
					: WQXGA_COVER_OFFSET_Y_PORT;
			this.mShadowDepth = landMode ? 2 : 3;
			this.mViewPortTranslate = 0;
			break;

		}

		// Gaps and perspective depend only on layout class and orientation. Outside layout class
		// 1, mInfoWidth is set to 0, overriding the value picked above.
		if (NetworkHelper.getScreenLayoutClass(getContext()) == 1) {
			this.mLeftRightBetweenSideGap = landMode ? 0.57f : 0.5f;
			this.mCenterBetweenSideGap = 0.9f;
			this.mPerspective = landMode ? 0.3f : 0.8f;
		} else {
			this.mLeftRightBetweenSideGap = landMode ? 0.7f : 0.6f;
			this.mCenterBetweenSideGap = landMode ? 0.08f : 0.2f;
			this.mInfoWidth = 0;
			this.mPerspective = landMode ? 0.2f : 0.8f;
		}
	}

	/**
	 * Reset to false at the start of each FlingRunnable step; the animation continues only while
	 * it stays false.
	 */
	private boolean mShouldStopFling;
}
