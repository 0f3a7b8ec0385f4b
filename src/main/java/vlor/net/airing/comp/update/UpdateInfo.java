/*
 * Downloads the APK of one newer version and can start its install. update() reuses an APK already
 * stored under the version's md5 key. Otherwise it fetches data.url with the client from
 * UpdateClient, streams the body into a temporary file while reporting whole-percent progress, and
 * renames that file into place. State events go to the UpdateStateListener and failures to the
 * error listener as DOWNLOAD_FAILED, each posted to the main looper. When data.isAutoInstall is
 * set, finishing also opens the package installer.
 */
package vlor.net.airing.comp.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import vlor.net.airing.comp.update.listener.UpdateErrorListener;
import vlor.net.airing.comp.update.listener.UpdateStateListener;

/**
 * A newer version found by UpdateClient. update() downloads its APK into the app's files dir and
 * hands it to the package installer through UpdateFileProvider.
 */
public class UpdateInfo {
    /**
     * The authority handed to UpdateFileProvider.getUriForFile when building the content URI for
     * the installer on Android N and later.
     */
    static final String AUTHORITY = "vlor.net.airing.updatefileprovider";

    private final Context context;
    private final UpdateData data;
    private final OkHttpClient client;
    private final UpdateErrorListener errorListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Not final: it is read only when each posted runnable runs on the main thread, so a listener
     * set after update() still gets the events that follow.
     */
    private UpdateStateListener stateListener;

    UpdateInfo(Context context, UpdateData data, OkHttpClient client, UpdateErrorListener errorListener) {
        this.context = context;
        this.data = data;
        this.client = client;
        this.errorListener = errorListener;
    }

    public UpdateData getData() {
        return data;
    }

    public void setStateListener(UpdateStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /** The APK of this version: files/update/<md5>.apk. */
    public File getApkFile() {
        // Example: md5 "abc" gives <filesDir>/update/abc.apk. The same version always maps to the
        // same file, which lets update() skip a repeat download.
        return new File(new File(context.getFilesDir(), "update"), data.md5 + ".apk");
    }

    public void update() {
        final File apk = getApkFile();
        // An APK already in place skips the network. In that case onStart and onProgress are never
        // sent, only onFinish.
        if (apk.exists()) {
            finish(apk);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) stateListener.onStart();
            }
        });
        client.newCall(new Request.Builder().url(data.url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException, so it is reported through fail()
                    // like a network error.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    download(response.body(), apk);
                    finish(apk);
                } catch (IOException e) {
                    fail(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Writes the body to a temporary file beside apk, reporting progress, then renames it. */
    private void download(ResponseBody body, File apk) throws IOException {
        // The body is written to "<name>.apk.tmp" and renamed only after the last byte. The final
        // file therefore exists only for a complete download, and the check in update() never
        // takes a partial one.
        File tmp = new File(apk.getPath() + ".tmp");
        apk.getParentFile().mkdirs();
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // Example: with total 2,000,000, done 8192 gives 0, and 1,000,000 bytes give 50. A
                // post goes out only when the whole percent changes, so there are at most 101
                // progress posts. An unknown length (contentLength -1) gives 0 throughout and
                // posts once.
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (stateListener != null) stateListener.onProgress(percent);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (!tmp.renameTo(apk)) throw new IOException("cannot rename " + tmp);
    }

    private void finish(final File apk) {
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) stateListener.onFinish();
                // Runs on the main thread after onFinish, so the listener sees the download done
                // before the installer opens.
                if (data.isAutoInstall) install(apk);
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = UpdateFileProvider.getUriForFile(context, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before N the installer reads the file itself, so it must be readable to it.
            apk.getParentFile().setExecutable(true, false);
            apk.setReadable(true, false);
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because context is the application context, and starting an activity from outside
        // an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void fail(final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    // Every download failure, including a bad HTTP status and a failed rename, is
                    // wrapped with code DOWNLOAD_FAILED.
                    errorListener.onError(new UpdateError(UpdateError.DOWNLOAD_FAILED, e.getMessage(), e));
                }
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public String toString() {
        return "UpdateInfo{" + data + "}";
    }
}
