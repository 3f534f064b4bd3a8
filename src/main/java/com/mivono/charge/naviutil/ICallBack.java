/*
 * Listener told, with an integer status, when text-to-speech playback completes.
 */
package com.mivono.charge.naviutil;

/**
 * Tts播放监听
 */
public interface ICallBack {
    void onCompleted(int status);
}
