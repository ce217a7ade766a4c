/*
 * A dialog that previews an image before it is sent. It shows the image from the URI string in its
 * arguments and adds a Send button. Through onCancel it records whether the user backed out, so
 * the owner can read isCancelled after the dialog closes.
 */
package org.belrito.iris.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseDialogFragment;

/**
 * The image about to be sent ("attachment_image_path"): Send closes it, Cancel or Back cancel it.
 * The chat sends the image when the preview closes without being cancelled.
 */
public class AttachmentPreviewFragment extends BaseDialogFragment {

    public static final String TAG = "AttachmentPreviewFragment";

    private boolean cancelled;

    public AttachmentPreviewFragment() {
        super(R.string.frag_attachment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // A null listener still closes the dialog when tapped, because AlertDialog buttons dismiss
        // by default, and cancelled stays false.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.send), (DialogInterface.OnClickListener) null);
        return dialog;
    }

    @Override
    protected View createContent() {
        ImageView image = new ImageView(getActivity());
        image.setAdjustViewBounds(true);
        // The fragment must be created with arguments holding this key, or getArguments fails
        // here.
        image.setImageURI(Uri.parse(getArguments().getString("attachment_image_path")));
        return image;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancellation reaches this method, through Back, touching outside or cancel(). A
        // plain dismiss after Send does not, so the flag tells the two outcomes apart.
        cancelled = true;
        super.onCancel(dialog);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
