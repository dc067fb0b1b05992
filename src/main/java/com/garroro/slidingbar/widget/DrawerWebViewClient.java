/*
 * WebView client for the drawer's page. After every page load it restores the handle, replays
 * overlays and first-run actions from the drawer's static flags, and starts or stops the search
 * icon. Link taps are routed by prefix: the drawer's own URLs load in place, external and listed
 * prefixes go to ACTION_VIEW, ad links are resolved in the background by RedirectResolver, and
 * anything else opens in GarroroBrowserActivity, each time telling the page through newPageLoaded.
 */
package com.garroro.slidingbar.widget;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.garroro.slidingbar.Garroro;
import com.garroro.slidingbar.GarroroBrowserActivity;

import java.util.Iterator;

final class DrawerWebViewClient extends WebViewClient {
	final MultiDirectionSlidingDrawer drawer;
	
	DrawerWebViewClient (MultiDirectionSlidingDrawer drawer) {
		this.drawer = drawer;
	}

	/**
	 * Quotes a value as a single-quoted JavaScript literal; only ASCII letters and digits pass
	 * through, so quotes, backslashes and other characters cannot end the literal early.
	 */
	private static String toJsStringLiteral(final String value) {
		final StringBuilder sb = new StringBuilder(value.length() + 2).append('\'');
		for (int k = 0; k < value.length(); k++) {
			final char c = value.charAt(k);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		return sb.append('\'').toString();
	}

	/**
	 * Steps run in order: if both first-run flags are set the bar is expanded and then collapsed,
	 * ending closed, and pending opt-in callbacks run only after the search icon has been started
	 * or stopped.
	 */
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		
		// restore the navigation handle's alpha after page reloaded.
		((ImageView) drawer.findViewById(MultiDirectionSlidingDrawer.ID_HANDLE)).setAlpha(drawer.handleAlpha);
		
		if (MultiDirectionSlidingDrawer.fullScreenShown) {
			//Show full screen on content page
			drawer.showFullScreen();
		}
		
		if (MultiDirectionSlidingDrawer.interstitialShown) {
			drawer.showInterstitial();
		}
		
		if (MultiDirectionSlidingDrawer.customShown) {
			drawer.showCustom();
		}
		
		if (MultiDirectionSlidingDrawer.questionShown) {
			drawer.showQuestion();
		}
		
		if (MultiDirectionSlidingDrawer.searchPageShown) {
			drawer.showSearchPage();
		}
		
		if (MultiDirectionSlidingDrawer.offersWallShown) {
			drawer.showOffersWall();
		}
		
		if (MultiDirectionSlidingDrawer.openBarOnAppFirstRun && drawer.firstActivity) {
			drawer.expand();
		}

		if (MultiDirectionSlidingDrawer.closeBarOnAppFirstRun && drawer.firstActivity) {
			drawer.collapse();
		}
		
		if (drawer.firstActivity) {
			drawer.webView.loadUrl("javascript:appFirstRun();");
		}

		// A stop request wins; the icon is initialised only when a search URL is set and
		// noOptinScreen is false.
		if (MultiDirectionSlidingDrawer.stopSearchIcon) {
			Garroro.stopSearchIcon();
		} else if (MultiDirectionSlidingDrawer.searchUrl != null && !MultiDirectionSlidingDrawer.noOptinScreen) {
			Garroro.initSearchIcon(MultiDirectionSlidingDrawer.searchUrl, false, MultiDirectionSlidingDrawer.mReferer);
		}
		
		if (MultiDirectionSlidingDrawer.pendingOptinAccepted) {
			drawer.optinAccepted();
		}
		
		if (MultiDirectionSlidingDrawer.pendingOptinPreviousAccepted) {
			drawer.optinPreviousAccepted();
		}

		super.onPageFinished(view, url);
	}

