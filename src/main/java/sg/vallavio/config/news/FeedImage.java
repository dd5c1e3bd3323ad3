package sg.vallavio.config.news;

import java.net.URL;

/**
 * The image a news feed gives for itself.
 */
public class FeedImage {
    private URL url;

    public URL getUrl() {
        return url;
    }
}
