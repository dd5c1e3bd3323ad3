package sg.vallavio.config.listeners;

import sg.vallavio.config.PhotoAlbumJsonMarshaller;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class PhotoAlbumsObservable extends ContentListObservable<PhotoAlbum> {
    public PhotoAlbumsObservable(String authority) {
        super(authority, RadioactiveContentProvider.PHOTO_ALBUMS, new PhotoAlbumJsonMarshaller());
    }
}
