package com.garroro.searchicon;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for suggestion strings that styles each row to match the search field. Rows get
 * black text, the field's text size and, when layout params exist, the field's height.
 */
final class SuggestionAdapter extends ArrayAdapter
{
  private SearchIconService service;
  /**
   * The constructor replaces this with the list it was given, which also backs the ArrayAdapter,
   * so getView reads the items the adapter counts.
   */
  private List items = new ArrayList();
  
  public SuggestionAdapter(SearchIconService service, Context context, List items)
  {
    super(context, android.R.layout.simple_list_item_1, items);
    this.service = service;
    this.items = items;
  }
  
  public final View getView(int row, View view, ViewGroup parent)
  {
    LayoutInflater inflater = LayoutInflater.from(service.getApplicationContext());
    // A new row is inflated on every call rather than reusing the view argument.
    View row_view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    TextView suggestion = (TextView)row_view.findViewById(android.R.id.text1);
    suggestion.setTextColor(Color.BLACK);
    suggestion.setText((CharSequence)items.get(row));
    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getTextSize, since that returns pixels.
    suggestion.setTextSize(0, service.searchField.getTextSize());
    AbsListView.LayoutParams params = (AbsListView.LayoutParams)suggestion.getLayoutParams();
    // With null params the row keeps the layout's default height.
    if (params != null)
    {
      params.height = service.searchField.getHeight();
    }
    return row_view;
  }
}
