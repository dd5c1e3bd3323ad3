/*
 * Public fields for a static companion resource and its allowed size range.
 */
package com.obleno.sdk.csapi.adinfo.vo;

public class Companion {

	// Static Resource
	public String resourceUrl;
	public String resourceType;
	
	public int minWidth;
	public int maxWidth;
	public int minHeight;
	public int maxHeight;
}
