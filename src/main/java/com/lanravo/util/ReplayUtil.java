/*
 * Records the screen to <cache dir>/<match id>.mp4 while a match runs, feeding a MediaRecorder
 * from a virtual display mirrored through a MediaProjection. The three static fields hold the one
 * recording in progress: startReplay fills them and stopReplay releases and nulls them.
 * startReplay does nothing unless replay settings exist and are enabled and LanravoContext holds
 * the capture permission. Any failure while starting is logged and cleaned up through stopReplay.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.Tournament;

import java.io.File;

/**
 * Records the screen during a match to <cache>/<match id>.mp4.
 */
public class ReplayUtil {

    private static MediaRecorder sRecorder;
    private static MediaProjection sProjection;
    private static VirtualDisplay sDisplay;

    public static void startReplay(Activity activity, Match match, Tournament tournament) {
        ReplaySettings settings = LanravoPreferences.instance(activity).getReplaySetting();
        Intent permission = LanravoContext.getReplayResultData();
        if (settings == null || !settings.isEnabled() || permission == null) {
            return;
        }
        try {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            sRecorder = new MediaRecorder();
            // The recorder takes its source, format, encoder, size and file in this order, and
            // must be prepared before its surface can be given to the virtual display.
            sRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            sRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            sRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            sRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
            sRecorder.setOutputFile(new File(activity.getCacheDir(), match.getId() + ".mp4").getPath());
            sRecorder.prepare();
            MediaProjectionManager manager =
                    (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // LanravoContext keeps the permission only when it was granted (RESULT_OK).
            sProjection = manager.getMediaProjection(Activity.RESULT_OK, permission);
            sProjection.registerCallback(new MediaProjection.Callback() {}, null);
            // Mirrors the screen at its own pixel size and density into the recorder's surface, so
            // the video matches the display.
            sDisplay = sProjection.createVirtualDisplay("replay", metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, sRecorder.getSurface(), null, null);
            // Started last, once the virtual display is already drawing into the surface.
            sRecorder.start();
        } catch (Exception e) {
            // A replay must never stop the game.
            Timber.e(e, "Replay could not start");
            stopReplay();
        }
    }

    public static void stopReplay() {
        // Null means nothing is recording, so a second stop returns quietly.
        if (sRecorder == null) {
            return;
        }
        try {
            // stop() throws a RuntimeException when nothing was recorded; it is caught so the
            // releases below still run.
            sRecorder.stop();
        } catch (RuntimeException e) {
            Timber.e(e, "Replay stopped before it recorded");
        }
        sRecorder.release();
        if (sDisplay != null) {
            sDisplay.release();
        }
        if (sProjection != null) {
            sProjection.stop();
        }
        // Cleared so the next start and stop see no recording in progress.
        sRecorder = null;
        sDisplay = null;
        sProjection = null;
    }
}
