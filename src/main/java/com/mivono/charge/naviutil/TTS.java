/*
 * Text-to-speech contract: set up, speak or stop text, report playback through a callback, and
 * release.
 */
package com.mivono.charge.naviutil;

public interface TTS {
    void init();
    void playText(String utterance);
    void stopSpeak();
    void setCallback(ICallBack iCallBack);
    boolean isPlaying();
    void destroy();
}
