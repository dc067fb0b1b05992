/*
 * This full-screen activity shows the URL from the launching intent in a WebView. Above the page
 * sits a row with a close button, the app icon and the app name, and a thin progress bar lies
 * between the row and the page. The intent extras must carry "url" and "noHistory" and may carry
 * "exitnow"; null extras would throw in onCreate and onBackPressed. ChromeClient, PageViewClient,
 * ClickHandler and MessageHandler receive this activity, and page scripts can reach
 * JavaScriptInterface as "GarroroBrowser". Each page opened is reported through GarroroEvents.
 */
package com.garroro.slidingbar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*
 * Browser screen with:
 * Progress bar above the web view
 * back button
 * App icon and title
 */
public class GarroroBrowserActivity extends Activity {

	/**
	 * Static so that closeActivity can trigger it from JavaScriptInterface; it holds the button of
	 * the most recently created instance and is null before any onCreate.
	 */
	private static ImageButton closeButton;
	/**
	 * A URL on this host is reported in full; any other URL is reported by host name only.
	 */
	private static String adminHost = "admin.sdk.example";

	private Drawable previousIcon;
	private Drawable cancelIcon;
	ProgressBar progressBar;

	Handler handler = new MessageHandler(this);
	private View.OnClickListener clickListener = new ClickHandler(this);

	WebView webView;

	GarroroEvents events;
	String lastUrl;

	public boolean noHistory;

	/**
	 * Sent as the Referer header on the initial load; JavaScriptInterface.setReferer replaces it
	 * for activities created later.
	 */
	public static String mReferer = "http://sdk.example";

	long startTime;
	int counter;

	public static void closeActivity() {
		// Runs the click listener set on closeButton, so closing takes the same path as a tap.
		closeButton.callOnClick();
	}

	@Override
	public void onBackPressed() {
		// Back steps through web history first and finishes only when no history is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {

			String out = "exitnow="+getIntent().getExtras().getString("exitnow");
			Log.i("exitnow",out);

			// Any non-null "exitnow" value, even "false", takes this branch. It finishes
			// MultiDirectionSlidingDrawer.mActivity and clears Garroro.firstContext, so the next
			// Garroro construction counts as a first start.
			if (getIntent().getExtras().getString("exitnow") != null) {
				Log.i("exitnow","closing");
				MultiDirectionSlidingDrawer.exitNow = false;
				MultiDirectionSlidingDrawer.onExit = true;
				Garroro.firstContext = null;
				MultiDirectionSlidingDrawer.mActivity.finish();	
			}
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before super.onCreate and setContentView, so this runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		noHistory = getIntent().getExtras().getBoolean("noHistory");

		 
		if (noHistory) {
			overridePendingTransition(0, 0); // no flipping between activities
		}

		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
		super.onCreate(savedInstanceState);

		events = new GarroroEvents();

		float scale = 1;

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// scale turns density-independent sizes into pixels; densities not listed keep 1.
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW :
				scale = 0.75f;
				break;
			case DisplayMetrics.DENSITY_MEDIUM :
				scale = 1;
				break;
			case DisplayMetrics.DENSITY_HIGH :
				scale = 1.5f;
				break;
			case DisplayMetrics.DENSITY_XHIGH :
				scale = 2;
				break;
			case DisplayMetrics.DENSITY_XXHIGH :
				scale = 3;
				break;
		}

