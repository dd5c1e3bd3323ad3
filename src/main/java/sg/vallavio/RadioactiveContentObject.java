package sg.vallavio;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;

/**
 * Content item that the content screens list with a title and an image.
 */
public interface RadioactiveContentObject extends Identifiable {
    String getTitle();

    URL getImage();

    List<Image> getImages();
}
