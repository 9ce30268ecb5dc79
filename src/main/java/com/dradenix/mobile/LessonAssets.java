/*
 * Downloads lesson asset bundles by URL and manages their files under the app's private "Assets"
 * directory. It answers JavaScript through promises and device events. Each URL maps to a storage
 * directory taken from its path and to a zip in "Assets/Downloads", and each of these paths goes
 * through fileWithin, which refuses anything that resolves outside its base. download keeps at
 * most one Downloader per URL in the downloads table. Its callbacks emit "completed" or "failed"
 * and drop the entry, so getProgress and cancelDownload only see downloads still in progress. An
 * "iv" file in a storage directory marks a lesson's assets as present.
 */
package com.dradenix.mobile;

import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dradenix.mobile.lesson_assets.Downloader;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.commons.io.FileUtils;

public class LessonAssets extends AbstractLessonAssets {
    private String TAG = "LessonAssets";
    private ReactApplicationContext context;
    private File assetBaseDirectory;
    private File tempDownloadDirectory;
    private Hashtable<String, Downloader> downloads;

    public LessonAssets(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;

        assetBaseDirectory = new File(reactContext.getFilesDir(), "Assets");
        tempDownloadDirectory = new File(assetBaseDirectory, "Downloads");
        downloads = new Hashtable<>();


    }

    @ReactMethod
    public void getSize(Promise promise) {
        if (assetBaseDirectory.exists()) {
            try {
                promise.resolve((int) FileUtils.sizeOfDirectory(assetBaseDirectory));
            } catch(Exception error) {
                promise.reject("Failed to calculate asset size", error);

            }
        } else {
            // A missing base directory means nothing has been downloaded, so the size is reported
            // as 0 rather than rejected.
            promise.resolve(0);
        }
    }

    @ReactMethod
    public void download(String url) {
        try {
            // Both directories are created on every call because removeAll may have deleted the
            // whole tree since the last download.
            assetBaseDirectory.mkdirs();
            tempDownloadDirectory.mkdirs();
            Downloader downloader = downloads.get(url);
            // A second call for a URL that is still downloading is only logged, so one URL never
            // has two Downloaders at once.
            if (downloader == null) {
                downloader = new Downloader(url, zipPathFor(url), storagePathFor(url), new Downloader.Callback() {
                    @Override
                    public void onComplete() {
                        WritableMap payload = new WritableNativeMap();
                        payload.putString("url", url);

                        sendEvent("completed", payload);

                        // The zip is deleted after the "completed" event is sent; the lesson's
                        // storage directory is kept.
                        removeZipFor(url);
                        downloads.remove(url);
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelling only drops the table entry, so a later download() for the
                        // same URL starts a new Downloader.
                        downloads.remove(url);
                        Log.d(TAG, "Removed download" + downloads.size());
                    }

                    @Override
                    public void onError(String error) {
                        WritableMap payload = new WritableNativeMap();
                        payload.putString("url", url);
                        payload.putString("error", error);

                        sendEvent("failed", payload);
                        // On failure the zip and the lesson's storage directory are both deleted.
                        // If deleting the directory fails, that is only logged, and the entry is
                        // still removed.
                        removeZipFor(url);
                        try {
                            removeAssetsFor(url);
                        } catch (IOException e) {
                            Log.d(TAG, "Failed to remove assets: " + e.getMessage());
                        }
                        downloads.remove(url);

                    }
                });
                createStorageFor(url);
                downloader.start();
                downloads.put(url, downloader);
            } else {
                Log.d(TAG, "Download already started" + url);
            }
        } catch(SecurityException security_exception) {
            // fileWithin throws SecurityException when the URL's path would land outside the asset
            // directories; the "failed" event then carries the URL but no "error" key.
            WritableMap payload = new WritableNativeMap();
            payload.putString("url", url);
            sendEvent("failed", payload);
        }
    }

    @ReactMethod
    public void cancelDownload(String url) {
        Downloader downloader = downloads.get(url);

        if (downloader != null) {
            downloader.cancel();
        }
    }

