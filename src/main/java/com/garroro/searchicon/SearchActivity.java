/*
 * Keeps an activity that announces its lifecycle to the rest of the app through broadcasts.
 * onCreate builds a filter for the kill-dummy-activity action and registers a receiver that is
 * handed this activity, and onDestroy unregisters it. Each onResume broadcasts
 * dummy-activity-ready, while both onPause and onDestroy broadcast hide-search-page with the
 * clear-search-text extra set to false.
 */
package com.garroro.searchicon;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

public class SearchActivity extends Activity {
    
    /**
     * Built once in onCreate and reused by onResume; it holds only the kill-dummy-activity action.
     */
    private IntentFilter killFilter;
    /**
     * Must be the same instance in registerReceiver and unregisterReceiver, because the framework
     * matches receivers by instance when unregistering.
     */
    private KillDummyActivityReceiver baseKillDummyActivityReceiver;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(SearchIconService.TAG, "Configuration changed.");
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        killFilter = new IntentFilter();
        killFilter.addAction(SearchIconService.INTENT_KILL_DUMMY_ACTIVITY);
        
        // This receiver is handed this activity and listens for KILL_DUMMY_ACTIVITY until onDestroy.
        baseKillDummyActivityReceiver = new KillDummyActivityReceiver(this);
        registerReceiver(baseKillDummyActivityReceiver, killFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public void onDestroy() {
        Intent intent = new Intent(SearchIconService.INTENT_HIDE_SEARCH_PAGE);
        intent.putExtra(SearchIconService.EXTRA_CLEAR_SEARCH_TEXT, false);
        sendBroadcast(intent);
        // Unregistering before super.onDestroy ends delivery to a receiver that holds this
        // activity as it goes away.
        unregisterReceiver(baseKillDummyActivityReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
        	KillDummyActivityReceiver killDummyActivityReceiver = null;
            unregisterReceiver(killDummyActivityReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        Intent intent = new Intent(SearchIconService.INTENT_HIDE_SEARCH_PAGE);
        intent.putExtra(SearchIconService.EXTRA_CLEAR_SEARCH_TEXT, false);
        sendBroadcast(intent);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
    	KillDummyActivityReceiver killDummyActivityReceiver = null;
        registerReceiver(killDummyActivityReceiver, killFilter);
        
        // Sent on every resume, after super.onResume, including returns from the background.
        Intent intent = new Intent(SearchIconService.INTENT_DUMMY_ACTIVITY_READY);
        sendBroadcast(intent);
    }
    
}
