/*
 * Performs one HTTP GET on an AsyncTask background thread with a given user agent and reads the
 * whole response body as text. The constructor takes the URL from params[0] and the user agent
 * from params[1]; the execute arguments are ignored. The resulting one-element array, holding the
 * body or "fail", goes to onPostExecute, which discards it.
 */
package com.garroro.searchicon;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GarroroAnalyticsTransport extends AsyncTask
{
  /**
   * Stays "fail" if any step of the request throws.
   */
  private String[] results = { "fail" };
  private String url;
  private String userAgent;
    
  public GarroroAnalyticsTransport(String[] params)
  {
    url = params[0];
    userAgent = params[1];
  }
  
  protected Object doInBackground(Object[] params)
  {
    return fetchContent();
  }
  
  protected void onPostExecute(Object unused)
  {
  }
    
  private String[] fetchContent()
  {
    BufferedReader reader = null;
    try
    {
      HttpClient client = new DefaultHttpClient();
      client.getParams().setParameter("http.useragent", userAgent);
      HttpGet request = new HttpGet(url);
      HttpResponse response = client.execute(request);
      reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
      StringBuffer buffer = new StringBuffer("");
      // Lines are rejoined with the platform separator, so each line, the last included, ends with
      // that separator.
      String separator = System.getProperty("line.separator");
      String line;
      while ((line = reader.readLine()) != null) {
        buffer.append(line + separator);
      }
      reader.close();
      results[0] = buffer.toString();
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return results;
  }
}
