/*
 * Runs a started background service that puts a draggable floating icon, a hidden delete target
 * and a full-screen search overlay straight into the window manager, and loads web search results
 * into a WebView created on first use. onStartCommand loads preferences and counts the start; on
 * the first start it registers a broadcast receiver and calls initUI, which must run before any
 * method that touches the icon, delete button, overlay or search views, and on later starts it
 * only repositions the icon. Opening the overlay schedules a keyboard task and two static timers,
 * which hideSearchPage cancels. The icon's place is stored as fractions of the screen size, and
 * events are sent to an analytics URL built from the stored app id and device id.
 */
package com.garroro.searchicon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Search icon service. */
public final class SearchIconService extends Service {
  /** TAG */
  public static final String TAG = "SearchIconSDK";
  
  /**
   * Keys into the default SharedPreferences: PREF_STARTS_TODAY is incremented on every start
   * command, while PREF_SEARCH_URL, PREF_APP_ID and PREF_REFERER shape each search request.
   */
  public static final String PREF_LAST_ACTIVE_DAY = "com.garroro.searchicon.preference.LAST_ACTIVE_DAY";
  public static final String PREF_ICON_RES_ID = "com.garroro.searchicon.preference.ICON_RES_ID";
  public static final String PREF_APP_ID = "com.garroro.searchicon.preference.APP_ID";
  public static final String PREF_UDID = "com.garroro.searchicon.preference.UDID";
  public static final String PREF_SEARCH_URL = "com.garroro.searchicon.preference.SEARCH_URL";
  public static final String PREF_STARTS_TODAY = "com.garroro.searchicon.preference.STARTS_TODAY";
  public static final String PREF_REFERER = "com.garroro.searchicon.preference.REFERER";
  public static final String PREF_SEND_GA_EVENTS = "com.garroro.searchicon.preference.SEND_GA_EVENTS";

  /** SearchField indicator string. */
  public static final String SEARCH_FIELD_INDICATOR = "p=";

  /** Intent package name extra parameter */
  public static final String EXTRA_PACKAGE_NAME = "com.garroro.searchicon.extra.EXTRA_PACKAGE_NAME";

  /** Intent Clear Last Search Text extra parameter. */
  public static final String EXTRA_CLEAR_SEARCH_TEXT =
      "com.garroro.searchicon.extra.EXTRA_CLEAR_SEARCH_TEXT";

  public static final String PREF_EULA_ACCEPTED = "com.garroro.searchicon.preference.EULA_ACCEPTED";

  /** Intent PING */
  public static final String INTENT_PING = "com.garroro.searchicon.intent.PING";

  /** Intent PONG (response to PING) */
  public static final String INTENT_PONG = "com.garroro.searchicon.intent.PONG";

  /** Intent to trigger the search icon to be show. */
  public static final String INTENT_SHOW_ICON = "com.garroro.searchicon.intent.SHOW_ICON";
  
  /** Intent to trigger the search icon to be hide. */
  public static final String INTENT_HIDE_ICON = "com.garroro.searchicon.intent.HIDE_ICON";
  
  /** Intent to trigger the search page to be hidden. */
  public static final String INTENT_HIDE_SEARCH_PAGE = "com.garroro.searchicon.intent.HIDE_SEARCH_PAGE";
  
  /** Intent request to kill current dummy activity. */
  public static final String INTENT_KILL_DUMMY_ACTIVITY = "com.garroro.searchicon.intent.KILL_DUMMY_ACTIVITY";

  /** Intent indicating the dummy activity is ready. */
  public static final String INTENT_DUMMY_ACTIVITY_READY = "com.garroro.searchicon.intent.DUMMY_ACTIVITY_READY";

  /** Timer started 2 seconds after the search page opens. */
  static Timer shortDelayTimer = null;
  /** Timer started 7 seconds after the search page opens. */
  static Timer longDelayTimer = null;

