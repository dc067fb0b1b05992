/*
 * Page scripts reach this object under the name "GarroroBrowser" set by GarroroBrowserActivity.
 * Its methods let a page set static fields of MultiDirectionSlidingDrawer or
 * GarroroBrowserActivity, close the browser, or show a toast or a dialog.
 */
package com.garroro.slidingbar;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

public class JavaScriptInterface {
	Context context;
	WebView webView;
	
	public JavaScriptInterface(Context c,WebView wv) {
        context = c;
        webView = wv;
	}
	
	/**
	 * Each flag is turned on when its argument starts with "true", ignoring case; other values
	 * leave the flag unchanged, so these calls never clear a flag. A null argument throws
	 * NullPointerException.
	 */
	public boolean setHideBar(String onRun,String onResume,String onExit){
		
		if(onRun.toLowerCase().startsWith("true"))
			MultiDirectionSlidingDrawer.closeBarOnAppFirstRun = true;
		if(onResume.toLowerCase().startsWith("true"))
			MultiDirectionSlidingDrawer.closeBarOnResume = true;
		if(onExit.toLowerCase().startsWith("true"))
			MultiDirectionSlidingDrawer.closeBarOnExit = true;
		
		return true;
	}
	
	public void setExitAfterInterstitialAd(){
		MultiDirectionSlidingDrawer.exitAfterInterstitialAd = true;
	}
	
	public void closeActivity(){
		try{
			// Exceptions are swallowed, which covers the case where no browser activity has set
			// closeButton yet.
			GarroroBrowserActivity.closeActivity();
		}catch(Exception e){}
	}
	
	/**
	 * Follows the same rules as setHideBar, for the open flags.
	 */
	public boolean setOpenBar(String onRun,String onResume,String onExit){
		
		if(onRun.toLowerCase().startsWith("true"))
			MultiDirectionSlidingDrawer.openBarOnAppFirstRun = true;
		if(onResume.toLowerCase().startsWith("true"))
			MultiDirectionSlidingDrawer.openBarOnResume = true;
		if(onExit.toLowerCase().startsWith("true"))
			MultiDirectionSlidingDrawer.openBarOnExit = true;
		
		return true;
	}
	
	public boolean setStopSearchIcon(){
		MultiDirectionSlidingDrawer.stopSearchIcon = true;
		
		return true;
	}
	
	public void setOnExit(){
		MultiDirectionSlidingDrawer.onExit = true;
	}
	
	public boolean noOptinScreen(){
		MultiDirectionSlidingDrawer.noOptinScreen = true;
		
		return true;
	}
	
	public boolean setSearchUrl(String url){
		MultiDirectionSlidingDrawer.searchUrl = url;
		
		return true;
	}
	
	/**
	 * Changes the referer for both the browser and the drawer; the browser applies it to
	 * activities created afterwards.
	 */
	public boolean setReferer(String ref){
		GarroroBrowserActivity.mReferer = ref;
		MultiDirectionSlidingDrawer.mReferer = ref;
		
		return true;
	}
	
	public boolean setmJavascript(String s){
		MultiDirectionSlidingDrawer.mJavascript = s;
		
		return true;
	}
	
	/**
	 * Only a value starting with "false", ignoring case, turns the setting off; anything else,
	 * including an empty string, turns it on.
	 */
	public void allowOnResumeAfterAd(String allow){
		if(allow.toLowerCase().startsWith("false"))
			MultiDirectionSlidingDrawer.allowOnResumeAfterAd = false;
		else
			MultiDirectionSlidingDrawer.allowOnResumeAfterAd = true;
	}
	
	public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * The back key cannot dismiss this dialog; the positive listener receives jURL and the
	 * negative one closePopup. notInDialog is cleared before show and restored to true if show
	 * throws.
	 */
	public void showDialog(String jTitle,String jMsg, String jAcceptString, String jDeclineString, String jURL, boolean closePopup){
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(jTitle);
		
		builder.setMessage(jMsg)
           .setCancelable(false)
           .setPositiveButton(jAcceptString, new DialogPositiveListener(this,jURL))
           .setNegativeButton(jDeclineString, new DialogNegativeListener(this,closePopup));
    	final AlertDialog alert = builder.create();
    	
    	MultiDirectionSlidingDrawer.notInDialog = false;
    	
    	try{
    		alert.show();
    	}catch(Exception e){MultiDirectionSlidingDrawer.notInDialog = true;}
		
	}
	
	public void barWidth(int width){
		
	}
	
}
