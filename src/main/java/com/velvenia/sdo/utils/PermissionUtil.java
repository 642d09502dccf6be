/*
 * Checks and requests runtime permissions for the Unity activity, and probes whether audio
 * recording actually works. requestPermission and RequestPermissions both ask only when the
 * permission is missing; they differ in request code, 0 versus PERMISSION_REQUEST_CALLBACK_CODE,
 * which the activity's result handler receives. The audio probe opens a real AudioRecord with the
 * static settings, tries to start it and read from it, then releases it. It reports whether
 * recording succeeded, not what the permission table says.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionUtil {
    /**
     * Request code passed by RequestPermissions so that the result callback can tell its requests
     * apart.
     */
    public static int PERMISSION_REQUEST_CALLBACK_CODE = 10001;

    public static void requestPermission(String permission) {//请求权限
        if (!hasPermission(permission)) {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{permission}, 0);
        }
    }

    public static boolean hasPermission(String permission) {
        // Before API 23, permissions are granted at install, so every check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static void RequestPermissions(String permissions){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions);
            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{permissions}, PERMISSION_REQUEST_CALLBACK_CODE);
            }
        }
        // Logs even when nothing was requested, including on older API levels.
        Log.i("------permissions------", permissions.toString());
    }

    /**
     * Each probe call overwrites this with AudioRecord's minimum buffer size for the settings
     * below; changing those static settings changes what the probe opens.
     */
    public static int bufferSizeInBytes = 0;  //准备 缓冲区大小
    public static int audioSource = MediaRecorder.AudioSource.MIC;  // 音频源
    public static int sampleRateInHz = 44100;  // 音频采样率
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;  // 音频录制通道,默认为立体声
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;  // 音频录制格式

    // 判断录音是否被允许
    public static boolean isHasAudioRecordPermission() {
        return isHasAudioRecordPermission(UnityPlayer.currentActivity);
    }

    public static boolean isHasAudioRecordPermission(Context context) {
        boolean isAgree = false;
        bufferSizeInBytes = 0;
        // getMinBufferSize returns a negative error code when the device does not support the
        // combination of rate, channels and format.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Starting can fail without throwing, so the recording state, not the absence of an
        // exception, decides the result.
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {  // 录音被允许
            isAgree = true;
            byte[] bytes = new byte[bufferSizeInBytes];
            // A read that returns ERROR_INVALID_OPERATION means recording started but yields no
            // data, which counts as denied.
            if(audioRecord.read(bytes, 0, bufferSizeInBytes) == AudioRecord.ERROR_INVALID_OPERATION){  // 录音被禁用
                Log.i("PermissionUtil", "录音可能被禁用了");
                isAgree = false;
            }
        } else {
            Log.i("PermissionUtil", "录音被禁用了");
        }
        // stop throws IllegalStateException when the recorder never initialized; catching it lets
        // the probe still return its result.
        try {
            audioRecord.stop();
            audioRecord.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isAgree;
    }
}
