/*
 * Image helpers: a timestamp file name, saving a bitmap as JPEG, and a rounded-corner copy of a
 * bitmap. toRoundCorner draws a white rounded rectangle on a transparent canvas as a mask and then
 * draws the source through it with SRC_IN.
 */
package com.callanix.talent.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具：生成图片文件名、保存 JPG、圆角图。
 */
public class ImageUtils {
    private static final String LOG_TAG = "ImageUtils";

    /**
     * 按当前时间生成图片文件名（不含后缀），如 "20131026153012345".
     */
    public static String generateImageName() {
        // Millisecond precision; two calls in the same millisecond give the same name, so saving
        // under both would overwrite the first file.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * 把图片以 JPG 存到 filePath。
     *
     * @return 保存成功时为 true
     */
    public static boolean saveBitmap2JPG(Bitmap bitmap, String filePath) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // Quality 100 is the highest JPEG quality; when compress reports false, that value is
            // returned without a log entry.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            MLog.e(LOG_TAG, "saveBitmap2JPG failed: " + filePath + " " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 生成圆角的图片.
     *
     * @param pixels 圆角半径（像素）
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // ARGB_8888 has an alpha channel, which the corners need to stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so only the rounded rectangle will carry
        // alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // Only the shape's alpha matters as the mask; pixels serves as both the x and the y
        // radius.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
        // shows inside the rounded rectangle and the corners stay clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect as source and destination draws the bitmap at its own size, without
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