  /**
   * View and window fields stay null until initUI builds them, so hideSearchPage, moveIcon and
   * similar helpers need initUI to have run first.
   */
  ImageView icon = null;
  ImageView deleteButton = null;
  ImageView clearButton;
  RelativeLayout overlay = null;
  WindowManager windowManager = null;
  boolean dragEnabled = false;
  SharedPreferences prefs = null;
  EditText searchField;
  WebView webView = null;
  /**
   * Set to this in onStartCommand; removeIcon stops the service through it.
   */
  Service service = null;
  ImageView searchIcon = null;
  ProgressBar progressBar = null;
  LinearLayout appBar;
  ListView suggestionList;
  RelativeLayout searchContainer;

  /**
   * Built when the instance is constructed and attached to the search field in initUI.
   */
  TextWatcher textWatcher = new SearchTextWatcher(this);

  /**
   * Assigned just before initUI on the first start, so onDestroy treats a non-null value as proof
   * that the overlay views were added and must be removed.
   */
  private BroadcastReceiver actionReceiver;

  /**
   * Exact match matters: only when the stored search URL equals this string does showSearchPage
   * append the appid parameter.
   */
  public static final String DEFAULT_SEARCH_URL = "http://admin.searchicon.example/search/";
  /** command scheduler */
  private Timer pingTimer;

