/*
 * Builds AFR request URLs for companion ads, either from an ad insertion's OblenoInfo2 or from a
 * song's artist and track. Both use the zones and params of an OblenoConfiguration. getAfrResponse
 * fetches such a URL and returns its HTML. It returns "" when the HTML is empty or is only the
 * placeholder div, so callers can treat "" as meaning no ad to show.
 */
package sg.vallavio.adwizz;

import java.io.IOException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import sg.vallavio.common.data.Song;
import sg.vallavio.utils.StringUtils;

/**
 * Builds and performs AFR requests to get the companion ad HTML.
 */
public class OblenoAfrClient 
{
	public String getAfrResponse(String url) throws IOException
	{
		// A new client is built on each call. IOException from the request or from reading the
		// body propagates to the caller.
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
		                                    .url(url)
		                                    .build();
		
		Response response = client.newCall(request).execute();
		String oblenoResponseBody = response.body().string();
		response.body().close(); 
		
		// The response status code is not examined; only the body content decides whether "" is
		// returned.
		if(oblenoResponseHasEmptyImage(oblenoResponseBody))
		{
			return "";
		}
		else
		{
			return oblenoResponseBody;
		}
	}
	
	public String constructAfrRequestUrl(OblenoInfo2 oblenoInfo, OblenoConfiguration config)
	{
		StringBuilder afrRequest = new StringBuilder(config.getZones().getAfrBaseEndpoint());
		afrRequest.append("?zoneid=");
		// The zone is picked by insertion type, ignoring case. For example, "MIDROLL" uses the
		// midroll zone, and any other value, such as "sponsor", uses the fallback zone.
		if(oblenoInfo.getInsertionType().equalsIgnoreCase("preroll"))
		{
			afrRequest.append(config.getZones().getPrerollZone().get300x250ImgZone());	
		}
		else if(oblenoInfo.getInsertionType().equalsIgnoreCase("midroll"))
		{
			afrRequest.append(config.getZones().getMidrollZone().get300x250ImgZone());	
		}
		else if(oblenoInfo.getInsertionType().equalsIgnoreCase("postroll"))
		{
			afrRequest.append(config.getZones().getPostrollZone().get300x250ImgZone());	
		}
		else
		{
			// Fall back 
			afrRequest.append(config.getZones().getFallbackZone().get300x250ImgZone());	
		}
		
		// Context is added only when it is non-empty, and it is appended as given.
		if(oblenoInfo.getOblenoContext() != null && !oblenoInfo.getOblenoContext().isEmpty())
		{
			afrRequest.append("&context=");
			afrRequest.append(oblenoInfo.getOblenoContext());
		}
		
		afrRequest.append("&cb=");
		// The cache-buster makes each URL unique per millisecond, so repeated requests for the
		// same zone and context are not served from a cache.
		afrRequest.append(System.currentTimeMillis());
		
		return afrRequest.toString();
	}
	
	/**
	 * Uses the on-metadata zone. Artist and track are lowercased with the English locale, so the
	 * text does not change with the device locale, and then URL-encoded. Unlike the insertion
	 * overload, this URL has no cb parameter.
	 */
	public String constructAfrRequestUrl(Song song, OblenoConfiguration config)
	{
		String tagsArray = config.getParams().getUrlencodedAdHocParamsString();
		String zoneId = String.valueOf(config.getZones().getOnMetadataZone().get300x250ImgZone());
		String afrBaseUrl = config.getZones().getAfrBaseEndpoint();
		
		String adArtist = StringUtils.URLEncode(song.getArtist().toLowerCase(Locale.ENGLISH));
		String adTrack = StringUtils.URLEncode(song.getTrack().toLowerCase(Locale.ENGLISH));
		
		StringBuilder afrRequestUrl = new StringBuilder();
		afrRequestUrl
		.append(afrBaseUrl)
		.append("?zoneid=")
		.append(zoneId)
		.append("&tagsArray=")
		.append(tagsArray)
		.append("&artist=")
		.append(adArtist)
		.append("&track=")
		.append(adTrack);
		
		return afrRequestUrl.toString();
	}
	
	// Example Invalid AFR Response: <div id="awz_append"></div>
	private boolean oblenoResponseHasEmptyImage(String afrResponse)
	{
		// A null or empty response counts as having no ad.
		if(StringUtils.IsNullOrEmpty(afrResponse))
		{
			return true;
		}
		
		// Jsoup wraps fragments in html, head and body elements, so a bare div still ends up
		// inside body.
		Document doc = Jsoup.parse(afrResponse);
		if(doc != null)
		{
			Element body= doc.body();
			if(body != null)
			{
				// toString gives the outer HTML, so the text starts with the body tag itself,
				// including any attributes.
				String innerHtml = body.toString();
				if(innerHtml != null && innerHtml.startsWith("<body"))
				{
					// The opening tag is cut at the first '>', which removes attributes as well.
					String bodyTag = innerHtml.substring(0, innerHtml.indexOf(">")+1);
					if(bodyTag != null)
					{
						innerHtml = innerHtml.replace(bodyTag, "");
						innerHtml = innerHtml.replace("</body>", "");
						innerHtml = innerHtml.trim();
						// Removing every space and newline turns <div id="awz_append"></div> into
						// <divid="awz_append"></div>, which is why the comparison string lacks the
						// space.
						innerHtml = innerHtml.replace(" ", "");
						innerHtml = innerHtml.replace("\n", "");
						if(innerHtml.equalsIgnoreCase("<divid=\"awz_append\"></div>"))
						{
							return true;
						}
						// Any other body content counts as a real ad.
						return false;
					}
				}
			}
		}	
		// A document whose body cannot be read as expected counts as having no ad.
		return true;
	}

}
