package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.tracking.AbstractTracker;

/**
 * Lists the photo albums under one parent id and opens the photos of the tapped album.
 */
public class PhotoAlbumsActivity extends ContentActivity<PhotoAlbum> {

    private Observable<List<PhotoAlbum>> photoAlbumsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authority = getResources().getString(R.string.contentprovider_authority);
        photoAlbumsObservable = new PhotoAlbumsObservable(authority)
                .selectByParentId(getParentId(), this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(AbstractTracker tracker, String parentId, String parentName) {
        if (getTierOfATask() == 1) {
            tracker.trackPhotoAlbumOpenScreen();
        }
        tracker.trackPhotoAlbumView(parentId, parentName);
    }

    @Override
    public Intent getDetailActivityIntent() {
        Intent intent = new Intent(this, PhotoAlbumsDetailActivity.class);
        intent.putExtra("selected_item_parent_id", getParentId());
        return intent;
    }

    @Override
    public Observable<List<PhotoAlbum>> getContentObservable() {
        return photoAlbumsObservable;
    }

    @Override
    public List<ContentListItem> contentToContentListItem(List<PhotoAlbum> photoAlbums) {
        List<ContentListItem> items = new ArrayList<>();
        for (PhotoAlbum album : photoAlbums) {
            items.add(new ContentListItem(album.getId(),
                    ImageSelector.getDisplayImageURL(album.getImages(), 4, 1, album.getImage()), album.getTitle()));
        }
        return items;
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.photos_label);
    }

    @Override
    public boolean setCategoryLayout() {
        return false;
    }

    @Override
    public boolean centerImagesInside() {
        return false;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.contentlist_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contentlist_title;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}
