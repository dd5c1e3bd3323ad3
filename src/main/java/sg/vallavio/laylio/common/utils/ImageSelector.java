/*
 * Chooses an image URL for display, asking ImageFinder for the image matching a requested size and
 * otherwise using a fallback URL.
 */
package sg.vallavio.laylio.common.utils;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Image;
import sg.vallavio.config.news.FeedImage;
import sg.vallavio.utils.ImageFinder;

public class ImageSelector {

    /**
     * Returns null when the list is empty and there is no fallback, or when ImageFinder finds
     * nothing and the fallback is null. An empty list with a fallback returns the fallback without
     * calling ImageFinder. The list itself must not be null.
     */
    public static URL getDisplayImageURL(final List<Image> imageList, final int desiredWidth, final int desiredHeight, final URL fallbackUrl) {
        URL returnUrl;
        if (imageList.isEmpty() && fallbackUrl == null) {
            return null;
        } else if (!imageList.isEmpty()){
            final ImageFinder finder = new ImageFinder(imageList);
            Image baseImage = finder.findImage(desiredWidth, desiredHeight);
            returnUrl = baseImage != null ? baseImage.getUrl() : fallbackUrl;
        } else {
            returnUrl = fallbackUrl;
        }
        return returnUrl;
    }

    /**
     * A null feed image means a null fallback, so an empty list then yields null.
     */
    public static URL getFeedDisplayImageURL(final List<Image> imageList, final int desiredWidth, final int desiredHeight, final FeedImage fallbackFeedImage) {
        URL fallbackURL = null;
        if (fallbackFeedImage != null) {
            fallbackURL = fallbackFeedImage.getUrl();
        }
        return getDisplayImageURL(imageList, desiredWidth, desiredHeight, fallbackURL);
    }

    public static URL selectPlaylistDisplayImage(final URL baseImage, final URL defaultImage) {
        return baseImage != null ? baseImage : defaultImage;
    }
}