  /** Find the id of the running process with the given name, or -1. */
  static int findProcessId(SearchIconService service, String processName) {
    for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) service
        .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
      if (info.processName.equals(processName)) {
        // The first process whose name matches wins, even if several share it.
        return info.pid;
      }
    }
    // -1 means no running process has that name.
    return -1;
  }

  /** Drop the service's web view. */
  static WebView clearWebView(SearchIconService service, WebView view) {
    // Only the service field is cleared; the view passed in is not touched, and null is returned.
    service.webView = null;
    return null;
  }

  /** Find application name */
  private static String getAppName(Context ctx) {
    final PackageManager pm = ctx.getPackageManager();
    ApplicationInfo ai;
    try {
      ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
    } catch (final PackageManager.NameNotFoundException e) {
      ai = null;
    }
    // A failed package lookup yields "(unknown)" as the label instead of throwing.
    final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    return applicationName;
  }

  /** Drop the long delay timer. */
  static Timer clearLongDelayTimer(Timer timer) {
    // Clears the static field and returns null; the timer passed in is neither cancelled nor used.
    longDelayTimer = null;
    return null;
  }

  /** Resize the delete button and place it at the bottom center of the screen */
  private void resizeDeleteButton(float scale) {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    final WindowManager.LayoutParams layoutParams =
        (WindowManager.LayoutParams) deleteButton.getLayoutParams();
    int height = metrics.heightPixels;
    int width = metrics.widthPixels;
    // Top-left gravity makes x and y absolute pixel offsets from the screen corner.
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    // Size is 48dp times scale; at density 2.0 and scale 1.0 that is floor(96.0) = 96 px per side.
    layoutParams.width = (int) Math.floor(48 * metrics.density * scale);
    layoutParams.height = (int) Math.floor(48 * metrics.density * scale);
    // Centers horizontally: on a 1080 px wide screen with a 96 px button, x = floor(984 * 0.5) =
    // 492.
    layoutParams.x = (int) Math.floor((width - layoutParams.width) * 0.5f);
    // Top edge sits at 95% of the height: on 1920 px, y = 1824, so a 96 px button ends exactly at
    // 1920.
    layoutParams.y = (int) Math.floor(height * 0.95f);


    windowManager.updateViewLayout(deleteButton, layoutParams);
  }

  /** Resize the delete button of the given service. */
  static void scaleDeleteButton(SearchIconService service, float scale) {
    // Static entry point so other classes can rescale the private delete button.
    service.resizeDeleteButton(scale);
  }

  /** Center the search icon on the given point. */
  static void moveIcon(SearchIconService service, float x, float y) {
    final WindowManager.LayoutParams layoutParams =
        (WindowManager.LayoutParams) service.icon.getLayoutParams();
    // Does nothing while the icon has no layout params.
    if (layoutParams != null) {
      // Subtracts half the icon size so the point becomes its center: a touch at (500, 800) with a
      // 72 px icon gives x = 464, y = 764.
      layoutParams.x = (int) (x - service.icon.getWidth() * 0.5f);
      layoutParams.y = (int) (y - service.icon.getHeight() * 0.5f);
      service.windowManager.updateViewLayout(service.icon, layoutParams);
    }
  }

  /** Hide the search page, cancel pending timers and close the dummy activity. */
  static void hideSearchPage(SearchIconService service, boolean clearSearchText) {
    // The keyboard is hidden through the web view's window token, so this step is skipped until a
    // search page has been created.
    if (service.webView != null) {
      ((InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(service.webView.getWindowToken(), 0);
    }
    // Posted to the overlay so the ShowIconRunnable runs on the overlay's UI thread; the overlay
    // must already exist.
    service.overlay.post(new ShowIconRunnable(service));
    // Cancelling both timers keeps their pending tasks from firing after the page is closed, and
    // nulling them lets showSearchOverlay create fresh ones.
    if (longDelayTimer != null) {
      longDelayTimer.cancel();
      longDelayTimer = null;
    }
    if (shortDelayTimer != null) {
      shortDelayTimer.cancel();
      shortDelayTimer = null;
    }
    // Sent to every receiver of this action, not aimed at one component.
    service.sendBroadcast(new Intent(INTENT_KILL_DUMMY_ACTIVITY));
  }

  /** Find application icon */
  private static Drawable getAppIcon(Context ctx) {
    final PackageManager pm = ctx.getPackageManager();
    Drawable appIcon;
    try {
      // Returns null when the package is not found, which leaves the app bar's icon image empty.
      appIcon = pm.getApplicationIcon(ctx.getPackageName());
    } catch (final PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      appIcon = null;
    }
    return appIcon;
  }

  /** Drop the short delay timer. */
  static Timer clearShortDelayTimer(Timer timer) {
    shortDelayTimer = null;
    return null;
  }

  /** Load a drawable from a class path resource, scaled to the screen density */
  private Drawable loadDrawable(String fileName) {
    final DisplayMetrics metrics = getResources().getDisplayMetrics();
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // Bitmaps are treated as authored at default density (160 dpi) and scaled to the screen's dpi;
    // on a 320 dpi screen a 36 px image decodes to 72 px.
    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
    options.inTargetDensity = metrics.densityDpi;
    options.inScaled = true;
    // A bare file name resolves relative to this class's package on the class path, not to Android
    // resources.
    InputStream inputStream = getClass().getResourceAsStream(fileName);
    final BitmapDrawable ic = new BitmapDrawable(getResources(),
        BitmapFactory.decodeStream(inputStream, null, options));
    try {
      // The stream is closed only after decoding has finished reading it.
      inputStream.close();
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return ic;
  }


  /** Update Search Icon Location. */
  final void updateIconPosition() {
    // The stored location is a fraction of the screen size
    Log.v(TAG, "Updating icon location.");
    // Made visible first so an icon hidden by an earlier remove or search reappears on a later
    // start command.
    icon.setVisibility(View.VISIBLE);
    final WindowManager.LayoutParams layoutParams =
        (WindowManager.LayoutParams) icon.getLayoutParams();
    final DisplayMetrics metrics = getResources().getDisplayMetrics();
    final int height = metrics.heightPixels;
    final int width = metrics.widthPixels;
    // Defaults put the icon at the right edge: width 1080 and icon 72 give fraction 0.9333, so x =
    // 1008.
    final float lastX =
        prefs.getFloat("com.garroro.searchicon.preference.LAST_X",
            (width - icon.getWidth()) / (float) width);
    // Default y centers the icon on one fifth of the height: height 1920 and icon 72 give (384 -
    // 36) / 1920 = 0.18125, so y = 348.
    final float lastY =
        prefs.getFloat("com.garroro.searchicon.preference.LAST_Y",
            (height / 5.0f - icon.getHeight() / 2f) / height);
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    layoutParams.x = (int) (width * lastX);
    layoutParams.y = (int) (height * lastY);
    // Requires the icon to be attached to the window manager already, which initUI does before
    // calling this method.
    windowManager.updateViewLayout(icon, layoutParams);
  }

  /** Get the web response as string. */
  public static String getStringContent(String urlStr) {
    final String nl = "\n";
    final StringBuffer strBuffer = new StringBuffer();
    BufferedReader br = null;
    URL url = null;
    InputStreamReader isr = null;
    try {
      url = new URL(urlStr);
      // Opens the connection and blocks the calling thread until the whole body is read.
      isr = new InputStreamReader(url.openStream());
      br = new BufferedReader(isr);
      String line = null;
      while ((line = br.readLine()) != null) {
        // Each line gets a trailing newline, so the result ends with one whenever anything was
        // read.
        strBuffer.append(line + nl);
      }
      br.close();
      isr.close();
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return strBuffer.toString();
  }

  /** Whether the search icon overlaps the delete button. */
  static boolean isIconOverDeleteButton(SearchIconService service) {
    final int iconX = ((WindowManager.LayoutParams) service.icon.getLayoutParams()).x;
    final int iconY = ((WindowManager.LayoutParams) service.icon.getLayoutParams()).y;
    final int deleteX = ((WindowManager.LayoutParams) service.deleteButton.getLayoutParams()).x;
    final int deleteY = ((WindowManager.LayoutParams) service.deleteButton.getLayoutParams()).y;
    // Both rectangles come from window offsets plus view sizes; Rect.intersect needs strict
    // overlap, so edges that only touch give false, and it modifies only the temporary first
    // rectangle.
    return new Rect(iconX, iconY, service.icon.getWidth() + iconX, service.icon.getHeight() + iconY)
        .intersect(new Rect(deleteX, deleteY, service.deleteButton.getWidth() + deleteX,
            service.deleteButton.getHeight() + deleteY));
  }

  /** Remove the search icon and stop the service. */
  static void removeIcon(SearchIconService service) {
    // The removal event is sent before the icon hides; missing app id or device id are sent as
    // empty strings.
    service.garroroTrackEvent(service.prefs.getString(PREF_APP_ID, ""),
        service.prefs.getString(PREF_UDID, ""), "SearchWidgetRemove", "");
    service.icon.setVisibility(View.GONE);
    // Stopping the service leads to onDestroy, which takes the views out of the window manager.
    service.service.stopSelf();
  }

  /** Open the search overlay if the device is online. */
  static void showSearchOverlay(SearchIconService service) {
    // Offline devices only get a toast; no timers are scheduled in that case.
    if (!service.isOnline()) {
      Toast.makeText(service, "Internet connection is not available.", Toast.LENGTH_SHORT).show();
    } else {
      service.garroroTrackEvent(service.prefs.getString(PREF_APP_ID, ""),
          service.prefs.getString(PREF_UDID, ""), "SearchWidgetOpen", "");
      service.icon.setVisibility(View.GONE);
      // With an earlier page loaded, the search bar shows only while the web view's URL matches
      // one of the two search-result hosts checked here.
      if (service.webView != null) {
        service.searchContainer.setVisibility(service.webView.getUrl().contains("//search.yahoo.com")
            || service.webView.getUrl().contains("google.com/cse") ? View.VISIBLE : View.GONE);
      } else {
        // Before the first search there is no web view, so the app bar and search bar both show.
        service.appBar.setVisibility(View.VISIBLE);
        service.searchContainer.setVisibility(View.VISIBLE);
      }
      service.overlay.setVisibility(View.VISIBLE);
      Log.v(TAG, "showKeyboardIfNecessary");
      // The keyboard task runs after 200 ms, the launch task after 2 s and the hide task after 7
      // s, each on its own timer thread; the last two are kept in the static fields so
      // hideSearchPage can cancel them.
      new Timer().schedule(new ShowKeyboardTask(service), 200L);
      (shortDelayTimer = new Timer()).schedule(new LaunchSearchTask(service), 2000L);
      (longDelayTimer = new Timer()).schedule(new HideSearchPageTask(service), 7000L);
    }
  }

  /** Show search page. */
  protected final void showSearchPage(String term) {
    // The app bar hides and the keyboard closes before loading, so the results get the space.
    appBar.setVisibility(View.GONE);
    final InputMethodManager inputManager = (InputMethodManager) getSystemService(
        Context.INPUT_METHOD_SERVICE);
    inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    garroroTrackEvent(prefs.getString(PREF_APP_ID, ""), prefs.getString(PREF_UDID, ""),
        "SearchWidget", term);
    // The web view is created once and reused for every later search.
    if (webView == null) {
      webView = new WebView(getApplicationContext());
      final WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
      webView.setFocusable(true);
      webView.setFocusableInTouchMode(true);
      webView.requestFocus();
      webView.setWebViewClient(webViewClient);
      webView.setVisibility(View.GONE);
      webView.setOnKeyListener(new BackKeyListener(this));
      // Added at index 0 so it is drawn beneath the search container that was added earlier.
      overlay.addView(webView, 0);
    }
    progressBar.setVisibility(View.VISIBLE);
    searchIcon.setVisibility(View.GONE);
    final Map<String, String> extraHeaders = new HashMap<String, String>();
    // A Referer header is sent only when a non-empty one is stored.
    if (!prefs.getString(PREF_REFERER, "").equals("")) {
      extraHeaders.put("Referer", prefs.getString(PREF_REFERER, ""));
    }
    {
      String searchUrl = prefs.getString(PREF_SEARCH_URL, DEFAULT_SEARCH_URL);
      final String appId = prefs.getString(PREF_APP_ID, "");
      // For the default URL with app id 42 and term red shoes, the loaded URL ends in
      // ?appid=42&q=red%20shoes; a custom stored URL only gets the q parameter.
      if (searchUrl.equals(DEFAULT_SEARCH_URL)) {
        searchUrl += "?appid=" + appId;
      }
      webView.loadUrl(Uri.parse(searchUrl).buildUpon().appendQueryParameter("q", term).build()
          .toString(), extraHeaders);
    }
    webView.setVisibility(View.VISIBLE);
    suggestionList.setVisibility(View.GONE);
    // The list is hidden now and HideListRunnable runs again 200 ms later.
    suggestionList.postDelayed(new HideListRunnable(this), 200);
    // Remove focus from the search field
    searchField.clearFocus();
  }

  /**
   * Instance initializers run before any method, so this client is ready when showSearchPage first
   * creates the web view.
   */
  private WebViewClient webViewClient = new SearchWebViewClient(this);

  /**
   * Load suggestions.
   * 
   * @throws JSONException
   * */
  protected final void loadSuggestions(String param) throws JSONException {
    // Asks the suggestion host for up to five results for the typed text, blocking on network I/O.
    final String jsonResponse = getStringContent(Uri.parse("http://sugg.us.search.yahoo.net/gossip-us-sayt?nresults=5&l=1").buildUpon()
        .appendQueryParameter("command", param)
        .build().toString());
    // Turns the callback-wrapped reply into a JSON object keyed by the query:
    // fxsearch(["abc",["abcd","abc news"],[],[]]) becomes {"abc":["abcd","abc news"]}.
    final JSONObject obj =
        new JSONObject(jsonResponse.replace("fxsearch([", "{").replace(",[],[]])", "}").replace("\",[",
            "\":["));
    final List<String> list = new ArrayList<String>();
    // Throws JSONException when the object has no key exactly equal to param; an empty reply from
    // a failed fetch fails one step earlier, in the JSONObject constructor.
    final JSONArray items = obj.getJSONArray(param);
    if (items != null) {
      final int size = items.length();
      for (int i = 0; i < size; i++) {
        list.add(items.get(i).toString());
      }
    }
    final SuggestionAdapter adapter = new SuggestionAdapter(this, this, list);
    // The adapter is built here but set through a post, so the list is changed on its UI thread.
    suggestionList.post(new SetAdapterRunnable(this, adapter));
  }

  /** Initialize the search UI */
  public final void initUI() {
    final DisplayMetrics metrics = getResources().getDisplayMetrics();
    // Icon window is 36dp square, drawn over other apps, and not focusable, so touches outside it
    // reach the apps below.
    final WindowManager.LayoutParams params =
        new WindowManager.LayoutParams((int) (36 * metrics.density), (int) (36 * metrics.density),
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    icon = new ImageView(this);
    final int iconResID = prefs.getInt(PREF_ICON_RES_ID, -1);
    // A stored resource id greater than zero wins; otherwise the bundled class-path image is used.
    icon.setImageDrawable(iconResID > 0 ? getResources().getDrawable(iconResID)
        : loadDrawable("garroro_search_widget_icon.png"));
    // 150 of 255 leaves the icon partly transparent.
    icon.setAlpha(150);
    icon.setOnTouchListener(new DragTouchListener(this, metrics));
    icon.setOnClickListener(new SearchClickListener(this));
    icon.setOnLongClickListener(new LongClickListener(this));
    // Added before updateIconPosition because that method updates an attached view's layout.
    windowManager.addView(icon, params);
    Log.v(TAG, "Icon shown.");
    updateIconPosition();
    final WindowManager.LayoutParams params2 =
        new WindowManager.LayoutParams((int) (48 * metrics.density),
            (int) (48 * metrics.density), WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    deleteButton = new ImageView(this);
    deleteButton.setImageResource(android.R.drawable.ic_delete);
    deleteButton.setVisibility(View.GONE);
    // The delete button starts hidden and is attached before resizeDeleteButton, which likewise
    // needs it in the window.
    windowManager.addView(deleteButton, params2);
    resizeDeleteButton(1.0f);
    // The overlay covers the full screen and, unlike the icon and delete button, lacks
    // FLAG_NOT_FOCUSABLE so the search field can take keyboard input.
    final WindowManager.LayoutParams params3 =
        new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
    final Context ctx = getApplicationContext();
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    overlay = new RelativeLayout(getApplicationContext());
    overlay.setBackgroundColor(0xFFF2F2F9);
    ctx.setTheme(android.R.style.Theme_Black);
    searchField = new EditText(ctx);
    // Side padding of 30dp plus 15 px leaves room for the search icon on the left and the clear
    // button on the right, both laid over the field.
    searchField.setPadding(((int) Math.floor(30 * metrics.density)) + 15, searchField.getPaddingTop(),
        ((int) Math.floor(30 * metrics.density)) + 15, searchField.getPaddingBottom());
    searchField.setBackgroundColor(Color.WHITE);
    searchField.setTextColor(Color.BLACK);
    searchField.setHint("Search the web...");
    searchField.setHintTextColor(0xFFCCCCCC);
    // The fixed id lets the RelativeLayout rules below anchor other views to the field.
    searchField.setId(1);
    searchField.setSingleLine();
    searchField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
    searchField.setOnFocusChangeListener(new FocusChangeListener(this));
    searchField.setOnKeyListener(new DummyBackKeyListener(this));
    searchField.setOnEditorActionListener(new EditorActionListener(this));
    searchField.addTextChangedListener(textWatcher);
    searchIcon = new ImageView(ctx);
    searchIcon.setImageResource(android.R.drawable.ic_search_category_default);
    searchIcon.setAlpha(80);
    RelativeLayout.LayoutParams params_searchIcon =
        new RelativeLayout.LayoutParams(((int) Math.floor(30 * metrics.density)),
            ((int) Math.floor(30 * metrics.density)));
    params_searchIcon.addRule(RelativeLayout.ALIGN_LEFT, searchField.getId());
    params_searchIcon.setMargins(
        ((int) Math.floor(5 * metrics.density)),
        (((int) Math.floor(10 * metrics.density))),
        0,
        0);
    // Shares the search icon's corner; showSearchPage swaps which of the two is visible.
    progressBar = new ProgressBar(ctx);
    progressBar.setVisibility(View.GONE);
    RelativeLayout.LayoutParams params_progressBar_searchIcon =
        new RelativeLayout.LayoutParams(((int) Math.floor(20 * metrics.density)),
            ((int) Math.floor(20 * metrics.density)));
    params_progressBar_searchIcon.addRule(RelativeLayout.ALIGN_LEFT, searchField.getId());
    params_progressBar_searchIcon.setMargins(
        ((int) Math.floor(10 * metrics.density)),
        (((int) Math.floor(15 * metrics.density))),
        0,
        0);
    clearButton = new ImageView(ctx);
    clearButton.setImageDrawable(loadDrawable("garroro_clear_icon.png"));
    clearButton.setAlpha(80);
    clearButton.setVisibility(View.GONE);
    clearButton.setOnClickListener(new ClearTextClickListener(this));
    RelativeLayout.LayoutParams params_clearButton =
        new RelativeLayout.LayoutParams(((int) Math.floor(30 * metrics.density)),
            ((int) Math.floor(30 * metrics.density)));
    params_clearButton.addRule(RelativeLayout.ALIGN_RIGHT, searchField.getId());
    params_clearButton.setMargins(0, (((int) Math.floor(10 * metrics.density))),
        (((int) Math.floor(5 * metrics.density))), 0);
    // A 3 px line drawn right under the search field.
    View separator = new View(ctx);
    separator.setBackgroundColor(0xFFDCDCDC);
    RelativeLayout.LayoutParams params_separator =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 3);
    params_separator.addRule(RelativeLayout.BELOW, searchField.getId());
    params_separator.setMargins(20, 0, 20, 0);
    RelativeLayout.LayoutParams params_searchField =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    params_searchField.setMargins(20, 10, 20, 0);
    params_searchField.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    appBar = new LinearLayout(ctx);
    appBar.setOrientation(LinearLayout.HORIZONTAL);
    appBar.setGravity(Gravity.CENTER);
    appBar.setBackgroundColor(0xFFFFFFFF);
    ImageView appIcon = new ImageView(ctx);
    appIcon.setImageDrawable(getAppIcon(ctx));
    TextView text = new TextView(ctx);
    text.setText(getAppName(ctx));
    text.setSingleLine();
    text.setPadding(10 /* left */, 10 /* top */, 10 /* right */, 10 /* bottom */);
    RelativeLayout.LayoutParams params_appIcon =
        new RelativeLayout.LayoutParams((int) (text.getTextSize() * 1.5),
            (int) (text.getTextSize() * 1.5));
    params_appIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    appBar.addView(appIcon, params_appIcon);
    appBar.addView(text);
    RelativeLayout.LayoutParams params_appBar =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Pins the app bar to the bottom of the search container.
    params_appBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    searchContainer = new RelativeLayout(getApplicationContext());
    RelativeLayout.LayoutParams params_searchContainer =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    searchContainer.setBackgroundColor(0xFFF2F2F9);
    searchContainer.addView(searchField, params_searchField);
    searchContainer.addView(separator, params_separator);
    searchContainer.addView(searchIcon, params_searchIcon);
    searchContainer.addView(progressBar, params_progressBar_searchIcon);
    searchContainer.addView(clearButton, params_clearButton);
    searchContainer.addView(appBar, params_appBar);
    searchContainer.setPadding(0, 0, 0, 10);
    RelativeLayout.LayoutParams params_suggestionList = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    params_suggestionList.setMargins(20, 10, 20, 0);
    // Suggestions hang just below the search field, inside the same container.
    params_suggestionList.addRule(RelativeLayout.BELOW, searchField.getId());
    suggestionList = new ListView(getApplicationContext());
    suggestionList.setBackgroundColor(Color.WHITE);
    suggestionList.setCacheColorHint(Color.TRANSPARENT);
    suggestionList.setFocusable(true);
    suggestionList.setFocusableInTouchMode(true);
    GradientDrawable d =
        new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xFFDCDCDC,
            0xFFDCDCDC, 0xFFDCDCDC });
    suggestionList.setDivider(d);
    suggestionList.setDividerHeight(2);
    suggestionList.setOnItemClickListener(new SuggestionClickListener(this));
    searchContainer.addView(suggestionList, params_suggestionList);
    overlay.addView(searchContainer, params_searchContainer);
    // The overlay starts hidden; showSearchOverlay makes it visible.
    overlay.setVisibility(View.GONE);
    windowManager.addView(overlay, params3);
  }

  /** check whether device connects to network */
  public final boolean isOnline() {
    final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    final NetworkInfo nwi = connMgr.getActiveNetworkInfo();
    // No active network counts as offline.
    if (nwi == null) {
      return false;
    }
    return connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
  }

  @Override
  public final IBinder onBind(final Intent intent) {
    // The service is only started, never bound.
    return null;
  }

  @Override
  public final void onDestroy() {
    Log.v(TAG, "Service destroyed.");
    // Views and the receiver are removed only when the first start completed setup; removing views
    // that were never added would throw.
    if (actionReceiver != null) {
      unregisterReceiver(actionReceiver);
      windowManager.removeView(icon);
      windowManager.removeView(deleteButton);
      windowManager.removeView(overlay);
    }
    // Stops the hourly alive task from running after the service is gone.
    if (pingTimer != null) {
      pingTimer.cancel();
    }
    super.onDestroy();
  }

  @Override
  public final int onStartCommand(final Intent intent, int flags, int startId) {
    Log.v(TAG, "Service started.");
    service = this;
    // Every start command increments the start counter, including restarts of an already running
    // service.
    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    int startsToday = prefs.getInt(PREF_STARTS_TODAY, 0);
    startsToday++;
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(PREF_STARTS_TODAY, startsToday);
    // commit writes synchronously, so the new count is stored before setup begins.
    editor.commit();
    // A null icon marks the first start for this instance; later starts only reposition the icon.
    if (icon == null) {
      prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(INTENT_PING);
      intentFilter.addAction(INTENT_PONG);
      intentFilter.addAction(INTENT_SHOW_ICON);
      intentFilter.addAction(INTENT_HIDE_ICON);
      intentFilter.addAction(INTENT_HIDE_SEARCH_PAGE);
      intentFilter.addAction(INTENT_DUMMY_ACTIVITY_READY);
      intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
      actionReceiver = new MessageReceiver(this);
      registerReceiver(actionReceiver, intentFilter);
      initUI();
      Log.v(TAG, "PING!");
      // The PING goes out after the receiver is registered, and that receiver also listens for
      // PONG.
      sendBroadcast(new Intent(INTENT_PING));
    } else {
      updateIconPosition();
    }
    // Any earlier timer is cancelled so repeated starts leave a single alive schedule.
    if (pingTimer != null) {
      pingTimer.cancel();
    }
    pingTimer = new Timer();
    // AliveEventTask runs at once and then every 3,600,000 ms, which is one hour.
    pingTimer.schedule(new AliveEventTask(this), 0, 3600000);
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  }

  /** Track GA Event */
  public final void garroroTrackEvent(final String appId,
      final String udid, final String category, final String label) {
    final String[] params = new String[2];
    // Only the label passes through Uri.encode: app id 42, category SearchWidget, label red shoes
    // and device id abc give utme=5(42*SearchWidget*red%20shoes*abc).
    params[0] = "http://admin.searchicon.example/ga/track/?utmac=UA-XXXXXXXX-X&utme=5("
        + appId + "*" + category + "*" + Uri.encode(label) + "*" + udid + ")";
    // The user agent is taken from the web view when one exists; otherwise the second entry stays
    // null.
    if (webView != null) {
      params[1] = webView.getSettings().getUserAgentString();
    }
    // The URL and user agent go to the transport as a single array argument.
    new GarroroAnalyticsTransport(params).execute(new String[][] { params });
  }
}
