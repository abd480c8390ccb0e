/*
 * Downloads an image asynchronously into the local image file of the given name, using one shared
 * OkHttp client. The server.url property may first redirect the host, and the method returns at
 * once.
 */
package com.lorsanix.fine.helpers.Files.cache;

import android.content.Context;

import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.Files.FilesManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageLoader {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Fetches the image at url, off the main thread, into the local image file of that name.
     */
    public static void downloadImage(Context context, String url, String name, Context viewContext, int id, String key, String kind) {
        // The target file and its folder are resolved on the calling thread, before the request
        // starts.
        File target = FilesManager.getImageFile(context, name);
        Request request = new Request.Builder().url(APIService.url(url, "server.url")).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are only logged; the caller is never told.
                AppHelper.log();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, and try-with-resources closes the response
                // whatever happens.
                try (Response answer = response) {
                    // A non-success status leaves any existing file untouched, while a success
                    // overwrites it.
                    if (answer.isSuccessful()) {
                        Files.copy(answer.body().byteStream(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        });
    }
}
