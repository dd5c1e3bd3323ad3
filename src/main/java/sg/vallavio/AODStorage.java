package sg.vallavio;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import sg.vallavio.adwizz.AODMetadata;

/**
 * The AOD (ad) metadata of downloaded podcasts, kept in the app's files by item UUID.
 */
public class AODStorage {

    private final File directory;

    public AODStorage(Context context) {
        this.directory = new File(context.getFilesDir(), "aod_metadata");
    }

    public AODMetadata readAODMetadata(String uuid) throws AodStorageException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(directory, uuid)))) {
            return (AODMetadata) in.readObject();
        } catch (Exception e) {
            throw new AodStorageException("No AOD metadata for " + uuid, e);
        }
    }
}
