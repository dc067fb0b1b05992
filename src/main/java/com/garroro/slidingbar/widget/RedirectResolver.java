/*
 * Background task that follows an ad link's redirect chain by hand and opens where it ends with
 * ACTION_VIEW. Each hop carries the previous hop's cookie; the chain stops at a Play Store link, a
 * non-redirect status or an error.
 */
package com.garroro.slidingbar.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

final class RedirectResolver extends AsyncTask<String, Void, String>  {
	private DrawerWebViewClient owner;
	
    RedirectResolver (final DrawerWebViewClient owner) {
		this.owner = owner;
	}
    
	private String resolveRedirect(final String... args) {
    	String result = "";
		
    	try {
    		// Drops the first six characters of the ad URL, writing the rest back into args.
    		args[0] = args[0].substring(6);
    		
    		URL url = new URL(args[0]);
    		HttpURLConnection con = null;  
    		boolean redirect = false;
    		String responseHeader = "";
    		
    		do {
    			con = (HttpURLConnection) url.openConnection();
    			// Redirects are followed manually so each Location can be checked for a store link
    			// before it is requested.
    			con.setInstanceFollowRedirects(false);
    			// Empty on the first hop, then the Set-Cookie value of the previous response.
    			con.setRequestProperty("Cookie", responseHeader);
    			con.addRequestProperty("Accept-Language", "en-US,en;q=0.8");    
    			con.addRequestProperty("User-Agent", owner.drawer.webView.getSettings().getUserAgentString());
    			con.addRequestProperty("Referer", "sidebar.example");
    			
    			redirect = false;
    			
    			// Statuses 307 and 308 are not in the list below, so they end the chain too.
    			int status = con.getResponseCode();

    			// Only redirects continue the chain; any other status ends it.
    			if (
    					status == HttpURLConnection.HTTP_MOVED_TEMP  || 
    					status == HttpURLConnection.HTTP_MOVED_PERM || 
    					status == HttpURLConnection.HTTP_SEE_OTHER
    					) {
    				// Store links end the chain without being requested; other Locations resolve
    				// against the current URL, so relative paths work.
    				if  (con.getHeaderField("Location").toLowerCase().startsWith("market://")) {
    					result = con.getHeaderField("Location");
    					break;
    				} else if (con.getHeaderField("Location").toLowerCase().startsWith("https://play.google.com")) {
    					result = con.getHeaderField("Location");
    					break;
    				} else if  (con.getHeaderField("Location").toLowerCase().startsWith("http://play.google.com")) {
    					result = con.getHeaderField("Location");
    					break;
    				} else {
    					url = new URL(url, con.getHeaderField("Location"));
    					responseHeader = con.getHeaderField("Set-Cookie");  
    					con.disconnect();
    					redirect = true;
    				}
    			}
    		} while (redirect);  
    		con.disconnect();
    		
    		// Without a store link, the result is the last URL requested.
    		if (result == "") {
    			result = url.toString();
    		}
    		
    	} catch (final Exception e) {
    		// The error text is handed to onPostExecute like any other result.
    		result = "Failed:" +e.getMessage();
    	}
    	
    	return result;
    }

    @Override
    protected final String doInBackground(final String... args) {
    	return resolveRedirect(args);
    }

    @Override
    protected final void onPostExecute(final String resolvedUrl) {
			
		try {
			final Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse(resolvedUrl));
			owner.drawer.getContext().startActivity(myIntent);
			
			// Reached only if startActivity did not throw, so a failed launch leaves allowOnResume
			// unchanged.
			MultiDirectionSlidingDrawer.allowOnResume = MultiDirectionSlidingDrawer.allowOnResumeAfterAd;				
		} catch (final Exception e) {
			Log.e("SlidingBar", "Failed to open url");
		}
    }
}
