/*
 * Runs a search for a tapped suggestion by copying its text into the field, then calling
 * showSearchPage.
 */
package com.garroro.searchicon;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SuggestionClickListener
  implements AdapterView.OnItemClickListener
{
  private SearchIconService service;
  
  SuggestionClickListener(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // If the list takes focus, the field loses it, so SearchTextWatcher ignores the setText below.
    service.suggestionList.requestFocus();
    TextView textview = (TextView)view.findViewById(android.R.id.text1);
    service.searchField.setText(textview.getText());
    service.showSearchPage(textview.getText().toString());
  }
}
