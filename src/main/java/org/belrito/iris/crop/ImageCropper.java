package org.belrito.iris.crop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.AuthorityUtils;

import java.io.File;

/** Gets an image for an attachment: a camera photo (result 1200) or a gallery pick (9163, or 9162). */
public class ImageCropper {

    private static String photoPath;

    /** The camera writes the photo to a new file under the app's Photos folder; getPhotoPath names it. */
    public static void takePhoto(Fragment fragment) {
        Context context = fragment.requireContext();
        File photo = new File(AppUtils.createDirectory(AppUtils.getStorageDir(), AppUtils.PHOTOS_FOLDER),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        photoPath = photo.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(context, AuthorityUtils.getAuthority(context), photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, 1200);
    }

    /** The document picker (9163, keeps a persistable grant); without one, any content picker (9162). */
    public static void pickFromGallery(Fragment fragment) {
        try {
            fragment.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), 9163);
        } catch (ActivityNotFoundException e) {
            fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 9162);
        }
    }

    public static String getPhotoPath() {
        return photoPath;
    }
}
