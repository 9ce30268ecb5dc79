/*
 * Downloads a zip archive over HTTP to a file and extracts it into a storage directory on a
 * background thread, reporting the outcome through a Callback. start spawns the thread, which runs
 * download and then, unless cancel has been called, unzip. progress holds the percentage written
 * so far and can be read from other threads. unzip deletes the archive when it finishes, whether
 * extraction succeeded or failed.
 */
package com.dradenix.mobile.lesson_assets;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Downloader {
    private String TAG = "Downloader";
    private File storagePath, zipPath;
    private String url;
    /**
     * Receives completion, error and cancellation events; each one is invoked on the download
     * thread, not on the caller's thread.
     */
    public interface Callback {
        void onComplete();
        void onError(String error);
        void onCancelled();
    }
    private Callback callback;
    public Downloader(String url, File zipPath, File storagePath, Callback callback) {
        this.url = url;
        this.zipPath = zipPath;
        this.storagePath = storagePath;
        this.callback = callback;
    }
    /**
     * Holds the percentage of bytes received, from 0 to 100; it stays 0 when the server sends no
     * content length.
     */
    public int progress = 0;
    private boolean isCancelled = false;
    /**
     * Only sets a flag: the download loop checks it after each chunk, and the thread skips
     * extraction once it is set.
     */
    public void cancel() {
        isCancelled = true;
    }
    public void start() {
        Thread dThread = new Thread(new Runnable() {
           @Override
           public void run() {
               download();
               if (!isCancelled) {
                   unzip();
               }
           }
        });
        dThread.setPriority(Thread.NORM_PRIORITY);
        dThread.start();
    }
    private void download() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        try {
            Response response  = call.execute();
            // Other status codes write nothing and report an error.
            if (response.code() == 200) {
                InputStream input = null;
                // The output file is opened before reading begins, so an existing file at zipPath
                // is overwritten.
                OutputStream output = new FileOutputStream(zipPath);
                try {
                    long total = 0;
                    input = response.body().byteStream();
                    byte[] data = new byte[4096];
                    int count;
                    long fileLength = response.body().contentLength();
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                        total += count;
                        if (fileLength > 0) {
                            // Multiplying in long before dividing keeps the precision; for
                            // example, 1,024,000 of 4,096,000 bytes gives 25.
                            progress = (int) (total * 100 / fileLength);
                        }
                        if (isCancelled) {
                            // Returning here still runs the finally block, which closes both
                            // streams.
                            callback.onCancelled();
                            return;
                        }
                    }
                }
                catch (IOException ignored) {
                } finally {
                    output.close();
                    if (input != null) {
                        input.close();
                    }
                }
            } else {
                response.close();
                callback.onError("Unexpected response code " + response.code());
            }
        } catch (IOException e) {
            callback.onError(e.getMessage());
        } finally {
            call.cancel();
        }
    }
    private void unzip() {
        if (zipPath.exists()) {
            try {
                // Opening the archive as a ZipFile first checks its structure, so a corrupt
                // archive throws here and is reported through onError before any entry is written.
                ZipFile file = new ZipFile(zipPath);
                file.close();

                ZipInputStream zipis = new ZipInputStream(new FileInputStream(zipPath));
                ZipEntry ze;
                while ((ze = zipis.getNextEntry()) != null){
                    File f = new File(storagePath, ze.getName());
                    // Canonicalizing resolves ".." segments, so an entry such as "../x" maps
                    // outside storagePath and fails the prefix check. Appending the separator also
                    // rejects sibling directories whose names merely begin with storagePath's
                    // name.
                    String canonicalPath = f.getCanonicalPath();
                    // reject entries that would escape the storage directory
                    if (!canonicalPath.startsWith(storagePath.getCanonicalPath() + File.separator)){
                        // The catch below reports it as an error.
                        zipis.close();
                        throw new IOException("Bad zip file path: "+canonicalPath);
                    }
                    if(ze.isDirectory()){
                        if(!f.exists()){
                            f.mkdirs();
                        }
                    }else{
                        // A file entry may come before the entry for its directory, so its parent
                        // directories are created here.
                        f.getParentFile().mkdirs();
                        // A file that already exists is overwritten.
                        if(f.exists() || f.createNewFile()){
                            FileOutputStream fout = new FileOutputStream(f);
                            byte[] buffer = new byte[8192];
                            int len;
                            while((len = zipis.read(buffer)) != -1){
                                fout.write(buffer, 0, len);
                            }
                            fout.close();
                        }
                    }
                    zipis.closeEntry();
                }

                Log.d(TAG, "UNZIPPED!");
                // onComplete fires only after every entry has been extracted.
                callback.onComplete();
                zipis.close();
            }
            catch (IOException e) {
                Log.d(TAG, "Error unzipping file " + e.getMessage());
                callback.onError(e.getMessage());
            }
        }
        // The archive is deleted after extraction has either succeeded or failed.
        zipPath.delete();
    }
}