    /**
     * Returns false only for the drawer's own URL or DEFAULT_URL, letting the WebView load them;
     * every other URL returns true, so the WebView never loads it itself, even when no branch
     * below handles it, such as when offline.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, String url) {
    	boolean overridden = true;
    	boolean handled = false;

        if (url.equals(drawer.url) || url.equals(MultiDirectionSlidingDrawer.DEFAULT_URL)) {
        	overridden = false;
        } else {
        	if (drawer.prefixEnabled) {
	    		// The prefix is appended before any prefix check, so it travels with the URL to
	    		// every destination below.
	    		url = url + drawer.prefix;
	    	}
    		
        	if (url.startsWith(MultiDirectionSlidingDrawer.GARRORO_EXT_PREFIX)) {
        		// Drops the first seven characters before tracking, notifying the page and opening
        		// the rest with ACTION_VIEW.
        		url = url.substring(7);
				drawer.garroroEvents.garroroTrackPageView(url);
				// set onNewPage javascript for the WebView
				drawer.webView.loadUrl("javascript:newPageLoaded("+toJsStringLiteral(url)+");");
				final Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(url));
				drawer.getContext().startActivity(myIntent);
				handled = true;  
	    	} else {
	    		final Iterator<String> i = drawer.prefixUrls.iterator();
	        	String curPrefix;
	            while (i.hasNext()) {
	            	curPrefix = i.next();
	            	// The URL is lowercased before comparison, so only lowercase entries in
	            	// prefixUrls can match; the first match wins.
	            	if (url.toLowerCase().startsWith(curPrefix)) {
	            		// set onNewPage javascript for the WebView
						drawer.webView.loadUrl("javascript:newPageLoaded("+toJsStringLiteral(url)+");");
						final Intent myIntent = new Intent(Intent.ACTION_VIEW);
		            	myIntent.setData(Uri.parse(url));
		            	drawer.getContext().startActivity(myIntent);
		            	handled = true;
		            	break;
		            }
	            }
	    	}
        
	    	if (!handled) {
	    		if (url.startsWith(MultiDirectionSlidingDrawer.GARRORO_AD_PREFIX)) {
					// Any exception here leaves handled false, so the link falls through to the
					// browser step below; offline, both steps skip it.
					try {
						// track and resolve the ad only when online.
						if (drawer.isOnline(true)) {
							drawer.garroroEvents.garroroTrackPageView(url);
							final RedirectResolver task = new RedirectResolver (this);
							task.execute(new String[] {url});
							handled = true;
						}
					} catch (final Exception e) {
					}
	    		}
			}
	        
	        
	        if (!handled) {
	        	// Nothing matched, so load the page in GarroroBrowserActivity
	        	if ((drawer.isOnline(true)) && !MultiDirectionSlidingDrawer.GarroroBrowserOpen) {
	        		drawer.webView.loadUrl("javascript:newPageLoaded("+toJsStringLiteral(url)+");");
	        		
	        		// Set before launching so further taps are ignored while the browser is open.
	        		MultiDirectionSlidingDrawer.GarroroBrowserOpen = true;
					final Intent myIntent = new Intent(drawer.context, GarroroBrowserActivity.class);
					
					
					if (url.startsWith(MultiDirectionSlidingDrawer.GARRORO_HISTORY_PREFIX)) {
						// Drops the first eleven characters and opens the page without keeping it
						// in the activity history.
						url = url.substring(11);
						myIntent.putExtra("noHistory", true);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | myIntent.getFlags());
					}
					
	            	myIntent.putExtra("url", url);
	            	
	                if(MultiDirectionSlidingDrawer.mJavascript != null) {
	                	// the url goes in escaped as inside a string literal, without the quotes
	                	String newJavascript = MultiDirectionSlidingDrawer.mJavascript.replace("***url***", toJsStringLiteral(url).replace("'", "") ).replace("***appId***", MultiDirectionSlidingDrawer.APP_ID);
	                	myIntent.putExtra("javascript", newJavascript);
	                }
	                
	                if (MultiDirectionSlidingDrawer.exitNow) {
	                	myIntent.putExtra("exitnow", "true");
	                }
	                
	            	drawer.context.startActivity(myIntent);
	            	MultiDirectionSlidingDrawer.allowOnResume = false;
	            }
	        }
        }
        
        return overridden;
    }
}
