package com.alvivia.edu345.os.util.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.alvivia.edu345.os.entity.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap helpers: decoding local and cached images, scaling, round avatars, upload copies.
 */
public final class ImageUtil {

    private static final int RESULT_CROP_IMAGE = 101;
    /** longest side of a decoded image when no size is asked for */
    private static final int DEFAULT_SIZE = 1024;

    /**
     * A cached image: fileName is a full path, a file in dirName, or a URL cached in dirName under
     * FileUtils.toFileName. size > 0 scales the image to that many px; null when not decodable.
     */
    public static Bitmap getImageBitmap(Context context, String dirName, String fileName, int size) {
        if (fileName == null) {
            return null;
        }
        String path = fileName;
        if (!FileUtils.isExist(path)) {
            path = FileUtils.getFullName(dirName, fileName);
            if (!FileUtils.isExist(path)) {
                path = FileUtils.getFullName(dirName, FileUtils.toFileName(fileName));
            }
        }
        return size > 0 ? getBitmapByPath(path, size) : decodeFile(path);
    }

    public static Bitmap decodeFile(String path) {
        return decodeSampled(path, DEFAULT_SIZE);
    }

    /** The image scaled so that its longest side is size px. */
    public static Bitmap getBitmapByPath(String path, int size) {
        Bitmap bitmap = decodeSampled(path, size);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return zoomBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }

    /** Decodes the image upright (by its EXIF orientation) and turns it by degrees more. */
    public static Bitmap getRotateBitmap(String path, int degrees) {
        Bitmap bitmap = decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int exif = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                exif = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                exif = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                exif = 270;
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int angle = (exif + degrees) % 360;
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The bitmap cut to a circle (round avatar). */
    public static Bitmap getCycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    public static Bitmap getCycleBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return getCycleBitmap(((BitmapDrawable) drawable).getBitmap());
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return getCycleBitmap(bitmap);
    }

    /** Opens the system crop screen for a square image written to output (request code 101). */
    public static void cropImage(Activity activity, Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        activity.startActivityForResult(intent, RESULT_CROP_IMAGE);
    }

    /**
     * Writes the upload copy of srcPath to targetPath: an image larger than maxBytes is
     * re-compressed as JPEG until it fits, anything else is copied. [0] = the file to upload.
     */
    public static String[] saveQualFile(String srcPath, String targetPath, int maxBytes) {
        File src = new File(srcPath);
        try {
            if (src.length() > maxBytes) {
                Bitmap bitmap = getRotateBitmap(srcPath, 0);
                if (bitmap != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int quality = 90;
                    do {
                        bos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                        quality -= 10;
                    } while (bos.size() > maxBytes && quality > 10);
                    OutputStream out = new FileOutputStream(targetPath);
                    try {
                        bos.writeTo(out);
                    } finally {
                        out.close();
                    }
                    return new String[] { targetPath };
                }
            }
            if (!src.getAbsolutePath().equals(new File(targetPath).getAbsolutePath())) {
                InputStream in = new FileInputStream(src);
                try {
                    OutputStream out = new FileOutputStream(targetPath);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
            return new String[] { targetPath };
        } catch (Exception e) {
            e.printStackTrace();
            return new String[] { srcPath };
        }
    }

    /** All images of the device, newest first. */
    public static List<ImageItem> getImageList(Context context) {
        List<ImageItem> list = new ArrayList<ImageItem>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(1);
                item.thumbnailPath = item.imagePath;
                list.add(item);
            }
            cursor.close();
        }
        return list;
    }

    private static Bitmap decodeSampled(String path, int maxSide) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
