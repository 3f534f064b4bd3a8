package com.mivono.charge.naviutil;

/**
 * 阿里文本转语音TTS
 */
public class ALiTTS {
}
