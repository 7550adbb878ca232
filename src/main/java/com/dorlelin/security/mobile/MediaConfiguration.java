package com.dorlelin.security.mobile;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;

/**
 * 媒体配置参数类
 * 
 * 
 */
public class MediaConfiguration {

	// I帧间隔
	public static final int VIDEO_IFRAMEINTERVAL = 1;

	// 比特率
	public static final int VIDEO_BITRATE = 1500000;

	// 帧率
	public static final int VIDEO_FRAMERATE = 25;

	// 帧宽高
	public static final int VIDEOWIDTH = 640;
	/**
	 * 640 x 480 is 307,200 pixels a frame, so at 25 frames this is 7,680,000 pixels a second in
	 * 1,500,000 bits, about 0.2 bits per pixel.
	 */
	public static final int VIDEOHEIGHT = 480;
	// 视频MIME类型
	public static final String VIDEO_MIME_TYPE = "video/avc";
	// PCM音频采样率
	public static final int PCM_AUDIO_SAMPLERATE = 16000;

	// 音频音源
	public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

	// 音频格式
	public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	// 单声道
	public static final int AUDIO_IN_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	// 单声道输出
	public static final int AUDIO_OUT_CHANNEL = AudioFormat.CHANNEL_OUT_MONO;

	// 音频回音消除
	public static final int AUDIO_ECHO_CANCEL = AudioManager.MODE_IN_COMMUNICATION;

	// 音频模式
	public static final int AUDIO_MODE = AudioManager.MODE_RINGTONE;

	// 音频输出流类型
	public static final int AUDIO_STREAMTYPE = AudioManager.STREAM_VOICE_CALL;

	// Where the intercom audio is sent: a setting, so that a run can point it at this machine.
	public static final String INTERCOM_ADDRESS_PROPERTY = "com.dorlelin.security.mobile.intercomAddress";

}
