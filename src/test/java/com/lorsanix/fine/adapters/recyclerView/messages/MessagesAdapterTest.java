/*
 * Robolectric tests that put MessagesAdapter into a RecyclerView inside a bare Activity and check
 * what its rows show and do. Each test builds message models and passes them to row(), which lays
 * the list out so rows get bound, then reads a row's views or waits for side effects. Upload
 * outcomes arrive through the UploadCallbacks instance and collect in reported, files travel to
 * and from the server named by the server.url system property, and stored messages are read back
 * through Realm.
 */
package com.lorsanix.fine.adapters.recyclerView.messages;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.TestApp;
import com.lorsanix.fine.helpers.Files.FilesManager;
import com.lorsanix.fine.interfaces.UploadCallbacks;
import com.lorsanix.fine.models.messages.MessagesModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.realm.Realm;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagesAdapterTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    /**
     * Holds the last upload outcome for each file kind: the reported MessagesModel, or the string
     * "failed". A later report for the same kind replaces the earlier one, and the concurrent map
     * lets the test thread poll while callbacks write.
     */
    private final Map<String, Object> reported = new ConcurrentHashMap<>();
    private final UploadCallbacks screen = new UploadCallbacks() {
        @Override
        public void onUploadFinished(String type, MessagesModel messagesModel) {
            reported.put(type, messagesModel);
        }

        @Override
        public void onUploadFailed(String type) {
            // A plain string marker, so tests tell failure from success with equals("failed") or
            // instanceof MessagesModel.
            reported.put(type, "failed");
        }
    };
    private Activity activity;
    private MessagesAdapter adapter;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new MessagesAdapter(activity, screen);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // With no item animator, data changes show in the next layout without waiting on
        // animations, so row() can read bound views at once.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    /** A stored file message; type is the file's field, its value the local path or server name. */
    private static MessagesModel message(int id, int senderID, String type, String file, boolean done) {
        // The recipient is 2 when TestApp.ALICE sends and ALICE otherwise; every unused file field
        // gets the literal string "null", which is how these messages mark a missing file.
        MessagesModel m = TestApp.message(id, senderID, senderID == TestApp.ALICE ? 2 : TestApp.ALICE, 0, "",
                type.equals("image") ? file : "null", type.equals("document") ? file : "null");
        m.setVideoFile(type.equals("video") ? file : "null");
        m.setAudioFile(type.equals("audio") ? file : "null");
        // Upload is pending only for a message from ALICE that is not done, and download only for
        // one she receives. For example message(2, 2, "image", "image_9_a.png", false) gets
        // fileUpload true and fileDownLoad false, so its row offers a download.
        m.setFileUpload(done || senderID != TestApp.ALICE);
        m.setFileDownLoad(done || senderID == TestApp.ALICE);
        return m;
    }

    private File local(String name, byte[] bytes) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private View row(List<MessagesModel> messages, int position) {
        adapter.setMessages(messages);
        // Both specs are EXACTLY, so the list is 1080 by 4000 pixels whatever its content; at that
        // height all rows of these tests are bound, not only the requested one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, and
        // this line would then throw NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Puts a file on the chat server as another client would, and returns its server name. */
    private static String uploaded(String type, byte[] bytes) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "f.bin", RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build();
        Request request = new Request.Builder().url(System.getProperty("server.url") + "files/" + type)
                .header("token", "token-bob").post(body).build();
        String answer = new OkHttpClient().newCall(request).execute().body().string();
        // Keeps only the value of the "url" field of the JSON answer; if there is no such field
        // the pattern does not match and the whole answer comes back unchanged.
        return answer.replaceAll(".*\"url\":\"([^\"]+)\".*", "$1");
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void bindsTextAndEachFileKind() throws Exception {
        List<MessagesModel> messages = Arrays.asList(TestApp.message(1, 2, 1, 0, "hello", "null", "null"),
                message(2, 2, "image", "image_9_a.png", false), message(3, 2, "audio", "audio_9_a.3gp", true),
                message(4, 2, "document", "document_9_plan.pdf", false));
        View text = row(messages, 0);
        assertEquals("hello", ((TextView) text.findViewById(R.id.message_text)).getText().toString());
        assertEquals(View.GONE, text.findViewById(R.id.media_layout).getVisibility());
        // An undownloaded image shows its download button, finished audio shows play, and the
        // undownloaded document is titled with its stored name and offers retry.
        assertEquals(View.VISIBLE, row(messages, 1).findViewById(R.id.download_image).getVisibility());
        assertEquals(View.VISIBLE, row(messages, 2).findViewById(R.id.play_audio).getVisibility());
        View document = row(messages, 3);
        assertEquals("document_9_plan.pdf", ((TextView) document.findViewById(R.id.document_title)).getText().toString());
        assertEquals(View.VISIBLE, document.findViewById(R.id.retry_download_document).getVisibility());
    }

    @Test
    public void eachUploadStoresTheServerFileAndReportsTheStoredMessage() throws Exception {
        Context context = activity;
        File video = local("clip.mp4", new byte[]{1, 2, 3});
        File audio = local("voice.3gp", new byte[]{4, 5});
        List<MessagesModel> messages = Arrays.asList(message(1, 1, "image", local("photo.png", PNG).getPath(), false),
                message(2, 1, "video", video.getPath(), false), message(3, 1, "audio", audio.getPath(), false),
                message(4, 1, "document", local("plan.pdf", new byte[]{6}).getPath(), false));
        // Only row 0 is requested, but the layout binds all four rows, and the test expects each
        // bound pending file to upload and report back.
        row(messages, 0);
        assertTrue(TestApp.await(() -> reported.size() == 4));
        MessagesModel image = (MessagesModel) reported.get("image");
        assertTrue(image.isFileUpload());
        assertTrue(image.getImageFile().matches("image_\\d+_photo.png"));
        MessagesModel stored = Realm.getDefaultInstance().where(MessagesModel.class).equalTo("id", 2).findFirst();
        assertEquals(stored, reported.get("video"));
        assertNull(stored.getVideoThumbnailFile());
        assertTrue(FilesManager.getVideoFile(context, stored.getVideoFile()).exists());
        String audioName = ((MessagesModel) reported.get("audio")).getAudioFile();
        // The audio is found under its new name while the original cache file is gone, so audio is
        // moved rather than copied.
        assertTrue(FilesManager.getFileAudio(context, audioName).exists());
        assertFalse(audio.exists());
        assertTrue(((MessagesModel) reported.get("document")).getDocumentFile().endsWith("_plan.pdf"));
    }

    @Test
    public void aRefusedOrFailedUploadReportsItsTypeAndNoUploadLeavesADialogOpen() throws Exception {
        // A zero-byte image is expected to be reported as "failed", and its stored message keeps
        // fileUpload false.
        row(new ArrayList<>(Arrays.asList(message(1, 1, "image", local("empty.png", new byte[0]).getPath(), false))), 0);
        assertTrue(TestApp.await(() -> "failed".equals(reported.get("image"))));
        assertFalse(Realm.getDefaultInstance().where(MessagesModel.class).equalTo("id", 1).findFirst().isFileUpload());
        row(Arrays.asList(message(3, 1, "audio", local("voice.3gp", new byte[]{4}).getPath(), false)), 0);
        assertTrue(TestApp.await(() -> reported.get("audio") instanceof MessagesModel));
        assertFalse(dialogShowing());

        String url = System.getProperty("server.url");
        // Nothing is expected to accept connections on port 1 of the loopback address, so the
        // document upload fails at the network; this only takes effect because the adapter reads
        // server.url at upload time.
        System.setProperty("server.url", "http://127.0.0.1:1/");
        try {
            row(Arrays.asList(message(2, 1, "document", local("plan.pdf", new byte[]{6}).getPath(), false)), 0);
            assertTrue(TestApp.await(() -> "failed".equals(reported.get("document"))));
            assertFalse(dialogShowing());
        } finally {
            System.setProperty("server.url", url);
        }
    }

    @Test
    public void aDownloadReportsProgressThenTheStoredFileAndAMissingFileFails() throws Exception {
        String name = uploaded("document", new byte[20000]);
        View document = row(Arrays.asList(message(1, 2, "document", name, false)), 0);
        document.findViewById(R.id.retry_download_document).performClick();
        assertTrue(TestApp.await(() -> document.findViewById(R.id.document_image).getVisibility() == View.VISIBLE));
        assertTrue(Realm.getDefaultInstance().where(MessagesModel.class).equalTo("id", 1).findFirst().isFileDownLoad());
        assertEquals(100, ((ProgressBar) document.findViewById(R.id.progress_download_document)).getProgress());
        assertEquals(20000, FilesManager.getFile(activity, "document", name).length());

        // An image name the server does not have: after the failed download the button shows again
        // and no local file is left behind.
        View image = row(Arrays.asList(message(2, 2, "image", "image_404_none.png", false)), 0);
        image.findViewById(R.id.download_image).performClick();
        assertTrue(TestApp.await(() -> image.findViewById(R.id.download_image).getVisibility() == View.VISIBLE));
        assertFalse(FilesManager.getImageFile(activity, "image_404_none.png").exists());
    }

    @Test
    public void theAudioTickerRunsToTheEndAndResetsTheRow() throws Exception {
        File audio = local("voice.3gp", new byte[]{1});
        // ShadowMediaPlayer reports a 3000 ms duration with no preparation delay for this path, so
        // playback ends after three simulated seconds; the one-byte file only has to exist.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View row = row(Arrays.asList(message(1, 1, "audio", audio.getPath(), true)), 0);
        row.findViewById(R.id.play_audio).performClick();
        TextView elapsed = row.findViewById(R.id.audio_current_duration);
        // Elapsed time shows as minutes and two-digit seconds; "0:02" means at least 2000 of 3000
        // ms played, and the seek bar is then expected past 50.
        assertTrue(TestApp.await(() -> elapsed.getText().toString().equals("0:02")));
        assertTrue(((SeekBar) row.findViewById(R.id.audio_seek_bar)).getProgress() > 50);
        // Once the adapter's mediaPlayer stops at the end of the clip, the row must be back at
        // progress 0 and "0:00".
        assertTrue(TestApp.await(() -> !adapter.mediaPlayer.isPlaying()));
        assertEquals(0, ((SeekBar) row.findViewById(R.id.audio_seek_bar)).getProgress());
        assertEquals("0:00", elapsed.getText().toString());
    }

    @Test
    public void aSentImageFromTheServerIsKeptLocally() throws Exception {
        // The image exists only on the server; binding a done message with that name is expected
        // to fetch it into FilesManager's image location.
        String name = uploaded("image", PNG);
        row(Arrays.asList(message(1, 1, "image", name, true)), 0);
        assertTrue(TestApp.await(() -> FilesManager.getImageFile(activity, name).exists()));
    }
}
