/*
 * Checks for a newer app version. The builder collects the URL, the parser and the listeners, and
 * its check() makes a one-shot UpdateClient that sends a GET through OkHttp. The body is read
 * whole and handed to the parser. A result with hasUpdate becomes an UpdateInfo for the prompt
 * listener, and failures reach the error listener as UpdateError. OkHttp calls back on its own
 * thread, so every listener call is posted to the main looper. The OkHttpClient and error listener
 * are handed on to UpdateInfo for the APK download.
 */
package vlor.net.airing.comp.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import vlor.net.airing.comp.update.listener.UpdateErrorListener;
import vlor.net.airing.comp.update.listener.UpdatePromptCallback;
import vlor.net.airing.comp.update.listener.VersionResponseParserInterface;

/**
 * Version check: GETs the check URL, parses the body with the given parser and, when a newer
 * version is there, hands it to the prompt listener (on the main thread).
 */
public class UpdateClient {
    private final Context context;
    private final String url;
    private final boolean manual;
    private final UpdateErrorListener errorListener;
    private final VersionResponseParserInterface parser;
    private final UpdatePromptCallback promptListener;
    /**
     * Shared with each UpdateInfo made from this check, so the APK download goes through the same
     * client.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UpdateClient(UpdateClientBuilder builder) {
        context = builder.context;
        url = builder.url;
        manual = builder.manual;
        errorListener = builder.errorListener;
        parser = builder.parser;
        promptListener = builder.promptListener;
    }

    /**
     * Returns at once, and the result arrives later through the listeners. url must be set before
     * this runs, since the request is built from it right away.
     */
    public void check() {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(new UpdateError(UpdateError.CHECK_FAILED, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reads the whole body as a string. Any exception here, including one thrown
                    // by the parser, ends in the catch below as CHECK_FAILED.
                    UpdateData data = parser.parse(response.body().string());
                    // There are three outcomes: no data is a failure, an update prompts, and no
                    // update is reported only for a manual check. An automatic check that finds
                    // nothing calls no listener at all.
                    if (data == null) {
                        error(new UpdateError(UpdateError.CHECK_FAILED, "no version data", null));
                    } else if (data.hasUpdate) {
                        prompt(new UpdateInfo(context, data, client, errorListener));
                    } else if (manual) {
                        // A check the user asked for is told that this is the newest version.
                        error(new UpdateError(UpdateError.CHECK_NO_NEWER_VERSION, "no newer version", null));
                    }
                } catch (Exception e) {
                    error(new UpdateError(UpdateError.CHECK_FAILED, e.getMessage(), e));
                } finally {
                    // Closes the response on every path, including after a parser exception.
                    response.close();
                }
            }
        });
    }

    private void prompt(final UpdateInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (promptListener != null) promptListener.onPrompt(info);
            }
        });
    }

    private void error(final UpdateError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) errorListener.onError(error);
            }
        });
    }

    public static class UpdateClientBuilder {
        private final Context context;
        private String url;
        private boolean manual;
        private UpdateErrorListener errorListener;
        private VersionResponseParserInterface parser;
        private UpdatePromptCallback promptListener;

        public UpdateClientBuilder(Context context) {
            // Keeps the application context, since UpdateInfo holds it across the download and
            // uses it to start the installer.
            this.context = context.getApplicationContext();
        }

        public UpdateClientBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public UpdateClientBuilder setManual(boolean manual) {
            this.manual = manual;
            return this;
        }

        public UpdateClientBuilder setOnErrorListener(UpdateErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public UpdateClientBuilder setParser(VersionResponseParserInterface parser) {
            this.parser = parser;
            return this;
        }

        public UpdateClientBuilder setOnPromptListener(UpdatePromptCallback promptListener) {
            this.promptListener = promptListener;
            return this;
        }

        /** Builds the client and starts the check. */
        public void check() {
            // Each call makes a new client from the builder's current values, so one builder can
            // run several checks.
            new UpdateClient(this).check();
        }
    }
}
