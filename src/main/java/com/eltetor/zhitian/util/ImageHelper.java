/*
 * Saves a bitmap as a quality-100 JPEG in a zhitian folder under the public pictures directory.
 * The file is named by the current time in milliseconds. It then asks the media scanner to index
 * the file so the gallery lists it.
 */
package com.eltetor.zhitian.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {

    /**
     * Writes the bitmap as a JPEG into the pictures folder and has the media scanner add it to the
     * gallery.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "zhitian");
        // If the folder is missing and can't be created, nothing is written and the caller gets no
        // signal.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here skips the scan broadcast for a file that may have been left partly
            // written.
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
