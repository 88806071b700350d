/*
 * Takes one photo when the alarm rings. runAction shows a dialog with a camera preview and opens
 * the camera once the preview surface exists. After a one-second delay it takes a JPEG, writes it
 * under a timestamped name, then releases the camera and closes the dialog. mCamera is the state
 * shared by the callbacks. releaseCamera clears it, so release can run from several paths but
 * takes effect once. The task has no fields, so the form is hidden and validation always passes.
 */
package com.callanix.talent.clock.addintimer;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.MLog;
import com.zalvedor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照任务：闹钟响起时在预览窗口（camera_preview）打开相机，稍候拍一张照片，
 * 保存到 ZalveDorApp.DIR_CLOCK_IMAGES 后关闭预览。
 */
public class CameraTimer extends Addintimer {

    /**
     * 预览开始后等相机对焦、测光的时间。
     */
    private static final long TAKE_PICTURE_DELAY_MILLIS = 1000;

    /**
     * Non-null only between a successful open in surfaceCreated and the first releaseCamera.
     */
    private Camera mCamera;

    public CameraTimer() {
        super(TYPE_CAMERA, R.string.main_activity_add_clock_add_photo, R.string.clock_period_no_repeat,
                new String[]{"拍照"}, new String[]{"take"});
    }

    /**
     * 预览窗口显示在响铃页面上，拍完前页面不能关闭。
     */
    @Override
    public boolean isSilenceMode() {
        // The ringing screen must stay open while the preview dialog, which is attached to it,
        // takes the picture.
        return false;
    }

    @Override
    public void runAction(Activity activity) {
        MLog.v(LOG_TAG, "Run timer: " + toProtocol());
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.camera_preview);
        // The camera cannot be opened until the surface exists, so the work starts in
        // surfaceCreated, which runs after dialog.show below.
        final SurfaceView surfaceView = (SurfaceView) dialog.findViewById(R.id.surfaceview);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    mCamera = Camera.open();
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                    // The picture is taken after the preview has run for
                    // TAKE_PICTURE_DELAY_MILLIS.
                    surfaceView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            takePicture(dialog);
                        }
                    }, TAKE_PICTURE_DELAY_MILLIS);
                } catch (Exception e) {
                    MLog.e(LOG_TAG, "Open camera failed", e);
                    // Any failure opening the camera or starting the preview closes the dialog,
                    // and surfaceDestroyed then releases whatever was opened.
                    dialog.dismiss();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Runs when the dialog closes for any reason, so the camera is freed even if the
                // picture was never taken.
                releaseCamera();
            }
        });
        dialog.show();
    }

    private void takePicture(final Dialog dialog) {
        // The dialog may already be closed and the camera released before the delayed call
        // arrives; then nothing is taken.
        if (mCamera == null) {
            return;
        }
        try {
            // Shutter and raw callbacks are null; only the JPEG callback is used, and it receives
            // the encoded bytes.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    savePicture(data);
                    // Released before dismiss, so the surfaceDestroyed call that follows finds
                    // mCamera null and does nothing.
                    releaseCamera();
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            MLog.e(LOG_TAG, "Take picture failed", e);
            releaseCamera();
            dialog.dismiss();
        }
    }

    private void savePicture(byte[] data) {
        File dir = new File(ZalveDorApp.DIR_CLOCK_IMAGES);
        dir.mkdirs();
        String fileName = "photo_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        FileOutputStream out = null;
        try {
            // Write and close failures are only logged; the dialog still closes afterwards.
            out = new FileOutputStream(new File(dir, fileName));
            out.write(data);
        } catch (Exception e) {
            MLog.e(LOG_TAG, "Save picture failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    MLog.e(LOG_TAG, "Close picture file failed", e);
                }
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Preview is stopped before release; the null check makes repeated calls harmless.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
