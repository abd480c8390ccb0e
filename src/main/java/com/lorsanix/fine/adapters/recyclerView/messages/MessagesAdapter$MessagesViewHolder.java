package com.lorsanix.fine.adapters.recyclerView.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.api.APIFiles;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.AudioController;
import com.lorsanix.fine.helpers.Files.FilesManager;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.helpers.UtilsTime;
import com.lorsanix.fine.interfaces.DownloadCallbacks;
import com.lorsanix.fine.interfaces.UploadCallbacks;
import com.lorsanix.fine.models.messages.FilesResponse;
import com.lorsanix.fine.models.messages.MessagesModel;
import com.lorsanix.fine.models.users.contacts.ContactsModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.realm.Realm;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One message row: its text or file, the file's upload or download, and audio playback.
 */
public class MessagesAdapter$MessagesViewHolder extends RecyclerView.ViewHolder {

    private static final String SERVER = "http://chat-server.example/";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    final Context context;
    final MessagesAdapter adapter;
    final UploadCallbacks uploadCallbacks;
    final AudioController audioController;

    final TextView messageText;
    final View mediaLayout;
    final ImageView imageFile;
    final ProgressBar mProgressDownloadImageInitial;
    final ProgressBar mProgressDownloadImage;
    final View cancelDownloadImage;
    final View downloadImage;
    final ProgressBar mProgressDownloadVideoInitial;
    final ProgressBar mProgressDownloadVideo;
    final View cancelDownloadVideo;
    final View downloadVideo;
    final View audioLayout;
    final ImageView userAudioImage;
    final ProgressBar mProgressDownloadAudioInitial;
    final ProgressBar mProgressDownloadAudio;
    final View cancelDownloadAudio;
    final View retryDownloadAudio;
    final View playBtnAudio;
    final SeekBar audioSeekBar;
    final TextView audioCurrentDurationAudio;
    final View documentLayout;
    final TextView documentTitle;
    final ImageView documentImage;
    final ProgressBar mProgressDownloadDocumentInitial;
    final ProgressBar mProgressDownloadDocument;
    final View cancelDownloadDocument;
    final View retryDownloadDocument;

    private MessagesModel message;
    private Call download;
    /** Picasso keeps its targets weakly: the row holds the ones it loads into. */
    private Target imageTarget;
    private Target audioTarget;

    MessagesAdapter$MessagesViewHolder(View row, MessagesAdapter adapter) {
        super(row);
        this.context = adapter.context;
        this.adapter = adapter;
        this.uploadCallbacks = adapter.uploadCallbacks;
        this.audioController = new AudioController(new MessagesAdapter$MessagesViewHolder$3(this, adapter), adapter.mediaPlayer);
        messageText = row.findViewById(R.id.message_text);
        mediaLayout = row.findViewById(R.id.media_layout);
        imageFile = row.findViewById(R.id.image_file);
        mProgressDownloadImageInitial = row.findViewById(R.id.progress_download_image_initial);
        mProgressDownloadImage = row.findViewById(R.id.progress_download_image);
        cancelDownloadImage = row.findViewById(R.id.cancel_download_image);
        downloadImage = row.findViewById(R.id.download_image);
        mProgressDownloadVideoInitial = row.findViewById(R.id.progress_download_video_initial);
        mProgressDownloadVideo = row.findViewById(R.id.progress_download_video);
        cancelDownloadVideo = row.findViewById(R.id.cancel_download_video);
        downloadVideo = row.findViewById(R.id.download_video);
        audioLayout = row.findViewById(R.id.audio_layout);
        userAudioImage = row.findViewById(R.id.user_audio_image);
        mProgressDownloadAudioInitial = row.findViewById(R.id.progress_download_audio_initial);
        mProgressDownloadAudio = row.findViewById(R.id.progress_download_audio);
        cancelDownloadAudio = row.findViewById(R.id.cancel_download_audio);
        retryDownloadAudio = row.findViewById(R.id.retry_download_audio);
        playBtnAudio = row.findViewById(R.id.play_audio);
        audioSeekBar = row.findViewById(R.id.audio_seek_bar);
        audioCurrentDurationAudio = row.findViewById(R.id.audio_current_duration);
        documentLayout = row.findViewById(R.id.document_layout);
        documentTitle = row.findViewById(R.id.document_title);
        documentImage = row.findViewById(R.id.document_image);
        mProgressDownloadDocumentInitial = row.findViewById(R.id.progress_download_document_initial);
        mProgressDownloadDocument = row.findViewById(R.id.progress_download_document);
        cancelDownloadDocument = row.findViewById(R.id.cancel_download_document);
        retryDownloadDocument = row.findViewById(R.id.retry_download_document);

        downloadImage.setOnClickListener(v -> download("image", mProgressDownloadImageInitial));
        downloadVideo.setOnClickListener(v -> download("video", mProgressDownloadVideoInitial));
        retryDownloadAudio.setOnClickListener(v -> download("audio", mProgressDownloadAudioInitial));
        retryDownloadDocument.setOnClickListener(v -> download("document", mProgressDownloadDocumentInitial));
        View.OnClickListener cancel = v -> download.cancel();
        cancelDownloadImage.setOnClickListener(cancel);
        cancelDownloadVideo.setOnClickListener(cancel);
        cancelDownloadAudio.setOnClickListener(cancel);
        cancelDownloadDocument.setOnClickListener(cancel);
        playBtnAudio.setOnClickListener(v -> playAudio());
    }

