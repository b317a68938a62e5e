/*
 * Loads an image from a URI on a background thread and center-crops it to a view model's content
 * view. It then stores the result for a hearing-aid program through ImageStorage and reports the
 * file name to the host. Back on the UI thread, it dismisses the progress dialog and notifies the
 * listener. The constructor casts host and viewHolder to further types, so their runtime types
 * must match.
 */
package com.dornevia.falcon.drawables;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.dornevia.android.util.BitmapLoader;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.controls.dialogs.CloudProgressDialog;
import com.dornevia.falcon.home.HomeViewModel;
import com.dornevia.falcon.home.soundmenu.SoundMenuListener;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.util.ImageStorage;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class PhotoSaveTask extends AsyncTask<Void, Void, Void> {

    private CloudProgressDialog progressDialog;
    private final BaseViewModel viewHolder;
    private final SoundMenuListener listener;
    private final HearingAidProgram hearingAidSettings;
    private final Uri imageUri;
    @SuppressWarnings("WeakerAccess")
    private WeakReference<Context> contextRef;
    private final HomeViewModel host;
    private final String source;

    public PhotoSaveTask(HomeViewModel host, HearingAidProgram hearingAidSettings, Uri imageUri, BaseViewModel viewHolder,
                         CloudProgressDialog progressDialog, String source) {
        this.host = host;
        // The host must also be a Context, or this cast throws ClassCastException. The reference
        // here is weak, but the host field still holds it strongly.
        contextRef = new WeakReference<>((Context) host);
        // viewHolder must implement SoundMenuListener, since it receives the result in
        // onSaveFinished.
        this.listener = (SoundMenuListener)viewHolder;
        this.viewHolder = viewHolder;
        this.imageUri = imageUri;
        this.hearingAidSettings = hearingAidSettings;
        this.progressDialog = progressDialog;
        this.source = source;
    }

    @Override
    protected Void doInBackground(final Void... nothing) {
        // Throws NullPointerException if the Context has already been garbage collected.
        Context context = Objects.requireNonNull(contextRef.get());

        // Only the "gallery" source grants this app's own package read access to the URI before
        // loading.
        if (source.equals("gallery")) {
            context.grantUriPermission(context.getPackageName(), imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Bitmap bitmap = BitmapLoader.load(context, imageUri);
        // If loading yields null, nothing is saved and no picture update is made, but
        // onPostExecute still dismisses the dialog and notifies the listener.
        if (bitmap != null) {
            Bitmap output = BitmapCropper.cropToView(viewHolder.getContentView(), bitmap, false);
            bitmap.recycle();
            String filename = ImageStorage.saveBitmap(context, output,
                    hearingAidSettings.getProgramKey(), hearingAidSettings.getLocation(),
                    hearingAidSettings.getProgramTemplate());
            output.recycle();
            // Runs on the background thread, with the stored file name.
            host.updateProgramPicture(hearingAidSettings, filename);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        // Runs on the UI thread after doInBackground returns, and passes to onSaveFinished so
        // subclasses can override it.
        onSaveFinished(nothing);
    }

    protected void onSaveFinished(Void nothing) {
        progressDialog.dismiss();
        listener.onSelected(hearingAidSettings, source);
    }

}