		try {
			// The icons are read as class-path resources beside this class, not from res/drawable.
			InputStream stream = getClass().getResourceAsStream( "navigation_cancel.png" );
			@SuppressWarnings("deprecation")
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			cancelIcon = new BitmapDrawable(bitmap);
			stream.close();

			stream = getClass().getResourceAsStream( "navigation_previous.png" );
			@SuppressWarnings("deprecation")
			Bitmap bitmap2 = BitmapFactory.decodeStream(stream);
			previousIcon = new BitmapDrawable(bitmap2);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On a 720-pixel-wide screen margin is 7.
		int margin = (int) (metrics.widthPixels * 0.01);
		
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		FrameLayout fLayout = new FrameLayout(this);

		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setColor(Color.GRAY);
		shape.getPaint().setStrokeCap(Paint.Cap.SQUARE);
		shape.getPaint().setStyle(Paint.Style.STROKE);

		int borderwidth = 2;
		// The border becomes 6 * scale pixels, for example 9 at DENSITY_HIGH; the progress bar
		// height below is borderwidth + spacewidth.
		borderwidth = (int) (borderwidth * 3 * scale);
		int spacewidth = (margin - borderwidth) / 2;

		shape.setPadding(margin, spacewidth, margin, margin);
		shape.getPaint().setStrokeWidth(2);

		LinearLayout vlayout = new LinearLayout(this);
		vlayout.setPadding(margin, spacewidth, margin, margin);

		vlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		vlayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout hlayout = new LinearLayout(this);
		hlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		hlayout.setOrientation(LinearLayout.HORIZONTAL);
		hlayout.setGravity(Gravity.CENTER_VERTICAL);
		
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, borderwidth + spacewidth));
		progressBar.setPadding(0, 0, 0, spacewidth);


		// wlay stacks the progress bar over the web view inside the gray stroked rectangle drawn
		// by shape.
		LinearLayout wlay = new LinearLayout(this);
		wlay.setPadding(1, 1, 1, 1);
		wlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		wlay.setOrientation(LinearLayout.VERTICAL);
		wlay.addView(progressBar);
		wlay.addView(webView);

		wlay.setBackgroundDrawable(shape);

		ImageButton cancel = new ImageButton(this);
		closeButton = new ImageButton(this);
		ImageButton next = new ImageButton(this);
		TextView title = new TextView(this);

		cancel.setBackgroundDrawable(cancelIcon);

		// The pressed and normal states both use the same faded previousIcon (alpha 50 of 255).
		previousIcon.setAlpha(50);
		StateListDrawable backBtnList = new StateListDrawable();
		backBtnList.addState(new int[] {android.R.attr.state_pressed},
				previousIcon);
		backBtnList.addState(StateSet.WILD_CARD, previousIcon);
		closeButton.setBackgroundDrawable(backBtnList);

		// 48 * scale, for example 72 pixels at DENSITY_HIGH.
		int buttonSize = (int) (48 * scale);

		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				buttonSize, buttonSize);

		next.setLayoutParams(new ViewGroup.LayoutParams(buttonSize, buttonSize));
		next.setBackgroundDrawable(null);

		closeButton.setLayoutParams(new ViewGroup.LayoutParams(
				new ViewGroup.LayoutParams((int) (32 * scale),
						(int) (32 * scale))));

		int iconimage = getApplication().getApplicationInfo().icon;
		Bitmap bm = BitmapFactory.decodeResource(getResources(), iconimage);

		// Needs an "app_name" string resource in the host package; without it the id is 0 and
		// getText throws Resources.NotFoundException.
		int appNameId = getResources().getIdentifier("app_name", "string",
				this.getPackageName());
		CharSequence titleMsg = getResources().getText(appNameId);
		title.setText(titleMsg.toString());
		title.setTextColor(Color.WHITE);
		next.setImageBitmap(bm);

		closeButton.setOnClickListener(clickListener);
		next.setOnClickListener(clickListener);
		title.setOnClickListener(clickListener);

		hlayout.addView(closeButton);
		hlayout.addView(next);
		hlayout.addView(title);
		vlayout.addView(hlayout);
		vlayout.addView(wlay);
		fLayout.addView(vlayout);

		setContentView(fLayout);

		ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
		// The frame layout is made transparent over a black content root.
		vg.getChildAt(0).setBackgroundColor(Color.parseColor("#00000000"));

		vg.setBackgroundColor(Color.parseColor("#ff000000"));

		cancel.setOnClickListener(clickListener);

		webView.getSettings().setJavaScriptEnabled(true);

		String url;
		url = getIntent().getExtras().getString("url");
		
		webView.setWebChromeClient(new ChromeClient(this));
	
		webView.getSettings().setDomStorageEnabled(true);
		// 8388608 bytes is 8 MiB of application cache, kept in the app's cache directory.
		webView.getSettings().setAppCacheMaxSize(8388608);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		// Page scripts reach JavaScriptInterface under the name "GarroroBrowser" and can change
		// static drawer settings through it.
		webView.addJavascriptInterface(new JavaScriptInterface(this,webView), "GarroroBrowser");
		webView.getSettings().setAppCachePath(appCachePath );
		webView.getSettings().setAllowFileAccess( false );
		webView.getSettings().setAppCacheEnabled( true );
		webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
		webView.getSettings().setBuiltInZoomControls(true);

		webView.setWebViewClient(new PageViewClient(this));

		// A URL that does not parse is reported as "Undefined URL".
		String hostName = "Undefined URL";
		try {
			URL Url = new URL(url);
			hostName = Url.getHost();
		} catch (MalformedURLException e) {
		}

		if (hostName.equals(adminHost))
			events.garroroTrackPageView(url);
		else
			events.garroroTrackPageView(hostName);

		Map<String, String> map = new HashMap<String, String>();
		map.put("Referer", mReferer);
		webView.loadUrl(url, map);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before ECLAIR the platform does not call onBackPressed, so the back key is routed to it
		// here; super.onKeyDown still runs afterwards.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// With noHistory set, each resume finishes the activity; super.onResume still runs because
		// the platform requires it.
		if (this.noHistory)
			finish();

		super.onResume();
		
		}
}
