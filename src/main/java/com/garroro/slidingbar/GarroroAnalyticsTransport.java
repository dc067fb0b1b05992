/*
 * This AsyncTask makes one HTTP GET with a given User-Agent and reads the response body line by
 * line; GarroroEvents builds the URL and agent and calls execute. Both values come from the array
 * passed to the constructor, so the array given to execute is not read. The body goes into a
 * one-element result array that onPostExecute ignores, so each request is fire-and-forget.
 */
package com.garroro.slidingbar;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class GarroroAnalyticsTransport extends AsyncTask<String[], Void, String[]> {
	private String url;
	private String userAgent;
	/**
	 * Stays {"fail"} when the request or the reading throws.
	 */
	private String[] result = {"fail"};
	
	public GarroroAnalyticsTransport(String[] in) {
		
		// in must hold at least two elements: the URL at index 0 and the User-Agent at index 1.
		this.url = in[0];
		this.userAgent = in[1];
		
	}
	
	private String[] fetch(){
		
		BufferedReader bufferedReader = null;
		String line = "";
		StringBuffer strBuff = new StringBuffer("");
		
		try {
			
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			
			httpParams.setParameter(HttpProtocolParams.USER_AGENT, userAgent);
			
			HttpGet request = new HttpGet(this.url);
			HttpResponse response = client.execute(request);
			bufferedReader = new BufferedReader(
			  new InputStreamReader(response.getEntity().getContent()));
			
			String NL = System.getProperty("line.separator");
			while ((line = bufferedReader.readLine()) != null) {
				// Each line gets the platform line separator appended, so a body "a\nb" comes back
				// as "a" + NL + "b" + NL.
				strBuff.append(line + NL);
			}
			bufferedReader.close();

			this.result[0] = strBuff.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the reader on the failure path; on success it was already closed above.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	
	@Override
	protected String[] doInBackground(String[]... params) {
		return fetch();
	}
	
	@Override
	protected void onPostExecute(String[] fetched) {
	}


}
