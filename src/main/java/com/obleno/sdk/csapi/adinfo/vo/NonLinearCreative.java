/*
 * Creative that marks itself non-linear when built and adds static, iframe and HTML resource
 * fields.
 */
package com.obleno.sdk.csapi.adinfo.vo;

public class NonLinearCreative extends Creative 
{
	public NonLinearAd nonLinearResource;	
	public String staticResourceUrl;
	public String iframeResource;
	public String htmlResource;

	public NonLinearCreative() 
	{
		linear = false;		
	}
}
