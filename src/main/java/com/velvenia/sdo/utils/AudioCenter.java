/*
 * Wraps one process-wide SoundPool for short sound effects, with all state held in static fields.
 * makePool must run first: until it does, load and play return -1 and the stream controls return
 * without acting. load queues a sample and returns its ID at once. A load-complete listener adds
 * the ID to soundsSet when decoding finishes, and play refuses any ID not yet in that set.
 * releasePool and unload take IDs out of the set, so later play calls on them return -1.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.Builder;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

public class AudioCenter {
    private static SoundPool sp;
    private static Builder spb;
    /**
     * IDs of samples whose loading has finished; this is the gate that play checks.
     */
    private static Set<Integer> soundsSet = new HashSet<Integer>();
    /**
     * For files, uri is a filesystem path; otherwise it is a path inside the app's assets. Each
     * call sets the listener again, replacing the previous one, and the listener adds sampleId
     * whatever status reports. Any exception returns the current value of sound, which is still -1
     * if it failed before SoundPool handed back an ID.
     */
    public static int load(Context myContext, String uri, int priority, boolean isFile){
        int sound = -1;
        try {
            if (sp == null) {
                return -1;
            }
            if (isFile){
                sound = sp.load(uri, priority);
            }else{
                AssetFileDescriptor afd = myContext.getAssets().openFd(uri);
                if (afd == null) {
                    return sound;
                }
                sound = sp.load(afd, priority);
            }
            sp.setOnLoadCompleteListener(new OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    soundsSet.add(sampleId);
                }
            });
            return sound;
        }catch (Exception e) {
            e.printStackTrace();
            return sound;
        } catch (Throwable e) {
        }
        return sound;
    }

    public static int load(String uri, int priority, boolean isFile){
        Activity act = UnityPlayer.currentActivity;
        return load((Context)act, uri, priority, isFile);
    }

    public static void makePool(int maxStreamsCount){
        // From API 21 the builder is created once and kept, so maxStreamsCount only takes effect
        // on the first call. Calls after releasePool build a new pool from that same builder.
        if (Build.VERSION.SDK_INT >= 21 ) {
            if (AudioCenter.spb == null) {
                AudioCenter.spb = new Builder()  ;
                AudioAttributes.Builder attr = new AudioAttributes.Builder();
                attr.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                spb.setAudioAttributes(attr.build());
                spb.setMaxStreams(maxStreamsCount);
            }
            if (AudioCenter.sp == null) {
                AudioCenter.sp = spb.build();
            }
        } else {
            if (AudioCenter.sp == null) {
                AudioCenter.sp = new SoundPool(maxStreamsCount, AudioManager.STREAM_MUSIC, 0);
            }
        }
    }
    public static void pause(int streamID){
        if (AudioCenter.sp == null) {
            return;
        }
        // Negative IDs, such as the -1 returned by a refused play, are ignored.
        if (streamID >= 0){
            sp.pause(streamID);
        }
    }
    public static int play(int sound, float leftVolume, float rightVolume, int priority, int loop, float rate){
        int playSound = -1;
        try {
            // A sound that is still loading or was never loaded is not in the set, so play returns
            // -1 without touching the pool.
            if (soundsSet.contains(sound)){
                if (sp == null) {
                    return -1;
                }
                playSound = sp.play(sound, leftVolume, rightVolume, priority, loop, rate);
            }
            return playSound;
        }catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return -1;
    }
    public static void releasePool(){
        if (AudioCenter.sp != null) {
            sp.release();
            AudioCenter.sp = null;
        }
        soundsSet.clear();
    }
    public static void resume(int streamID){
        if (AudioCenter.sp == null) {
            return;
        }
        if (streamID >= 0){
            sp.resume(streamID);
        }
    }
    public static void setLoop(int streamID, int loop){
        if (AudioCenter.sp == null) {
            return;
        }
        if (streamID >= 0){
            sp.setLoop(streamID, loop);
        }
    }
    public static void setPriority(int streamID, int priority){
        if (AudioCenter.sp == null) {
            return;
        }
        if (streamID >= 0){
            sp.setPriority(streamID, priority);
        }
    }
    public static void setRate(int streamID, float rate){
        if (AudioCenter.sp == null) {
            return;
        }
        if (streamID >= 0){
            sp.setRate(streamID, rate);
        }
    }
    public static void setVolume(int streamID, float leftVolume, float rightVolume){
        if (AudioCenter.sp == null) {
            return;
        }
        if (streamID >= 0){
            sp.setVolume(streamID, leftVolume, rightVolume);
        }
    }
    public static void stop(int streamID){
        if (AudioCenter.sp == null) {
            return;
        }
        if (streamID >= 0){
            sp.stop(streamID);
        }
    }
    public static void unload(int sound){
        if (AudioCenter.sp == null) {
            return;
        }
        // The ID leaves the set only when SoundPool reports that the unload succeeded.
        if (sp.unload(sound)){
            soundsSet.remove(sound);
        }
    }
}
