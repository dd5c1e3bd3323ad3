package sg.vallavio.laylio.utils;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Image;
import sg.vallavio.utils.ImageFinder;

/**
 * Picks the image that best fits a content list tile.
 */
public class ImageUtils {

    public static URL getUrlForContentListImage(List<Image> images) {
        Image image = new ImageFinder(images).findImage(400, 400);
        return image != null ? image.getUrl() : null;
    }

    public static String getUrlStringForContentListImage(List<Image> images) {
        URL url = getUrlForContentListImage(images);
        return url != null ? url.toString() : null;
    }
}
