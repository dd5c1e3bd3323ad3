package sg.vallavio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

/**
 * Emits each decoded Bitmap through a BehaviorSubject, which replays the latest value to new
 * subscribers. A null emission signals that no image is available.
 */
public class ImageDownloader {

    private final static String IMG_FILE_EXTENSION = ".img";

    private Context context;
    private Subject<Bitmap, Bitmap> downloadCompletedSubject;
    private final OkHttpClient client;

    public ImageDownloader(Context context) {
        this.context = context;
        // The subject is seeded with null so subscribers receive a value immediately.
        // Serialized, as downloads of the same image can complete on two OkHttp threads at once.
        downloadCompletedSubject = BehaviorSubject.create(getNullBitmap()).toSerialized();
        client = new OkHttpClient();
    }

    public void downloadImageFile(URL url) {

        if(url == null) {
            downloadCompletedSubject.onNext(null);
            return;
        }

        // check if image file with the name exists in cache already
        // if exists, use it, else download, save, and use
        // cached images will last as long as the cache is not cleared

        final String fileName =  HashGenerator.generateMD5Hash(url.toString()) + IMG_FILE_EXTENSION;
        File cachedImgFile = new File(context.getCacheDir(), fileName);

        if(!cachedImgFile.exists()) {
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    downloadCompletedSubject.onNext(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-200 response emits nothing, so subscribers keep the previous value.
                    if (response.code() == 200) {
                        File file = new File(context.getCacheDir(), fileName);
                        BufferedSink bufferedSink=Okio.buffer(Okio.sink(file));
                        try {
                            try {
                                bufferedSink.writeAll(response.body().source());
                            } finally {
                                bufferedSink.close();
                            }
                        } catch (IOException e) {
                            // do not leave a partial file that would later be taken as cached
                            file.delete();
                            throw e;
                        }

                        // This runs on an OkHttp worker thread. getDownloadCompletedObs moves
                        // delivery to the main thread.
                        downloadCompletedSubject.onNext(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    }
                    response.body().close();
                }
            });
        } else {
            downloadCompletedSubject.onNext(BitmapFactory.decodeFile(cachedImgFile.getAbsolutePath()));
        }
    }

    public Observable<Bitmap> getDownloadCompletedObs() {
        // distinctUntilChanged drops consecutive equal values, such as repeated null failures.
        return downloadCompletedSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread());
    }

    // clears the cache of all downloaded image files
    public void clearAllDownloadedImagesInCache() {
        try {
            // clear cache
            File root = context.getCacheDir();
            if(root != null) {
                File children[] = root.listFiles();
                if(children != null) {
                    for (File file : children) {
                        // Matching uses contains, so any file name with ".img" anywhere in it is
                        // deleted.
                        if(file.getName().contains(IMG_FILE_EXTENSION)) {
                            file.delete();
                        }
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private Bitmap getNullBitmap(){
        return null;
    }
}
