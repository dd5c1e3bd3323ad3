/*
 * Fetches an ad response over HTTP, parses it into an AdInfo and reports the outcome to one
 * listener, so setListener must come before load. load opens the connection, through a proxy when
 * one is configured, applies the timeout, times the response, then passes the body to parse. parse
 * builds a DOM and calls AdInfo.parseAd. A composite result is loaded further with this loader as
 * its parent; any other result completes through onRequestComplete. The static compositeDepth,
 * shared by all loaders, limits how deep nesting goes.
 */
package com.obleno.sdk.csapi.adinfo.loader;

import com.obleno.sdk.AdData;
import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.csapi.ObleNoConfig;
import com.obleno.sdk.csapi.adinfo.AdInfo;
import com.obleno.sdk.csapi.adinfo.AdInfoListener;
import com.obleno.sdk.csapi.adinfo.CompositeAdInfo;
import com.obleno.sdk.csapi.adinfo.EmptyAdInfo;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class AdLoader implements AdInfoListener {
	private String requestUrl;
	private AdInfo info;
	private HttpURLConnection urlConnection;
	private AdInfoListener publicationListener;
	private int contentLength; 
	/**
	 * Covers only the getResponseCode call, which includes connecting and waiting for headers; it
	 * is set even when that call fails.
	 */
	private long elapsedMillis;
	private boolean parsed;

	/**
	 * Static and public, so every loader shares one count; it rises once per nested composite
	 * load.
	 */
	public static int compositeDepth;
	/**
	 * Read once at class load. Example with 3: depths 0 and 1 pass the check in parse, but at 2
	 * the test 2 < 2 fails, so the result is completed instead.
	 */
	private static int maxCompositeDepth = SdkSettings.getInstance().getMaxCompositeDepth();
	/**
	 * Used as both the connect and the read timeout; HttpURLConnection treats 0 as no timeout.
	 */
	public static int timeoutMillis;

	private static final String TAG = "a";

	public AdLoader() {
		parsed = false;
		urlConnection = null;
	}

	/**
	 * Unlike onError, this leaves info unchanged, so getAdInfo keeps returning whatever was set
	 * before.
	 */
	private void errorExit(final String msg)  {
		Logger.log(LoggingBehavior.ERRORS, TAG, "obleno errorExit " + msg);
		if (publicationListener != null) {
			publicationListener.onError(msg);
		}
	}

	@Override
	public void onRequestComplete() { 
		Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "Request completed:" + info);
		Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "anounce listener:" + publicationListener);
		if (publicationListener != null) { 
			publicationListener.onRequestComplete();
		}
		return;
	}
	
	public void setListener(AdInfoListener listener) {
		publicationListener = listener;
	}

	public void parse(InputStream content, AdData.AdMode adMode) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep the parser from resolving external entities in the ad response
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException unsupported) {
			// the platform parser does not support these features
		}
		DocumentBuilder db = null;

		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException pce) {
			errorExit(pce.toString()); 
		}

		Document doc = null;
		try {
			// Any exception from here on, including those from parseAd or from the nested
			// composite load, is caught below and reported once through errorExit.
			doc = db.parse(new InputSource(content));
			parsed = true;

			// normalize merges adjacent text nodes, so tag text reads as one string.
			doc.getDocumentElement().normalize();
			info = AdInfo.parseAd(doc.getDocumentElement(), adMode);
			if ((info != null) && (info.adType.equalsIgnoreCase("composite")) && (compositeDepth < maxCompositeDepth - 1)) {
				compositeDepth++;
				CompositeAdInfo compAdInfo = (CompositeAdInfo)info;
				compAdInfo.setParent(this);
				compAdInfo.load(adMode);
			} else { 
				// Resetting the shared depth lets the next top-level request start from zero; a
				// null parse result also arrives here and is reported as complete.
				compositeDepth = 0;
				onRequestComplete();
			}
		} catch (Exception se) {
			errorExit(se.toString());
			return;
		}
	}

	@Override
	public void onError(String error) {
		// After an error, getAdInfo returns a no-ad result instead of null or a partial result.
		info = new EmptyAdInfo();
		if(publicationListener != null ) { 
			publicationListener.onError(error);
		}
	}

	public void load(String aUrl, AdData.AdMode adMode) {
		requestUrl = aUrl;
		Logger.log(LoggingBehavior.INFORMATIONAL,  TAG, "load " + requestUrl);
		URL url = null;
		try {
			url = new URL(aUrl);
		} catch (MalformedURLException mue) {
			Logger.log(LoggingBehavior.ERRORS, TAG, "csi-bad-URL", Logger.Category.FETCHING_ADS, "url is nil");
			errorExit(mue.toString());
			return;
		}

		try {
			if (ObleNoConfig.proxyHost != null) {
				Inet4Address address = (Inet4Address)InetAddress.getByName(ObleNoConfig.proxyHost);
				InetSocketAddress server = new InetSocketAddress(address, 8888);
				urlConnection = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, server));
			} else {
				urlConnection = (HttpURLConnection)url.openConnection();
			}

			urlConnection.setReadTimeout(timeoutMillis);
			urlConnection.setConnectTimeout(timeoutMillis);

		} catch(IOException e) {
			errorExit(e.toString());
			return;
		}

		InputStream content = null;
		Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "set timer at " + timeoutMillis + " miliseconds");

		int response = 0;
		long starting = System.currentTimeMillis();

		try {
			response = urlConnection.getResponseCode();
		} catch (Exception ex) {
			Logger.log(LoggingBehavior.ERRORS, TAG, "csi-didFailWithError", Logger.Category.FETCHING_ADS, ex.getMessage());
			errorExit(ex.toString());
			return;
		} finally {
			long finished = System.currentTimeMillis();
			elapsedMillis = finished - starting;
		}

		// Only 200 counts as success; any other code, such as 204, is reported as "INCORRECT
		// RETURN CODE: 204".
		if(response == HttpURLConnection.HTTP_OK) {
			try {
				content = urlConnection.getInputStream();
				contentLength = urlConnection.getContentLength();
			} catch(IOException ioe) { 
				errorExit(ioe.toString());
				return;
			}
			parse(content, adMode);
		} else {
			Logger.log(LoggingBehavior.ERRORS, TAG, "csi-didFailWithError", Logger.Category.FETCHING_ADS, "response code: " + response);
			errorExit("INCORRECT RETURN CODE: " + response);
		}

		// Reached after parsing or after a non-200 code, but not after the early error returns
		// above.
		urlConnection.disconnect();
	}

	public AdInfo getAdInfo() {
		// Null before any load; an EmptyAdInfo after onError.
		return info;
	}
	
	public int getContentLength() {
		return contentLength;
	}

	public long getElapsedMillis() {
		return elapsedMillis;
	}
}
