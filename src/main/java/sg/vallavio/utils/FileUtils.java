/*
 * Copies a file, deletes a directory tree, reads a file or stream into one string and checks that
 * a path exists. Failures come back as return values (false, null or an empty string) rather than
 * exceptions, so callers must check the result.
 */
package sg.vallavio.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Any existing dest is deleted and created again before copying; on any exception the partly
     * written dest is deleted and false is returned.
     */
    public static boolean copyFile(File src, File dest) {

        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;

        if (dest.exists()) {
            dest.delete();
        }
        try {
            if (!dest.createNewFile()) {
                throw new IOException("Cannot create new file");
            }
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            bis = new BufferedInputStream(new FileInputStream(src));

            //preset copy buffer
            byte buff[] = new byte[1024 * 32];
            int bytesRead =0;

            // read returns -1 at end of stream; only the bytesRead bytes filled in the 32 KiB
            // buffer are written.
            while ((bytesRead = bis.read(buff)) > 0) {
                bos.write(buff, 0, bytesRead);
            }
            try {
                bos.flush();
                bos.close();
            } catch (Exception e2) {
                // Rethrowing sends a flush or close failure on dest to the outer catch, so the
                // copy counts as failed; a close failure on src below is ignored because the data
                // is already written.
                throw e2;
            }
            try {
                bis.close();
            } catch (Exception e2) {
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            if (dest.exists()) {
                dest.delete();
            }
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (Exception e2) {
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e2) {
            }
        }
        return false;
    }

    /**
     * Depth-first: children are deleted before the directory itself, since File.delete removes
     * only empty directories; the first failure stops the walk and leaves the rest in place. A
     * plain file is just deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Returns null if the file cannot be opened or read; the stream is closed here in either case.
     */
    public static String toString(File file) {
        InputStream ins = null;
        try {
            ins = new FileInputStream(file);
            return toString(ins);
        } catch (Exception e) {}
        finally {
            try { if (ins != null) ins.close(); }
            catch (Exception e) {}
        }
        return null;
    }

    /**
     * Lines are joined again with "\n", so CRLF endings become LF and a final newline is always
     * added: "a\r\nb" gives "a\nb\n". Bytes are decoded with the platform default charset, closing
     * the reader also closes ins, and a read error yields an empty string.
     */
    public static String toString(InputStream ins) {
        String lines = "";
        BufferedReader bufferedReader = null;
        try {
            StringBuffer output = new StringBuffer();
            bufferedReader = new BufferedReader(new InputStreamReader(ins));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                output.append(line);
                output.append("\n");
            }

            try { bufferedReader.close(); } catch (Exception e) { }

            return output.toString();

        } catch (Exception e) {

        }
        finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {

            }

        }

        return lines;
    }

    public static boolean checkFileExists(String filePath) {
        // Throwable is caught so that errors such as a SecurityException from exists give false.
        if (StringUtils.IsNullOrEmpty(filePath)) return false;
        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Throwable t) {
            return false;
        }
    }

}
