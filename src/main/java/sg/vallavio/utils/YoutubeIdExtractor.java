/*
 * Pulls a video id out of a link. Links without a matching host, and bare domain links, give
 * Failure. Other links give Success with the id found by query parameter, by regex or by the
 * last-11-characters fallback.
 */
package sg.vallavio.utils;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeIdExtractor {
    public Result<String> extractYoutubeId(String url)
    {
        // These substring checks are case-sensitive and run on the original url, unlike the
        // lowercase normalisation below.
        if (!url.contains("youtube.com") && !url.contains("youtu.be"))
        {
            return new Failure<String>();
        }

        // Stripping slashes and both scheme prefixes reduces a scheme-prefixed domain with slashes
        // to the bare domain.
        String normalisedUrl = url.toLowerCase().replace("/","").replace("http:","").replace("https:","");
        if (normalisedUrl.equals("www.youtube.com") || normalisedUrl.equals("youtube.com"))
        {
            return new Failure<>();
        }

        String youtubeId = null;

        if (url.contains("youtube.com"))
        {
            if (url.contains("v="))
            {
                youtubeId = Uri.parse(url).getQueryParameter("v");
            }
            else
            {
                youtubeId = extractWithRegex(url);

                if (youtubeId == null && url.length() >= 11)
                {
                    // second and last ditached attempt to get the youtube id without the target youtube string
                    // take the last 11 chars of the string and treat it as the youtube id
                    youtubeId = url.substring(url.length() - 11, url.length());
                }
            }
        }
        else if (url.contains("youtu.be"))
        {
            youtubeId = extractWithRegex(url);
        }

        // Success can carry null: when a youtube.com url shorter than 11 characters fails the
        // regex, or when the youtu.be regex finds nothing.
        return new Success<String>(youtubeId);
    }

    private String extractWithRegex(String url)
    {
        // Takes the text after a known marker, such as watch?v= or embed/ or their percent-encoded
        // forms, up to the first #, &, ? or newline.
        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|watch\\?v%3D|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        if (matcher != null && matcher.find()) {
            String match = matcher.group();
            return match;
        }

        return null;
    }
}
