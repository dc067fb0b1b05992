package com.garroro.slidingbar;

/*
 * The SDK's settings: where the bar page is served.
 */
public class GarroroConfig {
	private static final GarroroConfig config = new GarroroConfig();

	private String barUrl = "http://admin.sidebar.example/bar/";

	public static GarroroConfig get() {
		return config;
	}

	public String getBarUrl() {
		return barUrl;
	}
}
