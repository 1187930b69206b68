package com.torvolix.zsrm.bean;

/**
 * One page of a bottom tab: navigationName is the page title, navigationUrl the page loaded in
 * the WebView. Filled by NavigationUtils from the tab entry's "pageList" in the stored navigation
 * JSON; field names are the JSON keys.
 */
public class NavigationBean {
	private String navigationName;
	private String navigationUrl;


	public String getNavigationName() {
		return navigationName;
	}
	public String getNavigationUrl() {
		return navigationUrl;
	}
}