    @ReactMethod
    public void assetsExist(String url, Promise promise) {
        // The "iv" file is the marker for a present lesson; the directory on its own does not
        // count.
        if (new File(storagePathFor(url), "iv").exists()) {
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void removeAssets(String url, Promise promise) {
        if (new File(storagePathFor(url), "iv").exists()) {
            try {
                removeAssetsFor(url);
                promise.resolve(true);

            } catch (IOException e) {
                promise.reject("RemoveAssetsFailed", "Could not remove all assets", e);
                Log.d(TAG, "Failed to remove assets: " + e.getMessage());

            }
        } else {
            // With no "iv" marker this resolves true without deleting anything, even if the
            // directory holds other files.
            promise.resolve(true);
        }
    }

    @ReactMethod
    public void removeAll(Promise promise) {
        if (assetBaseDirectory.exists()) {
            try {
                FileUtils.deleteDirectory(assetBaseDirectory);
                promise.resolve(true);

            } catch(IOException exception) {
                Log.d(TAG, "Failed to remove assets: " + exception.getMessage());
                promise.reject("RemoveAssetsFailed", "Could not remove all assets", exception);
            }
        } else {
            promise.resolve(true);
        }
    }

    @ReactMethod
    public void getProgress(String url, Promise promise) {
        Downloader downloader = downloads.get(url);
        if (downloader != null) {
            // progress is read straight from the Downloader; once a download ends its entry is
            // gone and this resolves null.
            promise.resolve(downloader.progress);
        } else {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void path(String url, Promise promise) {
        promise.resolve(storagePathFor(url).getAbsolutePath());
    }

    @ReactMethod
    public void content(String url, Promise promise) {
        File jsonPath = jsonPathFor(url);
        File ivPath = ivPathFor(url);
        String basePath = storagePathFor(url).getAbsolutePath();

        // Both files are required. "encrypted" is the text of the lesson_ file, "iv" is the marker
        // file's text, and "path" is the storage directory with a trailing slash.
        if (jsonPath.exists() && ivPath.exists()) {
            WritableMap assetGroup = new WritableNativeMap();
            try {
                assetGroup.putString("encrypted", FileUtils.readFileToString(jsonPath, "UTF-8"));
                assetGroup.putString("iv", FileUtils.readFileToString(ivPath, "UTF-8"));
                assetGroup.putString("path", basePath+"/");
                promise.resolve(assetGroup);
            } catch (IOException e) {
                promise.reject("ContentReadFailed", "Could not read content", e);
            }
        } else {
            promise.reject("ContentReadFailed", "Could not read content");
        }
    }

    @Override
    public void sendEvent(String name, WritableMap payload) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, payload);
    }

    private boolean removeZipFor(String url) {
        return zipPathFor(url).delete();
    }

    private void removeAssetsFor(String url) throws IOException {
        FileUtils.deleteDirectory(storagePathFor(url));
    }

    private void createStorageFor(String url) {
        storagePathFor(url).mkdirs();
    }

    private File storagePathFor(String url) {
        String uuid = Uri.parse(url).getPath().replace(".zip", "");
        return fileWithin(assetBaseDirectory, uuid);
    }

    /**
     * Returns base/child unchanged when it stays within base, including base itself; otherwise, or
     * when a path cannot be resolved, it throws SecurityException.
     */
    private File fileWithin(File base, String child) {
        File file = new File(base, child);
        try {
            // Canonical paths resolve ".." and symbolic links before the prefix check. The added
            // separator stops a sibling such as "Assets2" from passing as inside "Assets".
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
                throw new SecurityException("Path outside asset directory: " + child);
            }
        } catch (IOException e) {
            throw new SecurityException("Could not resolve asset path: " + child);
        }
        return file;
    }

    private File ivPathFor(String url) {
        return new File(storagePathFor(url), "iv");
    }

    private File jsonPathFor(String url) {
        String jsonFileName = "lesson_" + Uri.parse(url).getLastPathSegment().replace(".zip", "");
        return fileWithin(storagePathFor(url), jsonFileName);
    }

    private File zipPathFor(String url) {
        return fileWithin(tempDownloadDirectory, Uri.parse(url).getLastPathSegment());
    }


    @Override
    public String getName() {
        return "LessonAssets";
    }
}
