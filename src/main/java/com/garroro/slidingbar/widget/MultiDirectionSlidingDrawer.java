/*
 * Implements a horizontal sliding drawer that keeps a WebView panel behind a draggable handle
 * image and a thin swipe strip. The drawer opens from the left edge when built with direction 0
 * and from the right edge otherwise. Touches that start on the handle or strip are tracked with a
 * VelocityTracker; on release they either count as a tap that animates a toggle or go to
 * startSettle, which picks an acceleration, and doAnimation then integrates the position frame by
 * frame until expand or collapse snaps the drawer. While the drawer moves, the content is painted
 * from its drawing cache beside the handle. The page is loaded in onFinishInflate, which the
 * constructor calls itself, and Java talks to it by loading javascript: URLs for open, close,
 * resume, back and display events; many flags are static, so every drawer instance shares them and
 * each new drawer resets them.
 */
package com.garroro.slidingbar.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garroro.slidingbar.JavaScriptInterface;
import com.garroro.slidingbar.Garroro;
import com.garroro.slidingbar.GarroroConfig;
import com.garroro.slidingbar.GarroroEvents;
import com.garroro.slidingbar.GarroroOptIn;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MultiDirectionSlidingDrawer extends ViewGroup {

    /**
     * View ids given to the children built in the constructor; onFinishInflate finds the handle,
     * strip and content container again by ID_HANDLE, ID_SWIPE_LINE and ID_LINEAR_LAYOUT, so these
     * must stay distinct.
     */
    public static final int ID_DRAWER = 5;
    public static final int ID_HANDLE = 1;
    public static final int ID_LINEAR_LAYOUT = 2;
    public static final int ID_SCROLL_VIEW = 3;
    public static final int ID_SWIPE_LINE = 6;
    public static final int ID_WEB_VIEW = 4;

    public static final String LOG_TAG = "Sliding";
    public static final String SDK_VERSION_CODE = "11";
    public static final String GARRORO_AD_PREFIX = "tbtad:";
    public static final String GARRORO_API_PREFIX = "#tbtapi:";
    public static final String GARRORO_EXT_PREFIX = "tbtwin:";
    public static final String GARRORO_HISTORY_PREFIX = "tbthistory:";

    /**
     * Static state shared by all drawers and by the host activity code; this class assigns
     * mActivity only in onBackPressed, when back is pressed with the drawer closed.
     */
    public static Activity mActivity;
    public static String mJavascript = null;
    public static String searchUrl = null;
    public static Boolean stopSearchIcon = false;
    public static Boolean noOptinScreen = false;

    public static String mReferer = "http://sidebar.example";

    /**
     * Read once from the configuration singleton when the class is initialized. onFinishInflate
     * falls back to it whenever url is null, which is always the case during construction because
     * no setter can run before the constructor calls onFinishInflate.
     */
    public static String DEFAULT_URL = GarroroConfig.get().getBarUrl();
    /**
     * Handle image endpoints. The constructor appends APP_ID to both, so APP_ID must be set before
     * a drawer is created, or the bare endpoints are requested.
     */
    public static String HANDLE_CLOSE_URL = "http://admin.sidebar.example/bar/handle/close/";
    public static String HANDLE_OPEN_URL = "http://admin.sidebar.example/bar/handle/open/";
    public static String APP_ID = "";

    /**
     * Static, so the first onResume after any drawer is built only clears it and skips the page
     * notification; every constructor sets it back to true.
     */
    private static boolean firstRun = true;
    /**
     * Gates the page notification in onResume; it is cleared there and by onBackPressed before
     * finishing, and re-armed by the next resume that fails the checks.
     */
    public static boolean allowOnResume = true;
    public static boolean allowOnResumeAfterAd = true;
    public static boolean notInDialog = true;
    public static boolean onExit = false;

    public static boolean exitAfterInterstitialAd = false;
    public static boolean exitNow = false;

    /**
     * Each flag is set by the matching show method once the page function has been called, and is
     * cleared by every constructor.
     */
    static boolean fullScreenShown = false;
    static boolean interstitialShown = false;
    static boolean customShown = false;
    static boolean questionShown = false;
    static boolean searchPageShown = false;
    static boolean offersWallShown = false;
    /**
     * Set when an opt-in result arrives while searchUrl is still null, in place of setting up the
     * search icon.
     */
    static boolean pendingOptinAccepted = false;
    static boolean pendingOptinPreviousAccepted = false;

    /**
     * When set, onResume and onBackPressed open or close the drawer at those moments; each
     * constructor clears all six.
     */
    public static boolean openBarOnAppFirstRun = false;
    public static boolean openBarOnResume = false;
    public static boolean openBarOnExit = false;

    public static boolean closeBarOnAppFirstRun = false;
    public static boolean closeBarOnResume = false;
    public static boolean closeBarOnExit = false;

    public static boolean GarroroBrowserOpen = false;

    /**
     * Message code for one frame of the settle animation, posted to mHandler by startSettle and
     * doAnimation.
     */
    static final int MSG_ANIMATE = 1000;
    /**
     * Integer division gives 16 ms between frames.
     */
    private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    /**
     * Sentinel offsets for moveHandle that snap to fully open or fully closed; they are compared
     * before any range check, so they never reach the delta computation.
     */
    private static final int EXPANDED_FULL_OPEN = -10001;
    private static final int COLLAPSED_FULL_CLOSED = -10002;

    private static final int ALIGN_HANDLE_DEFAULT = 0;
    private static final int ALIGN_HANDLE_LEFT = 1;
    private static final int ALIGN_HANDLE_CENTER = 2;

    private int mTouchDelta;
    /**
     * True while the settle animation runs; prepareContent returns early and dispatchDraw paints
     * the content from its cache while it is set.
     */
    boolean scrolling;
    private View buttonHandler;
    String url;
    ImageView handle;
    private View content;
    private View swipeLine;
    /**
     * True from ACTION_DOWN on the handle or strip, or from prepareDrag, until stopTracking ends
     * the drag.
     */
    private boolean mTracking;
    private VelocityTracker mVelocityTracker;
    private boolean mExpanded;
    public boolean mLocked;
    /**
     * Copied from the handle in onLayout and read by moveHandle and startSettle, so they stay zero
     * until the first layout.
     */
    private int mHandleHeight;
    private int mHandleWidth;

    private OnDrawerOpenListener mOnDrawerOpenListener;
    private OnDrawerCloseListener mOnDrawerCloseListener;
    private OnDrawerScrollListener mOnDrawerScrollListener;

    /**
     * Settle state along x: position in pixels, with velocity and acceleration integrated over
     * elapsed seconds. mAnimationLastTime holds the real uptime of the last step, while
     * mCurrentAnimationTime is the fixed schedule for the next frame message.
     */
    float mAnimatedAcceleration;
    float mAnimatedVelocity;
    float mAnimationPosition;
    long mAnimationLastTime;
    long mCurrentAnimationTime;

    /**
     * Reused hit rectangle of the handle; onInterceptTouchEvent refreshes it only while the handle
     * is shown and copies it as the starting value of the strip rectangle.
     */
    private final Rect mFrame = new Rect();
    private final Rect mInvalidate = new Rect();
    final Handler mHandler = new DrawerHandler(this);

    String prefix = "-prefix";
    boolean prefixEnabled = false;
    private boolean mShowHandler = true;
    private int mAlignHandler = 0;
    boolean firstActivity = false;
    int handleAlpha = 255;
    private String udid = "";

    GarroroEvents garroroEvents;
    private boolean pendingReady;
    /**
     * True when built with dir 0: the panel sits on the left and the handle moves right to open;
     * otherwise the panel sits on the right and the handle moves left to open.
     */
    boolean mLTR;
    private int savedOffsetX;
    private int savedOffsetY;
    /**
     * When false, slow releases no longer toggle the drawer and are passed to startSettle like a
     * fling.
     */
    private boolean handleClickable;
    boolean initialized;
    Context context;
    /**
     * Strip width in pixels, scaled by the density factor in the constructor.
     */
    private int swipeWidth;
    private boolean swipeEnabled;
    /**
     * Handle images for each state, set through setHandlerDrawableOpen and
     * setHandlerDrawableClose; right-side drawers keep a copy passed through
     * ImageUtils.flipBitmap.
     */
    Drawable openHandleDrawable;
    Drawable closeHandleDrawable;
    private int mTopOffset;
    WebView webView;

    private final int mAllowSingleTap;
    private final int mAnimateOnClick;
    /**
     * Touch thresholds derived from display density in the constructor; velocities are in pixels
     * per mVelocityUnits milliseconds.
     */
    private final int mTapSlop;
    private final int mMinimumTapVelocity;
    private int mMaximumTapVelocity;
    private int mFlingVelocity;
    private int mMaximumAcceleration;
    private final int mVelocityUnits;

    /**
     * Raw list seeded with three app-store URL prefixes in the constructor; addPrefixUrl appends
     * more, duplicates included.
     */
    List prefixUrls;

    /**
     * Builds the child views, scales sizes to the screen, starts loading the handle images and
     * then calls onFinishInflate itself, because the children are created here rather than
     * inflated from XML. The static flags are reset first, so creating a second drawer clears
     * state set through the first.
     */
    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle,
                                       OnChangeHandle onChangeHandle, int dir, boolean _firstActivity, String _udid) {
        super(context, attrs, defStyle);
        firstRun = true;
        allowOnResume = true;
        allowOnResumeAfterAd = true;
        notInDialog = true;

        noOptinScreen = false;
        offersWallShown = false;
        customShown = false;
        searchPageShown = false;
        questionShown = false;
        interstitialShown = false;
        fullScreenShown = false;
        exitAfterInterstitialAd = false;

        closeBarOnExit = false;
        closeBarOnResume = false;
        closeBarOnAppFirstRun = false;

        openBarOnExit = false;
        openBarOnResume = false;
        openBarOnAppFirstRun = false;

        firstActivity = _firstActivity;
        this.garroroEvents = new GarroroEvents();

        pendingReady = false;

        // dir 0 selects a left-side drawer; any other value gives a right-side one.
        mLTR = dir == 0;
        savedOffsetX = 0;
        savedOffsetY = 0;

        handleClickable = true;
        initialized = true;

        this.context = context;
        udid = _udid;

        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // Maps the density bucket to a scale against the 160 dpi baseline, and a density not
        // listed keeps 1. For example, DENSITY_HIGH gives 1.5, so swipeWidth becomes (int) 37.5 =
        // 37 and the web panel 330 pixels wide.
        float mult = 1;
        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            mult = 0.75f;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) {
            mult = 1;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            mult = 1.5f;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            mult = 2;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
            mult = 1.33125f;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            mult = 3;
        }

        swipeWidth = (int) (25 * mult);

        // These occur before the content, so they get focus first
        ImageView handleView = new ImageView(context);
        handleView.setId(ID_HANDLE);
        handleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The handle image is set only while a network is available; closeHandleDrawable has not
        // been assigned yet at this point, so the visible image comes from later setter calls.
        if (isOnline(false)) {
            handleView.setImageDrawable(closeHandleDrawable);
        }
        // Starts at half the stored alpha, 255 / 2 = 127 by integer division, until showHandler
        // applies the full value.
        handleView.setAlpha(handleAlpha / 2);

        ImageView swipeView = new ImageView(context);
        // The strip is requested at twice swipeWidth, since << 1 doubles it.
        swipeView.setLayoutParams(new LayoutParams(swipeWidth << 1, LayoutParams.WRAP_CONTENT));
        swipeView.setId(ID_SWIPE_LINE);
        swipeEnabled = true;
        if (swipeEnabled == true) {
            swipeView.setVisibility(View.VISIBLE);
        } else {
            swipeView.setVisibility(View.GONE);
            swipeWidth = 0;
        }

        addView(handleView);
        addView(swipeView);

        try {
            // get input stream
            BitmapFactory.Options opts = new BitmapFactory.Options();

            // Decoding options treat source images as 160 dpi and scale them to the screen
            // density; the same options go to the image loader.
            opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            opts.inTargetDensity = metrics.densityDpi;
            opts.inScaled = true;
            String filename = "menu_bg.png";
            // A relative name passed to getResourceAsStream resolves against this class's package.
            InputStream ims = getClass().getResourceAsStream(filename);
            // load input stream as a Drawable
            new BitmapDrawable(getResources(), BitmapFactory.decodeStream(ims, null, opts));
            ims.close();

            openHandleDrawable = null;
            closeHandleDrawable = null;

            // Both handle drawables are cleared, then the closed and open handle images are
            // requested, in that order, from the endpoints with APP_ID appended.
            new HandleImageLoader(this, opts).execute(HANDLE_CLOSE_URL + APP_ID, HANDLE_OPEN_URL + APP_ID);

        } catch (IOException e) {
            e.printStackTrace();
        }

        mTopOffset = 0;

        // Content container holding only the WebView; onFinishInflate looks it up by
        // ID_LINEAR_LAYOUT as the drawer content.
        LinearLayout llayout = new LinearLayout(context);
        llayout.setId(ID_LINEAR_LAYOUT);

        llayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

        webView = new WebView(context);
        webView.setId(ID_WEB_VIEW);
        webView.setBackgroundColor(0xFF000000);
        // The panel is 220 density-scaled pixels wide; moveHandle, onLayout, dispatchDraw and
        // doAnimation all take the open distance from webView.getWidth().
        webView.setLayoutParams(new FrameLayout.LayoutParams((int) (220 * mult),
                LayoutParams.FILL_PARENT));
        llayout.addView(webView);

        addView(llayout);

        mAllowSingleTap = 1;
        mAnimateOnClick = 2;

        final Resources r = getResources();
        final float density = r.getDisplayMetrics().density;
        // Thresholds are scaled by density and rounded to the nearest pixel. At density 1.5 the
        // tap slop is 9, the minimum tap velocity 150, the maximum tap velocity 225, the fling
        // velocity 300, the acceleration 3000 and the velocity units 1500.
        mTapSlop = (int) (6 * density + 0.5f);

        mMinimumTapVelocity = (int) (100 * density + 0.5f);
        mMaximumTapVelocity = (int) (150 * density + 0.5f);

        mFlingVelocity = (int) (200 * density + 0.5f);
        this.mMaximumAcceleration = (int) (2000 * density + 0.5f);
        mVelocityUnits = (int) (1000 * density + 0.5f);

        // On the left side closing means moving toward 0, so the signs flip. After this, assigning
        // mMaximumAcceleration accelerates toward the closed position on both sides, and its
        // negation accelerates toward open.
        if (mLTR) {
            mMaximumAcceleration = -mMaximumAcceleration;
            mFlingVelocity = -mFlingVelocity;
            mMaximumTapVelocity = -mMaximumTapVelocity;
        }

        setAlwaysDrawnWithCacheEnabled(false);

        prefixUrls = new ArrayList();
        prefixUrls.add("market://");
        prefixUrls.add("http://play.google.com");
        prefixUrls.add("https://play.google.com");
        this.context = context;
        // Called directly because the children are built in code. It wires the handle click, the
        // open and close listeners and the web view, then loads the page, so every field it reads
        // must already be set above.
        onFinishInflate();
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs,
                                       OnChangeHandle onChangeHandle, int dir, boolean _firstActivity, String _udid) {
        this(context, attrs, 0, onChangeHandle, dir, _firstActivity, _udid);
    }

    public MultiDirectionSlidingDrawer(Context context, OnChangeHandle onChangeHandle, int dir, boolean _firstActivity, String _udid) {
        this(context, null, onChangeHandle, dir, _firstActivity, _udid);
    }

    public void setPrefix(String pref) {
        // A null argument leaves the current prefix unchanged.
        if (pref != null) {
            prefix = pref;
        }
    }

    public void enablePrefix(boolean enable) {
        prefixEnabled = enable;
    }

    public void addPrefixUrl(String url) {
        // Null and empty strings are ignored; any other value is appended even if it is already
        // present.
        if (url == null || url.equals("")) {
            return;
        }

        prefixUrls.add(url);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }

    /**
     * Sets the listener that receives a notification when the drawer becomes
     * open.
     *
     * @param onDrawerOpenListener The listener to be notified when the drawer is opened.
     */
    public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
        mOnDrawerOpenListener = onDrawerOpenListener;
    }

    /**
     * Sets the listener that receives a notification when the drawer becomes
     * close.
     *
     * @param onDrawerCloseListener The listener to be notified when the drawer is closed.
     */
    public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
        mOnDrawerCloseListener = onDrawerCloseListener;
    }

    /**
     * Sets the listener that receives a notification when the drawer starts or
     * ends a scroll. A fling is considered as a scroll. A fling will also
     * trigger a drawer opened or drawer closed event.
     *
     * @param onDrawerScrollListener The listener to be notified when scrolling starts or stops.
     */
    public void setOnDrawerScrollListener(OnDrawerScrollListener onDrawerScrollListener) {
        mOnDrawerScrollListener = onDrawerScrollListener;
    }

    /**
     * Returns the handle of the drawer.
     *
     * @return The View representing the handle of the drawer.
     */
    public View getHandle() {
        return handle;
    }

    /**
     * Returns the content of the drawer.
     *
     * @return The View representing the content of the drawer.
     */
    public View getContent() {
        return content;
    }

    /**
     * While locked, onInterceptTouchEvent lets touches pass to the children and onTouchEvent
     * consumes them without moving the handle; programmatic open, close and animate calls still
     * work.
     */
    public void lock() {
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
    }

    public void animateToggle() {
        if (!mExpanded) {
            animateOpen();
        } else {
            animateClose();
        }
    }

    /**
     * Opens the drawer, animating the handle.
     */
    public void animateOpen() {
        // Builds the content's drawing cache and hides the live content before moving, so
        // dispatchDraw paints the bitmap beside the handle.
        prepareContent();

        final OnDrawerScrollListener scrollListener = mOnDrawerScrollListener;
        if (scrollListener != null) {
            scrollListener.onScrollStarted();
        }

        // Starts from the handle's current left edge. The frames run later on handler messages, so
        // the onScrollEnded call below fires before the drawer has settled.
        animateOpenFrom(handle.getLeft());
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }
    }

    /**
     * Closes the drawer, animating the handle.
     */
    public void animateClose() {
        prepareContent();
        final OnDrawerScrollListener scrollListener = mOnDrawerScrollListener;
        if (scrollListener != null) {
            scrollListener.onScrollStarted();
        }

        animateCloseFrom(handle.getLeft());

        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }
    }

    /**
     * The acceleration constant is passed as the starting velocity. With animatePan true,
     * startSettle closes an expanded drawer and opens a collapsed one whichever of these two
     * helpers is used.
     */
    private void animateCloseFrom(int dx) {
        prepareDrag(dx);
        startSettle(dx, mMaximumAcceleration, true);
    }

    private void animateOpenFrom(int dx) {
        prepareDrag(dx);
        startSettle(dx, -mMaximumAcceleration, true);
    }

    /**
     * Positions the handle by its left edge. The two sentinels snap handle and strip to their open
     * or closed places; any other value is a target left edge, applied as a delta only inside the
     * travel range and otherwise ignored rather than clamped.
     */
    final void moveHandle(int offset) {
        final View handle = this.handle;
        final View swipeLine = this.swipeLine;

        if (offset == EXPANDED_FULL_OPEN) {
            //Swipe Left or Right
            if (mLTR) {
                // Open on the left: the handle's left edge moves to the panel width, and the strip
                // moves to one handle width from the drawer's right edge.
                handle.offsetLeftAndRight(webView.getWidth() - handle.getLeft());
                swipeLine.offsetLeftAndRight(getRight() - getLeft() - mHandleWidth - swipeLine.getLeft());
            } else {
                // Open on the right: the handle sits just left of the panel at width - panel -
                // handle, and the strip moves to the left edge.
                handle.offsetLeftAndRight(getWidth() - webView.getWidth() - handle.getWidth() - handle.getLeft());
                swipeLine.offsetLeftAndRight(-swipeLine.getLeft());
            }

            invalidate();
        } else if (offset == COLLAPSED_FULL_CLOSED) {
            //Swipe Left or Right
            if (mLTR) {
                // Closed on the left puts both at 0; closed on the right puts the handle against
                // the right edge and the strip swipeWidth in from it.
                handle.offsetLeftAndRight(-handle.getLeft());
                swipeLine.offsetLeftAndRight(-swipeLine.getLeft());
            } else {
                handle.offsetLeftAndRight(getWidth() - handle.getWidth() - handle.getLeft());
                swipeLine.offsetLeftAndRight(getRight() - getLeft() - swipeWidth - swipeLine.getLeft());
            }
            invalidate();
        } else {

            // The allowed left edge runs from 0 to the panel width on the left side, and from
            // width - panel - handle to width - handle on the right side. For example, with 1080
            // width, a 330 panel and a 60 handle the right side accepts 690 to 1020, so a request
            // for 1050 leaves the handle where it is.
            int delta = offset - handle.getLeft();

            if (mLTR) {
                if (offset > webView.getWidth() || offset < 0) {
                    delta = 0;
                }
            } else if (offset < (getWidth() - webView.getWidth() - handle.getWidth()) || offset > (getWidth() - handle.getWidth())) {
                delta = 0;
            }

            handle.offsetLeftAndRight(delta);
            final Rect frame = mFrame;
            final Rect region = mInvalidate;
            // Refreshes mFrame with the handle's hit rect; onInterceptTouchEvent later reads it as
            // the starting strip rectangle.
            if (swipeEnabled) {
                handle.getHitRect(frame);
            }

            region.set(frame);
            region.union(0, 0, getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * Begins tracking with a fresh VelocityTracker and moves the handle to dx. For a collapsed
     * drawer it also seeds the closing acceleration and the fling velocity, cancels queued frames,
     * restarts the frame clock and marks scrolling; for an expanded one it only cancels an
     * animation in progress.
     */
    private void prepareDrag(int dx) {
        mTracking = true;
        mVelocityTracker = VelocityTracker.obtain();

        boolean opening = !mExpanded;
        if (opening) {
            mAnimatedAcceleration = mMaximumAcceleration;
            mAnimatedVelocity = mFlingVelocity;

            moveHandle(dx);
            scrolling = true;
            mHandler.removeMessages(MSG_ANIMATE);
            mAnimationLastTime = SystemClock.uptimeMillis();
            mCurrentAnimationTime = mAnimationLastTime + ANIMATION_FRAME_DURATION;
            scrolling = true;
        } else {
            if (scrolling) {
                scrolling = false;
                mHandler.removeMessages(MSG_ANIMATE);
            }
            moveHandle(dx);
        }
    }

    /**
     * Returns at once while an animation runs, so the cache built when the motion started is
     * reused.
     */
    private void prepareContent() {
        if (scrolling) {
            return;
        }

        // Something changed in the content, we need to honor the layout request
        // before creating the cached bitmap
        final View content = this.content;

        // A pending layout is honored with an exact measure: the drawer width minus the handle
        // width, by the full height. The content is placed at the left edge on the left side and
        // just right of the handle on the right side.
        if (content.isLayoutRequested()) {
            final int handleWidth = handle.getWidth();
            content.measure(
                    MeasureSpec.makeMeasureSpec(getRight() - getLeft() - handleWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getBottom() - getTop(), MeasureSpec.EXACTLY));
            if (mLTR) {
                content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            } else {
                content.layout(handleWidth, 0, content.getMeasuredWidth() + handleWidth, content.getMeasuredHeight());
            }
        }

        // Try only once... we should really loop but it's not a big deal
        // if the draw was cancelled, it will only be temporary anyway
        content.getViewTreeObserver().dispatchOnPreDraw();
        // The live content is hidden after the cache is built, so only the bitmap is painted until
        // expand shows the content again.
        content.buildDrawingCache();
        content.setVisibility(View.GONE);
    }

    /**
     * Toggles the drawer open and close. Takes effect immediately.
     *
     * @see #open
     * @see #close
     * @see #animateClose
     * @see #animateOpen
     * @see #animateToggle
     */
    public void toggle() {
        if (!mExpanded) {
            expand();
        } else {
            collapse();
        }
        // expand and collapse move the handle by offsets; requestLayout lets onLayout place it
        // again from mExpanded.
        invalidate();
        requestLayout();
    }

    /**
     * Opens the drawer immediately.
     *
     * @see #toggle
     * @see #close
     * @see #animateClose
     * @see #animateOpen
     * @see #animateToggle
     */
    public void open() {
        expand();
        invalidate();
        requestLayout();
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * Closes the drawer immediately.
     *
     * @see #toggle
     * @see #open
     * @see #animateClose
     * @see #animateOpen
     * @see #animateToggle
     */
    public void close() {
        collapse();
        invalidate();
        requestLayout();
    }

    public void setButtonHandlerSliding(View button) {
        buttonHandler = button;

        // A null argument only clears the reference, without installing a listener.
        if (buttonHandler != null) {
            buttonHandler.setOnClickListener(new ButtonClickListener(this));
        }
    }

    /**
     * The tracking event and the snap to the closed position run on every call, but the close
     * listener and the page's barClosed() run only when the drawer was expanded. Destroying the
     * drawing cache frees the bitmap built by prepareContent.
     */
    final void collapse() {
        garroroEvents.garroroTrackEvent("Bar_Closed", "clicked");
        moveHandle(COLLAPSED_FULL_CLOSED);
        content.setVisibility(View.GONE);
        content.destroyDrawingCache();
        if (mExpanded) {
            mExpanded = false;
            if (mOnDrawerCloseListener != null) {
                mOnDrawerCloseListener.onDrawerClosed();
            }
            webView.loadUrl("javascript:barClosed();");
        }
    }

    /**
     * Mirror of collapse, except that the drawing cache is kept and the content is made visible,
     * so dispatchDraw draws it live.
     */
    final void expand() {
        garroroEvents.garroroTrackEvent("Bar_Exposed", "clicked");
        moveHandle(EXPANDED_FULL_OPEN);
        content.setVisibility(View.VISIBLE);
        if (!mExpanded) {
            mExpanded = true;
            if (mOnDrawerOpenListener != null) {
                mOnDrawerOpenListener.onDrawerOpened();
            }
            webView.loadUrl("javascript:barOpened();");
        }
    }

    public boolean isMoving() {
        return mTracking || scrolling;
    }

    public int getWidthHandle() {
        return handle.getWidth();
    }

    /**
     * Shows the handle of the drawer, if it was hidden.
     *
     * @see #hideHandler()
     * @see #isShowHandler()
     */
    public void showHandler() {
        // Has no effect while setShowHandler(false) is in force; hideHandler does not change that
        // flag, so a later call can show the handle again.
        if (mShowHandler) {
            handle.setVisibility(View.VISIBLE);
            handle.setAlpha(handleAlpha);
            handle.invalidate();
        }
    }

    /**
     * Returns true if the handle is showed.
     *
     * @see #showHandler()
     * @see #hideHandler()
     */
    public boolean isShowHandler() {
        return mShowHandler;
    }

    public void setShowHandler(boolean show) {
        mShowHandler = show;
    }

    /**
     * Hides the handle of the drawer, if it was showed.
     *
     * @see #showHandler()
     * @see #isShowHandler()
     */
    public void hideHandler() {
        handle.setAlpha(0);
        handle.setVisibility(View.INVISIBLE);
        invalidate();
    }

    /**
     * The alpha, 0 to 255, is stored for later showHandler() calls, but only when the handle is
     * allowed to show; otherwise the call has no effect at all.
     */
    public void showHandler(int alpha) {
        if (mShowHandler) {
            handleAlpha = alpha;
            handle.setVisibility(View.VISIBLE);
            handle.setAlpha(handleAlpha);
            handle.invalidate();
        }
    }

    public void setAlignHandler(int align) {
        mAlignHandler = align;
    }

    public void deactivateDrawer() {
        hideHandler();
        lock();
    }

    /**
     * Draws the children by hand: the handle when shown, the strip when enabled, and the content
     * only while moving or open.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();

        final View content = this.content;
        final View handle = this.handle;
        final View swipeLine = this.swipeLine;

        if (mShowHandler) {
            drawChild(canvas, handle, drawingTime);
        }

        if (swipeEnabled) {
            drawChild(canvas, swipeLine, drawingTime);
        }

        // While dragging or animating, the content is painted from its cached bitmap next to the
        // handle: on the left side its right edge meets the handle's left edge, and on the right
        // side it starts at the handle's right edge. The invalidate below keeps redrawing every
        // frame until both flags clear.
        if (mTracking || scrolling) {
            final Bitmap cache = content.getDrawingCache();
            if (cache != null) {
                canvas.drawBitmap(cache, mLTR ? handle.getLeft() - webView.getWidth() : handle.getRight(), 0, null);
                canvas.drawBitmap(cache, mLTR ? swipeLine.getLeft() - cache.getWidth() : swipeLine.getRight(), 0, null);
            } else {
                canvas.save();
                if (mLTR) {
                    canvas.translate(handle.getLeft() - webView.getWidth(), 0);
                    canvas.translate(swipeLine.getLeft() - content.getMeasuredWidth(), 0);
                } else {
                    canvas.translate(handle.getLeft() - (getWidth() - webView.getWidth() - handle.getWidth()), 0);
                    canvas.translate(swipeLine.getLeft() - (getWidth() - webView.getWidth() - swipeLine.getWidth()), 0);
                }

                drawChild(canvas, content, drawingTime);
                canvas.restore();
            }
            invalidate();
        } else if (mExpanded) {
            drawChild(canvas, content, drawingTime);
        }
    }

    /**
     * Claims touches that start on the handle or strip, and every event while tracking; any other
     * touch goes to the children, so the web panel stays usable.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mLocked) {
            return false;
        }

        final int action = event.getAction();

        float x = event.getX();
        float y = event.getY();

        final Rect frame = mFrame;
        // The strip rectangle starts as a copy of the handle rectangle and is replaced with the
        // strip's own hit rect only when swiping is enabled.
        final Rect swipeRect = new Rect(mFrame);

        final View button = handle;
        final View frameSwipe = swipeLine;

        if (mShowHandler) {
            button.getHitRect(frame);
        }

        if (swipeEnabled) {
            frameSwipe.getHitRect(swipeRect);
        }

        if (!mTracking && !frame.contains((int) x, (int) y) && !swipeRect.contains((int) x, (int) y)) {
            return false;
        }

        // On ACTION_DOWN the drag is prepared: pressed state, cached content, the scroll-start
        // callback, then prepareDrag at the current left edge and the first sample for the
        // velocity tracker.
        if (action == MotionEvent.ACTION_DOWN) {
            mTracking = true;
            button.setPressed(true);
            if (swipeEnabled) {
                frameSwipe.setPressed(true);
            }

            prepareContent();

            if (mOnDrawerScrollListener != null) {
                mOnDrawerScrollListener.onScrollStarted();
            }

            int handleLeft = handle.getLeft();
            if (mLTR) {
                mTouchDelta = (int) x - handleLeft;
            } else {
                mTouchDelta = handleLeft - (int) x;
            }
            mTouchDelta = 0;

            prepareDrag(handleLeft);

            mVelocityTracker.addMovement(event);
        }

        // Returning true routes this event and the rest of the gesture to onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked drawer swallows touches without moving.
        if (mLocked) {
            return true;
        }

        if (mTracking) {
            mVelocityTracker.addMovement(event);
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // The handle follows the finger's x position; moveHandle ignores positions
                    // outside the travel range.
                    moveHandle((int) event.getX() - mTouchDelta);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {

                    final VelocityTracker velocityTracker = this.mVelocityTracker;
                    // Velocity is measured in pixels per mVelocityUnits milliseconds, a unit
                    // scaled with density.
                    velocityTracker.computeCurrentVelocity(mVelocityUnits);

                    // The vertical speed is made positive and, on the right side, capped at
                    // mMaximumTapVelocity; it is combined with x by hypot and takes the sign of
                    // the x velocity. For example, x -400 and y 300 at density 1.5 give hypot(400,
                    // 225), about 459, so the result is -459.
                    float yVelocity = velocityTracker.getYVelocity();
                    float xVelocity = velocityTracker.getXVelocity();
                    boolean negative;

                    negative = xVelocity < 0;
                    if (yVelocity < 0) {
                        yVelocity = -yVelocity;
                    }

                    if ((!mLTR && yVelocity > mMaximumTapVelocity) || (mLTR && yVelocity < mMaximumTapVelocity)) {
                        yVelocity = mMaximumTapVelocity;
                    }

                    float velocity = (float) Math.hypot(xVelocity, yVelocity);

                    if (negative) {
                        velocity = -velocity;
                    }
                    final int handleLeft = handle.getLeft();

                    // Below the minimum tap velocity (150 at density 1.5) and with the handle
                    // clickable, the release counts as a tap and plays a click with a full
                    // animated toggle; otherwise startSettle decides from position and velocity.
                    if (Math.abs(velocity) < mMinimumTapVelocity && handleClickable) {
                        playSoundEffect(SoundEffectConstants.CLICK);

                        if (mExpanded) {
                            animateCloseFrom(handleLeft);
                        } else {
                            animateOpenFrom(handleLeft);
                        }
                    } else {
                        startSettle(handleLeft, velocity, false);
                    }
                }
                break;
            }
        }

        // Events are consumed while tracking or animating; otherwise the default view handling
        // decides.
        return mTracking || scrolling || super.onTouchEvent(event);
    }

    /**
     * Reports whether the active network is connected or connecting; with showToast set, it also
     * shows a short notice when it is not. Many page calls in this class are skipped while this
     * returns false.
     */
    boolean isOnline(boolean showToast) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            if (showToast) {
                Toast.makeText(context, "No Network Connection", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /**
     * Chooses the settle direction and starts the frame loop. With animatePan true, an expanded
     * drawer closes and a collapsed one opens; otherwise the fling speed and the handle position
     * decide.
     */
    private void startSettle(float position, float velocity, boolean animatePan) {
        mAnimationPosition = position;
        mAnimatedVelocity = velocity;

        if (mExpanded) {
            final int right = getRight();
            final int handleWidth = mHandleWidth;
            final boolean fastFling = mLTR ? velocity < mFlingVelocity : velocity > mFlingVelocity;
            final boolean pastHandle = mLTR ? right - (handleWidth + position) > handleWidth : position > mHandleWidth;
            final boolean slowReverse = mLTR ? velocity < -mFlingVelocity : velocity > -mFlingVelocity;

            if (!animatePan && !fastFling && (!pastHandle || !slowReverse)) {
                mAnimatedAcceleration = -mMaximumAcceleration;
                // A velocity that points away from the chosen direction is dropped to zero, so the
                // animation starts from rest instead of first travelling the wrong way.
                if (mLTR) {
                    if (velocity < 0) {
                        mAnimatedVelocity = 0;
                    }
                } else if (velocity > 0) {
                    mAnimatedVelocity = 0;
                }
            } else {
                mAnimatedAcceleration = mMaximumAcceleration;
                if (mLTR) {
                    if (velocity > 0) {
                        mAnimatedVelocity = 0;
                    }
                } else if (velocity < 0) {
                    mAnimatedVelocity = 0;
                }
            }
        } else {
            // Collapsed right-side example at density 1.5, 1080 wide: a release at 1020 with
            // velocity +459 exceeds the fling velocity 300, so the drawer closes. With -459,
            // fastFling is false and slowReverse (-459 > -300) is false, so the drawer opens.
            final boolean fastFling = mLTR ? velocity < mFlingVelocity : velocity > mFlingVelocity;
            final boolean pastMiddle = mLTR ? position < getWidth() / 2 : position > getWidth() / 2;
            final boolean slowReverse = mLTR ? velocity < -mFlingVelocity : velocity > -mFlingVelocity;

            if (!animatePan && (fastFling || pastMiddle && slowReverse)) {
                mAnimatedAcceleration = mMaximumAcceleration;
                if (mLTR) {
                    if (velocity > 0) {
                        mAnimatedVelocity = 0;
                    }
                } else if (velocity < 0) {
                    mAnimatedVelocity = 0;
                }
            } else {
                mAnimatedAcceleration = -mMaximumAcceleration;
                if (mLTR) {
                    if (velocity < 0) {
                        mAnimatedVelocity = 0;
                    }
                } else if (velocity > 0) {
                    mAnimatedVelocity = 0;
                }
            }
        }

        // Schedules the first frame one frame ahead, cancelling any frame still queued, then ends
        // tracking, which fires the scroll-ended callback and recycles the tracker.
        mAnimationLastTime = SystemClock.uptimeMillis();
        mCurrentAnimationTime = mAnimationLastTime + ANIMATION_FRAME_DURATION;
        scrolling = true;
        mHandler.removeMessages(MSG_ANIMATE);
        mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
        stopTracking();
    }

    private void stopTracking() {
        handle.setPressed(false);
        mTracking = false;

        if (mOnDrawerScrollListener != null) {
            mOnDrawerScrollListener.onScrollEnded();
        }

        // The tracker is recycled and nulled, so prepareDrag must obtain a new one before the next
        // drag feeds it.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // Advances the settle animation by one frame; driven by the MSG_ANIMATE messages of the handler.
    void doAnimation() {
        if (scrolling) {
            incrementAnimation();

            // On the left side, positions below 0 finish closed and positions from panel width
            // minus 1 finish open. Each frame in between moves the handle and queues the next
            // message 16 ms after the previous scheduled time, not after the actual one.
            if (mLTR) {
                if (mAnimationPosition < 0) {
                    scrolling = false;
                    collapse();
                } else if (mAnimationPosition >= webView.getWidth() - 1) {
                    scrolling = false;
                    expand();
                } else {
                    moveHandle((int) mAnimationPosition);
                    mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
                    mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
                }
            } else if (mAnimationPosition >= getWidth() - handle.getWidth() - 1) {
                scrolling = false;
                collapse();
            } else if (mAnimationPosition < getWidth() - webView.getWidth() - handle.getWidth()) {
                scrolling = false;
                expand();
            } else {
                moveHandle((int) mAnimationPosition);
                mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
                mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
            }
        }
    }

    /**
     * Steps the motion with constant acceleration over the real elapsed time: x += v t + a t² / 2
     * and v += a t. For example, v -300, a -3000 and 16 ms give a move of -4.8 - 0.384 = -5.184
     * pixels and a new velocity of -348.
     */
    private void incrementAnimation() {
        long now = SystemClock.uptimeMillis();
        float t = (now - mAnimationLastTime) / 1000f;
        final float position = mAnimationPosition;
        final float v = mAnimatedVelocity;
        final float a = mAnimatedAcceleration;

        mAnimationPosition = position + (v * t) + (0.5f * a * t * t);
        mAnimatedVelocity = v + (a * t);
        mAnimationLastTime = now;
    }

    /**
     * Needs bounded width and height, and takes the full spec sizes as its own.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        final View handle = this.handle;
        final View trail = swipeLine;
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        measureChild(trail, widthMeasureSpec, heightMeasureSpec);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);

        // The content is measured again to exactly the web view's measured width and the full
        // height, so the container is as wide as the panel.
        content.measure(MeasureSpec.makeMeasureSpec(webView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipped during a drag, so a layout pass cannot pull the handle away from the finger.
        if (mTracking) {
            return;
        }

        final int width = r - l;
        final int height = b - t;

        final View handle = this.handle;

        int handleWidth = handle.getMeasuredWidth();
        int handleHeight = handle.getMeasuredHeight();

        int handleLeft;
        // The handle is centered vertically by default, e.g. (1920 - 200) / 2 = 860;
        // ALIGN_HANDLE_LEFT moves it to the top.
        int handleTop = (height - handleHeight) / 2;

        final View content = this.content;

        if (mLTR) {
            // The handle rests against the panel when open and against the drawer edge when
            // closed, matching the positions moveHandle snaps to.
            handleLeft = mExpanded ? webView.getWidth() : 0;
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        } else {
            handleLeft = mExpanded ? width - webView.getWidth() - handleWidth : width - handleWidth;
            // On the right side the content fills the rightmost panel width at full height.
            content.layout(width - webView.getWidth(), 0, width, height);
        }

        if (mAlignHandler != ALIGN_HANDLE_DEFAULT) {
            if (mAlignHandler == ALIGN_HANDLE_LEFT) {
                handleTop = 0;
            } else if (mAlignHandler == ALIGN_HANDLE_CENTER) {
                handleTop = handleTop + handleTop;
            }
        }

        handle.layout(handleLeft, handleTop,
                handleLeft + handleWidth, handleTop + handleHeight);

        // The handle size is cached here for moveHandle and startSettle.
        mHandleHeight = handle.getHeight();
        mHandleWidth = handle.getWidth();
        View swipe = swipeLine;

        if (mLTR) {
            // The strip spans the full height at swipeWidth wide, starting at the handle's left
            // edge on the left side and ending at its right edge on the right side.
            swipe.layout(handleLeft, 0, handleLeft + swipeWidth, height);
        } else {
            swipe.layout(handleLeft + handleWidth - swipeWidth, 0, handleLeft + handleWidth, height);
        }
    }

    public boolean isOpened() {
        return mExpanded;
    }

    /**
     * Sets whether the user can use the handle to open and close the drawer.
     *
     * @param clickable True to make the handle clickable, false to disable the handle.
     */
    public void isHandleClickable(boolean clickable) {
        handleClickable = clickable;
    }

    /**
     * Delegates to the opt-in helper with APP_ID and udid.
     */
    public boolean isOptin() {
        return GarroroOptIn.isOptIn(context, APP_ID, udid, "", false);
    }

    /**
     * The opt-in callbacks act on searchUrl. When it is set, accepted and previously-accepted set
     * up the search icon with mReferer and record an event; when it is null they set a static
     * pending flag instead. Declined and presented only record an event when searchUrl is set.
     */
    public void optinAccepted() {

        if (searchUrl != null) {
            Garroro.initSearchIcon(searchUrl, true, mReferer);
            garroroEvents.garroroTrackEvent("Optin", "accepted");
        } else {
            pendingOptinAccepted = true;
        }
    }

    public void optinDeclined() {
        if (searchUrl != null) {
            garroroEvents.garroroTrackEvent("Optin", "declined");
        }
    }

    public void optinPreviousAccepted() {
        if (searchUrl != null) {
            Garroro.initSearchIcon(searchUrl, true, mReferer);
            garroroEvents.garroroTrackEvent("Optin", "previously_accepted");
        } else {
            pendingOptinPreviousAccepted = true;
        }
    }

    public void optinPresented() {
        if (searchUrl != null) {
            garroroEvents.garroroTrackEvent("Optin", "presented");
        }
    }

    /**
     * Left-side drawers get a new drawable from the source's constant state; right-side drawers
     * get a bitmap copy passed through ImageUtils.flipBitmap. The handle is updated at once only
     * while the drawer is open and online, with the stored alpha restored.
     */
    public void setHandlerDrawableOpen(Drawable originalDrawable) {
        if (mLTR) {
            openHandleDrawable = originalDrawable.getConstantState().newDrawable();
        } else {
            openHandleDrawable = new BitmapDrawable(getResources(), ImageUtils.flipBitmap(ImageUtils.drawableToBitmap(originalDrawable)));
        }

        if (isOpened() && isOnline(false)) {
            handle.setAlpha(handleAlpha);
            handle.setImageDrawable(openHandleDrawable);
        }
    }

    /**
     * Same as the open variant but for the closed state; on the left side the given drawable
     * object itself is kept.
     */
    public void setHandlerDrawableClose(Drawable originalDrawable) {
        if (mLTR) {
            closeHandleDrawable = originalDrawable;
        } else {
            closeHandleDrawable = new BitmapDrawable(getResources(), ImageUtils.flipBitmap(ImageUtils.drawableToBitmap(originalDrawable)));
        }

        if (!isOpened() && isOnline(false)) {
            //Update the image content
            handle.setAlpha(handleAlpha);
            handle.setImageDrawable(closeHandleDrawable);
        }
    }

    /**
     * Call from the host activity's onResume. When resume handling is allowed, online and outside
     * a dialog, the page's appGotFocus() runs and the drawer opens or closes per the static flags.
     * With neither flag set, allowOnResume is cleared, so the next resume only re-arms it.
     */
    public void onResume() {
        GarroroBrowserOpen = false;
        if (allowOnResume && isOnline(false) && notInDialog && !firstRun) {
            webView.loadUrl("javascript:appGotFocus();");
            if (openBarOnResume) {
                expand();
            } else if (closeBarOnResume) {
                collapse();
            } else {
                allowOnResume = false;
            }
        } else {
            allowOnResume = true;
        }

        // The first call after construction only clears firstRun.
        if (firstRun) {
            firstRun = false;
        }
    }

    /**
     * Call from the host activity's back handling. While open, back walks the web view's history
     * first, then closes the drawer; only with the drawer closed does it start the page's exit
     * flow or finish the activity.
     */
    public void onBackPressed(Activity activity) {
        // After an interstitial the activity is finished at once, releasing the shared
        // first-context reference if it is this drawer's context; the checks below still run
        // afterwards.
        if (exitAfterInterstitialAd) {
            if (Garroro.firstContext == this.context) {
                Garroro.firstContext = null;
            }
            activity.finish();
        }
        if (isOpened() && webView.canGoBack()) {
            webView.loadUrl("javascript:goBackClicked();");
            // An initial scale of 0 returns the web view to its default zoom before going back.
            webView.setInitialScale(0);
            webView.goBack();
        } else if (isOpened()) {
            close();
        } else {
            mActivity = activity;
            // The exit flow needs network, a live activity and a drawer built for the first
            // activity. It clears onExit after calling the page's onExit(), so a later back press
            // takes the finish branch unless onExit is set again.
            if (isOnline(false) && !activity.isFinishing() && onExit && firstActivity) {
                if (openBarOnExit) {
                    expand();
                }
                if (closeBarOnExit) {
                    collapse();
                }
                exitNow = true;
                webView.loadUrl("javascript:onExit();");

                onExit = false;
            } else {
                if (Garroro.firstContext == this.context) {
                    Garroro.firstContext = null;
                }
                // allowOnResume is cleared before the activity finishes.
                allowOnResume = false;
                activity.finish();
            }
        }
    }

    /**
     * Looks up the children built by the constructor, wires the handle click and the open and
     * close listeners, configures the web view and loads the page. The content starts hidden,
     * matching the collapsed state.
     */
    @Override
    protected void onFinishInflate() {

        handle = (ImageView) findViewById(ID_HANDLE);
        if (isOnline(false)) {
            handle.setImageDrawable(openHandleDrawable);
        }
        swipeLine = findViewById(ID_SWIPE_LINE);
        if (handle == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an"
                    + " existing child.");
        }
        handle.setOnClickListener(new HandleClickListener(this));

        content = findViewById(ID_LINEAR_LAYOUT);
        if (content == null) {
            throw new IllegalArgumentException("The content attribute is must refer to an"
                    + " existing child.");
        }
        content.setVisibility(View.GONE);

        this.setOnDrawerCloseListener(new HandleClosedListener(this));
        this.setOnDrawerOpenListener(new HandleOpenedListener(this));

        webView.setWebViewClient(new DrawerWebViewClient(this));
        webView.setWebChromeClient(new ConsoleWebChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes a bridge object to page script under the name Android, alongside JavaScript, DOM
        // storage and an application cache of 1024 * 1024 * 8 bytes in the app's cache directory;
        // LOAD_NO_CACHE still sends page loads to the network.
        webView.addJavascriptInterface(new JavaScriptInterface(this.getContext(), webView), "Android");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        String baseUrl;
        if (url == null) {
            baseUrl = DEFAULT_URL;
        } else {
            baseUrl = url;
        }

        // When the base ends in a slash, APP_ID, SDK_VERSION_CODE, the direction and udid are
        // appended; with APP_ID abc, udid u1 and a left-side drawer the suffix is
        // abc/11?dir=ltr&udid=u1. Any other base is used unchanged.
        String baseUrlHTML = baseUrl + (baseUrl.endsWith("/") ? APP_ID + "/" + SDK_VERSION_CODE + "?dir=" + (mLTR ? "ltr" : "rtl") + "&udid=" + udid : "");

        // The page loads only when online, but the page view is tracked either way.
        if (isOnline(false)) {
            webView.loadUrl(baseUrlHTML);
        }

        garroroEvents.garroroTrackPageView(baseUrlHTML, webView.getSettings().getUserAgentString());
        webView.setInitialScale(0);
    }

    /**
     * Runs code in the page by loading a javascript: URL with a trailing semicolon; the text is
     * passed as is, so callers escape any data they embed.
     */
    public void runJavascript(String script) {
        webView.loadUrl("javascript:" + script + ";");
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Shortcut that changes only the description parameter.
     */
    public void setFacebookPost(String description) {
        setFacebookPost("", "", "", "", description, "");
    }

    /**
     * Builds one jQuery script that rewrites the href of elements with the share-link class used
     * below. For each non-empty argument, a regex extracts the current value of that query
     * parameter and replaces it; link and picture are URI-encoded and the others are inserted as
     * escaped text. With every argument empty, an empty script is run.
     */
    public void setFacebookPost(String appId, String link, String picture, String name, String description, String redirectUri) {
        String script = "";

        if (!"".equals(appId)) {
            script += "turl=$('.social-app-facebook').attr('href');";
            script += "subtext = (new RegExp('[?|&]app_id=' + '([^&;]+?)(&|#|;|$)').exec(turl)||[,''])[1]||null;";
            script += "$('.social-app-facebook').attr('href',turl.replace(subtext,'" + escapeJs(appId) + "'));";
        }

        if (!"".equals(link)) {
            script += "turl=$('.social-app-facebook').attr('href');";
            script += "subtext = (new RegExp('[?|&]link=' + '([^&;]+?)(&|#|;|$)').exec(turl)||[,''])[1]||null;";
            script += "$('.social-app-facebook').attr('href',turl.replace(subtext,encodeURIComponent('" + escapeJs(link) + "')));";
        }

        if (!"".equals(picture)) {
            script += "turl=$('.social-app-facebook').attr('href');";
            script += "subtext = (new RegExp('[?|&]picture=' + '([^&;]+?)(&|#|;|$)').exec(turl)||[,''])[1]||null;";
            script += "$('.social-app-facebook').attr('href',turl.replace(subtext,encodeURIComponent('" + escapeJs(picture) + "')));";
        }

        if (!"".equals(name)) {
            script += "turl=$('.social-app-facebook').attr('href');";
            script += "subtext = (new RegExp('[?|&]name=' + '([^&;]+?)(&|#|;|$)').exec(turl)||[,''])[1]||null;";
            script += "$('.social-app-facebook').attr('href',turl.replace(subtext,'" + escapeJs(name) + "'));";
        }

        if (!"".equals(description)) {
            script += "turl=$('.social-app-facebook').attr('href');";
            script += "subtext = (new RegExp('[?|&]description=' + '([^&;]+?)(&|#|;|$)').exec(turl)||[,''])[1]||null;";
            script += "$('.social-app-facebook').attr('href',turl.replace(subtext,'" + escapeJs(description) + "'));";
        }

        if (!"".equals(redirectUri)) {
            script += "turl=$('.social-app-facebook').attr('href');";
            script += "subtext = (new RegExp('[?|&]redirect_uri=' + '([^&;]+?)(&|#|;|$)').exec(turl)||[,''])[1]||null;";
            script += "$('.social-app-facebook').attr('href',turl.replace(subtext,'" + escapeJs(redirectUri) + "'));";
        }

        runJavascript(script);
    }

    /**
     * Shortcut that changes only the text parameter.
     */
    public void setTweet(String text) {
        setTweet(text, "", "");
    }

    /**
     * Same rewriting scheme for the other share link, covering the text, url and hashtags
     * parameters, all URI-encoded.
     */
    public void setTweet(String text, String urlText, String hashTags) {
        String script = "";

        if (!"".equals(text)) {
            script += "turl=$('.social-app-twitter').attr('href');";
            script += "subtext = (new RegExp('[?|&]text=' + '([^&;]+?)(&|#|;|$)').exec(turl)||[,''])[1]||null;";
            script += "$('.social-app-twitter').attr('href',turl.replace(subtext,encodeURIComponent('" + escapeJs(text) + "')));";
        }

        if (!"".equals(urlText)) {
            script += "turl=$('.social-app-twitter').attr('href');";
            script += "subtext = (new RegExp('[?|&]url=' + '([^&;]+?)(&|#|;|$)').exec(turl)||[,''])[1]||null;";
            script += "$('.social-app-twitter').attr('href',turl.replace(subtext,encodeURIComponent('" + escapeJs(urlText) + "')));";
        }

        if (!"".equals(hashTags)) {
            script += "turl=$('.social-app-twitter').attr('href');";
            script += "subtext = (new RegExp('[?|&]hashtags=' + '([^&;]+?)(&|#|;|$)').exec(turl)||[,''])[1]||null;";
            script += "$('.social-app-twitter').attr('href',turl.replace(subtext,encodeURIComponent('" + escapeJs(hashTags) + "')));";
        }

        runJavascript(script);
    }

    /**
     * Null is ignored. onFinishInflate, which reads this field, has already run from the
     * constructor, so setting it does not reload the current page by itself.
     */
    public void setUrl(String _url) {
        if (_url != null) {
            url = _url;
        }
    }

    /**
     * Each show method asks the page to run its matching function and sets the static shown flag,
     * but only while online.
     */
    public void showFullScreen() {
        if (isOnline(false)) {
            webView.loadUrl("javascript:showFullScreen();");
            fullScreenShown = true;
        }
    }

    public void showInterstitial() {
        if (isOnline(false)) {
            webView.loadUrl("javascript:showInterstitial();");
            interstitialShown = true;
        }
    }

    public void showOffersWall() {
        if (isOnline(false)) {
            webView.loadUrl("javascript:showOffersWall();");
            offersWallShown = true;
        }
    }

    public void showCustom() {
        if (isOnline(false)) {
            webView.loadUrl("javascript:showCustom();");
            customShown = true;
        }
    }

    /**
     * Unlike the other show methods, this one does not check the network.
     */
    public void showQuestion() {
        webView.loadUrl("javascript:showQuestion();");
        questionShown = true;
    }

    public void showSearchPage() {
        if (isOnline(false)) {
            webView.loadUrl("javascript:showSearchPage();");
            searchPageShown = true;
        }
    }

    /**
     * Callback of the object that creates the drawer.
     */
    public interface OnChangeHandle {
        void onChangeHandle(int identify);
    }

    /**
     * Callback invoked when the drawer is opened.
     */
    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    /**
     * Callback invoked when the drawer is closed.
     */
    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    /**
     * Callback invoked when the drawer starts or ends a scroll.
     */
    public interface OnDrawerScrollListener {
        void onScrollStarted();

        void onScrollEnded();
    }
}
