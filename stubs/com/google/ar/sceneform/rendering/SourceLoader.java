// Part of the Sceneform stand-in (com.google.ar.sceneform.rendering): reads a model or texture
// source, a URI (http, https, file, content, android.resource) or a resource id, off the main
// thread, and completes on the main thread as Sceneform's loaders do.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Function;

final class SourceLoader {
    private static final Executor IO = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "SceneformSourceLoader");
        thread.setDaemon(true);
        return thread;
    });

    interface Opener {
        InputStream open() throws IOException;
    }

    static Opener of(Context context, Uri uri) {
        return () -> {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
                }
                return connection.getInputStream();
            }
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream == null) throw new IOException("Cannot open " + uri);
            return stream;
        };
    }

    static Opener of(Context context, int resourceId) {
        return () -> context.getResources().openRawResource(resourceId);
    }

    /** Reads the whole source, turns it into a result off the main thread, completes on it. */
    static <T> CompletableFuture<T> load(Opener opener, Function<byte[], T> parser) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Handler main = new Handler(Looper.getMainLooper());
        IO.execute(() -> {
            try (InputStream stream = opener.open()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                T value = parser.apply(bytes.toByteArray());
                main.post(() -> result.complete(value));
            } catch (Exception | Error e) {
                main.post(() -> result.completeExceptionally(e));
            }
        });
        return result;
    }
}
