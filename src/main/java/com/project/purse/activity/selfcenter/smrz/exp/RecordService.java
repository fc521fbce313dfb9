/*
 * Records the screen into an MP4 file while a face check runs. A bound client gets the service
 * through RecordBinder and hands over a MediaProjection with setMediaProject. It may then set size
 * and dpi with setConfig, and finally calls startRecord and later stopRecord. startRecord wires a
 * MediaRecorder to a virtual display that mirrors the screen into the recorder's input surface,
 * and stopRecord tears both down and stops the projection. The running flag keeps the two calls
 * paired, and the output path is fixed once in onCreate.
 */
package com.project.purse.activity.selfcenter.smrz.exp;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;

import com.project.purse.https.LogUtil;
import com.project.purse.util.widget.Config;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 人脸检测时录屏：调用方取得录屏授权（MediaProjection）后交给这里，录到 getPaht() 指向的 mp4 文件。
 */
public class RecordService extends Service {

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private RandomAccessFile output;
    private boolean running;
    /**
     * Size defaults to 720 by 1080. dpi stays 0 until setConfig is called, and setConfig has to
     * run before startRecord to take effect.
     */
    private int width = 720, height = 1080, dpi;
    private String path = "";

    @Override
    public void onCreate() {
        super.onCreate();
        File dir = new File(Config.getPath() + "/FaceLiveness");
        dir.mkdirs();
        // The path is built once per service instance, so every recording made by this instance
        // goes to the same file.
        path = new File(dir, "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * These values are read only by startRecord, so a call during a recording changes nothing
     * until the next one starts.
     */
    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    // 录屏文件的路径
    public String getPaht() {
        return path;
    }

    public boolean startRecord() {
        if (mediaProjection == null || running) {
            return false;
        }
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs the source set before the output format, and the format set before
        // size, encoder and rates. prepare must come last.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        try {
            // the recorder writes into a file opened here, so the video is at getPaht() from the start
            output = new RandomAccessFile(path, "rw");
            mediaRecorder.setOutputFile(output.getFD());
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // 5 * 1024 * 1024 = 5,242,880 bits per second.
            mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.prepare();
        } catch (IOException e) {
            LogUtil.e("RecordService", "prepare: " + e);
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }
        // The recorder's surface exists only after prepare, so the virtual display is created here
        // and starts feeding frames into it before start is called.
        virtualDisplay = mediaProjection.createVirtualDisplay("RecordService", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        running = true;
        return true;
    }

    public boolean stopRecord() {
        if (!running) {
            return false;
        }
        // Cleared first so a repeated call returns false at once.
        running = false;
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        virtualDisplay.release();
        // The projection is stopped here, so another recording needs a new one passed to
        // setMediaProject first.
        mediaProjection.stop();
        try {
            output.close();
        } catch (IOException e) {
            LogUtil.e("RecordService", "close: " + e);
        }
        return true;
    }

    /**
     * Lets a bound client call the service's methods directly on the running instance.
     */
    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }
}