    /** The kind of file a message carries, or null for a text message. */
    public static String type(MessagesModel m) {
        if (!"null".equals(m.getImageFile())) {
            return "image";
        }
        if (!"null".equals(m.getVideoFile())) {
            return "video";
        }
        if (!"null".equals(m.getAudioFile())) {
            return "audio";
        }
        return "null".equals(m.getDocumentFile()) ? null : "document";
    }

    private static String fileName(MessagesModel m, String type) {
        switch (type) {
            case "image":
                return m.getImageFile();
            case "video":
                return m.getVideoFile();
            case "audio":
                return m.getAudioFile();
            default:
                return m.getDocumentFile();
        }
    }

    /** The local copy: the path a not yet uploaded file still holds, else the file of that name. */
    private File localFile(MessagesModel m, String type) {
        File path = new File(fileName(m, type));
        return path.isAbsolute() ? path : FilesManager.getFile(context, type, fileName(m, type));
    }

    void bind(MessagesModel m) {
        message = m;
        String type = type(m);
        messageText.setText(m.getMessage());
        messageText.setVisibility(m.getMessage() == null || m.getMessage().isEmpty() ? View.GONE : View.VISIBLE);
        for (View view : new View[]{mediaLayout, audioLayout, documentLayout, mProgressDownloadImageInitial,
                mProgressDownloadImage, cancelDownloadImage, downloadImage, mProgressDownloadVideoInitial,
                mProgressDownloadVideo, cancelDownloadVideo, downloadVideo, mProgressDownloadAudioInitial,
                mProgressDownloadAudio, cancelDownloadAudio, retryDownloadAudio, mProgressDownloadDocumentInitial,
                mProgressDownloadDocument, cancelDownloadDocument, retryDownloadDocument}) {
            view.setVisibility(View.GONE);
        }
        if (type == null) {
            return;
        }
        boolean mine = m.getSenderID() == PreferenceManager.getCurrentUserId(context);
        if (mine && !m.isFileUpload() && adapter.uploads.add(m.getId())) {
            upload(m, type);
        }
        boolean waiting = !mine && !m.isFileDownLoad();
        switch (type) {
            case "image":
                updateImageLayout();
                if (waiting) {
                    imageFile.setImageResource(R.drawable.image_placeholder);
                    downloadImage.setVisibility(View.VISIBLE);
                } else {
                    showImage(m);
                }
                break;
            case "video":
                updateVideoLayout();
                showVideoThumbnail(m);
                if (waiting) {
                    downloadVideo.setVisibility(View.VISIBLE);
                } else {
                    bindVideo(m);
                }
                break;
            case "audio":
                audioLayout.setVisibility(View.VISIBLE);
                showSenderImage(m);
                retryDownloadAudio.setVisibility(waiting ? View.VISIBLE : View.GONE);
                playBtnAudio.setVisibility(waiting ? View.GONE : View.VISIBLE);
                audioSeekBar.setEnabled(!waiting);
                break;
            default:
                documentLayout.setVisibility(View.VISIBLE);
                documentTitle.setText(new File(m.getDocumentFile()).getName());
                retryDownloadDocument.setVisibility(waiting ? View.VISIBLE : View.GONE);
                documentImage.setVisibility(waiting ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /** Uploads my file message once; $18 to $21 take the server's answer. Only $18 and $19 close a dialog. */
    private void upload(MessagesModel m, String type) {
        if (type.equals("image") || type.equals("video")) {
            AppHelper.showDialog(context, context.getString(R.string.uploading));
        }
        File file = localFile(m, type);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        retrofit2.Call<FilesResponse> call = APIService.create(context).createService(APIFiles.class, SERVER).upload(type, part);
        // The video and audio tasks copy the local file once the stored row holds the server's
        // name: they get an unstored model that keeps the local path.
        MessagesModel source = new MessagesModel();
        source.setVideoFile(file.getPath());
        source.setAudioFile(file.getPath());
        switch (type) {
            case "image":
                new MessagesAdapter$MessagesViewHolder$18(this, call, m.getId(), type).execute();
                break;
            case "video":
                new MessagesAdapter$MessagesViewHolder$19(this, call, m.getId(), source, type).execute();
                break;
            case "audio":
                new MessagesAdapter$MessagesViewHolder$20(this, call, m.getId(), source, type).execute();
                break;
            default:
                new MessagesAdapter$MessagesViewHolder$21(this, call, m.getId(), type).execute();
                break;
        }
    }

    /** Downloads the row's file into its local file, reporting through $2. */
    private void download(String type, View initialProgress) {
        DownloadCallbacks callbacks = new MessagesAdapter$MessagesViewHolder$2(this, adapter);
        int messageId = message.getId();
        String name = fileName(message, type);
        File target = FilesManager.getFile(context, type, name);
        initialProgress.setVisibility(View.VISIBLE);
        (type.equals("image") ? downloadImage : type.equals("video") ? downloadVideo
                : type.equals("audio") ? retryDownloadAudio : retryDownloadDocument).setVisibility(View.GONE);
        Request request = new Request.Builder().url(APIService.url(SERVER + "files/" + type + "/" + name, "server.url")).build();
        download = CLIENT.newCall(request);
        download.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                target.delete();
                adapter.handler.post(() -> callbacks.onDownloadFailed(type));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response; InputStream in = answer.body().byteStream();
                     OutputStream out = new FileOutputStream(target)) {
                    if (!answer.isSuccessful()) {
                        throw new IOException("HTTP " + answer.code());
                    }
                    long total = answer.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = UtilsTime.getProgressPercentage(done, total);
                        adapter.handler.post(() -> callbacks.onDownloadProgress(progress, type));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                adapter.handler.post(() -> {
                    Realm realm = WhatsCloneApplication.getRealm();
                    MessagesModel stored = realm.where(MessagesModel.class).equalTo("id", messageId).findFirst();
                    realm.a(transaction -> stored.setFileDownLoad(true));
                    realm.close();
                    callbacks.onDownloadFinished(type, stored);
                });
            }
        });
    }

