/*
 * Builds tracking URLs for app events and page views and sends each through a new
 * GarroroAnalyticsTransport. The three-argument constructor fills static fields, so ids given once
 * apply to every later instance, including those made with the no-argument constructor.
 */
package com.garroro.slidingbar;

public class GarroroEvents {
	private static String gaUtmac = null;
	private static String appID = null;
	private static String sID = null;

	public GarroroEvents() {
	}

	public GarroroEvents(String gaID, String aID, String sessionId) {
	
		// A null, empty or "null" argument keeps the earlier static value.
		if (gaID != null && !gaID.equals("") && !gaID.equalsIgnoreCase("null"))
			gaUtmac = gaID;
		if (aID != null && !aID.equals("") && !aID.equalsIgnoreCase("null"))
			appID = aID;
		if (sessionId != null && !sessionId.equals("")
				&& !sessionId.equalsIgnoreCase("null"))

			sID = sessionId;
	}

	public void garroroTrackEvent(String eventAction, String eventLabel) {
		garroroTrackEvent(eventAction, eventLabel, "");
	}

	public void garroroTrackEvent(String eventAction, String eventLabel,
			String ua) {

		// Only eventLabel is URI-encoded; appID and sID go in as they are, and a null one appears
		// as the text "null".
		String finalUrl = "http://admin.sdk.example/ga/track/?utmac=UA-YYYYYYYY-1"
				+ "&utme=5(" + appID + "*" + eventAction + "*" + android.net.Uri.encode(eventLabel)
				+ "*" + sID + ")";
		// The overloads pass the literal "", which is the same interned object, so they get the
		// system http.agent as User-Agent.
		if (ua == "")
			ua = System.getProperty("http.agent");

		String[] input = { finalUrl, ua };

		new GarroroAnalyticsTransport(input).execute(input);

	}

	public void garroroTrackPageView(String iUrl) {
		garroroTrackPageView(iUrl, "");
	}

	public void garroroTrackPageView(String iUrl, String ua) {
		// A page view is sent as an event with action "NewPageLoad" and the page as its label.
		garroroTrackEvent("NewPageLoad", iUrl, ua);
	}

}
