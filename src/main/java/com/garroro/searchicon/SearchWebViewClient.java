/*
 * Keeps the search overlay in step with the web view. After a page loads it hides the progress
 * bar, shows the search bar only on Yahoo search or Google custom-search pages, and copies the
 * URL's p or q query into the search field. Links to the search sites load in the web view, with
 * p-queries tracked. Any other link is tracked and opened through ACTION_VIEW, and the search page
 * is then hidden.
 */
package com.garroro.searchicon;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SearchWebViewClient extends WebViewClient
{
  private SearchIconService service;
  
  SearchWebViewClient(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    service.progressBar.setVisibility(View.GONE);
    service.searchIcon.setVisibility(View.VISIBLE);
    // Example: a URL with //search.yahoo.com/search?p=cats shows the search bar, while a yahoo.com
    // page outside search hides it.
    service.searchContainer.setVisibility((url.contains("//search.yahoo.com")) || (url.contains("google.com/cse")) ? View.VISIBLE : View.GONE);
    if (service.searchField.getVisibility() == View.VISIBLE)
    {
      try
      {
        Uri uri = Uri.parse(url);
        if (url.contains("//search.yahoo.com"))
        {
          // Comparing first avoids setText, and so a text-change event, when the field already
          // holds the query.
          if (!service.searchField.getText().toString().equals(uri.getQueryParameter("p"))) {
            service.searchField.setText(uri.getQueryParameter("p"));
          }
        }
        else if ((url.contains("google.com/cse")) && (!service.searchField.getText().toString().equals(uri.getQueryParameter("q")))) {
          service.searchField.setText(uri.getQueryParameter("q"));
        }
      }
      catch (Exception e)
      {
        // Parse or setText failures are only logged, and the page still counts as loaded.
        e.printStackTrace();
      }
    }
  }
  
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Substring tests on the full URL decide which links stay in the web view.
    if ((url.contains("searchportal.example")) || (url.contains("yahoo.com")) || (url.contains("google.com")))
    {
      service.searchContainer.setVisibility((url.contains("//search.yahoo.com")) || (url.contains("google.com/cse")) ? View.VISIBLE : View.GONE);
      
      // Only URLs with a p query parameter count as searches and are tracked.
      if ((url.contains("?p=")) || (url.contains("&p=")))
      {
        service.garroroTrackEvent(service.prefs.getString(SearchIconService.PREF_APP_ID, ""), service.prefs.getString(SearchIconService.PREF_UDID, ""), "SearchWidget", url);
      }
    }
    else
    {
      // Links leaving the search sites open in an external browser
      service.garroroTrackEvent(service.prefs.getString(SearchIconService.PREF_APP_ID, ""), service.prefs.getString(SearchIconService.PREF_UDID, ""), "SearchWidgetLinkClicked", url);
      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      service.startActivity(i);
      service.sendBroadcast(new Intent(SearchIconService.INTENT_KILL_DUMMY_ACTIVITY));
      // Text is kept (false) when leaving for an external page.
      SearchIconService.hideSearchPage(service, false);
      if (service.searchField.getVisibility() == View.VISIBLE) {
        try
        {
          Uri uri = Uri.parse(url);
          // The null check leaves the field unchanged when the link has no p parameter.
          if (uri.getQueryParameter("p") != null && !service.searchField.getText().toString().equals(uri.getQueryParameter("p"))) {
            service.searchField.setText(uri.getQueryParameter("p"));
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      // True stops the web view from loading this URL; the false below lets it load search-site
      // URLs itself.
      return true;
    }
    return false;
  }
}