    void updateImageLayout() {
        mediaLayout.setVisibility(View.VISIBLE);
    }

    void updateVideoLayout() {
        mediaLayout.setVisibility(View.VISIBLE);
    }

    /** The local image, else a sent image from the server, which $6 keeps. */
    void showImage(MessagesModel m) {
        File local = localFile(m, "image");
        if (local.exists()) {
            imageTarget = new MessagesAdapter$MessagesViewHolder$5(this);
            Picasso.with(context).load(local).placeholder(R.drawable.image_placeholder).into(imageTarget);
        } else {
            imageTarget = new MessagesAdapter$MessagesViewHolder$6(this, m.getImageFile(), m);
            Picasso.with(context).load(APIService.url(SERVER + "image/messageImage/" + m.getImageFile(), "server.url"))
                    .placeholder(R.drawable.image_placeholder).into(imageTarget);
        }
    }

    void showVideoThumbnail(MessagesModel m) {
        imageFile.setImageResource(R.drawable.image_placeholder);
        String thumbnail = m.getVideoThumbnailFile();
        if (thumbnail != null && !"null".equals(thumbnail)) {
            File local = FilesManager.getImageFile(context, thumbnail);
            imageTarget = new MessagesAdapter$MessagesViewHolder$7(this);
            (local.exists() ? Picasso.with(context).load(local)
                    : Picasso.with(context).load(APIService.url(SERVER + "image/messageImage/" + thumbnail, "server.url")))
                    .placeholder(R.drawable.image_placeholder).into(imageTarget);
        }
    }

    /** A tap on the thumbnail plays the local video. */
    void bindVideo(MessagesModel m) {
        File local = localFile(m, "video");
        imageFile.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(local), "video/*").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }

    /** The sender's image on an audio row, which $4 also keeps. */
    private void showSenderImage(MessagesModel m) {
        userAudioImage.setImageResource(R.drawable.image_placeholder);
        Realm realm = WhatsCloneApplication.getRealm();
        ContactsModel sender = realm.where(ContactsModel.class).equalTo("id", m.getSenderID()).findFirst();
        realm.close();
        if (sender != null && sender.getImage() != null && !"null".equals(sender.getImage())) {
            audioTarget = new MessagesAdapter$MessagesViewHolder$4(this, sender.getImage(), getAdapterPosition());
            Picasso.with(context).load(APIService.url(SERVER + "image/rowImage/" + sender.getImage(), "server.url"))
                    .placeholder(R.drawable.image_placeholder).into(audioTarget);
        }
    }

    /** Plays the row's audio on the list's player, or pauses it. */
    private void playAudio() {
        if (adapter.mediaPlayer.isPlaying()) {
            audioController.pausePlaying();
            return;
        }
        try {
            adapter.mediaPlayer.reset();
            adapter.mediaPlayer.setDataSource(localFile(message, "audio").getPath());
            adapter.mediaPlayer.prepare();
        } catch (IOException e) {
            AppHelper.log();
            return;
        }
        adapter.mediaPlayer.setOnCompletionListener(player -> audioController.updateProgress(100));
        adapter.mediaPlayer.start();
        playBtnAudio.setSelected(true);
        adapter.handler.post(new MessagesAdapter$MessagesViewHolder$22(this));
    }

    void resetAudioPlayer() {
        playBtnAudio.setSelected(false);
        audioSeekBar.setProgress(0);
        audioCurrentDurationAudio.setText(UtilsTime.formatTime(0));
    }
}
