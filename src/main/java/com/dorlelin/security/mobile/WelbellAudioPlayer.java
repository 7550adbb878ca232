package com.dorlelin.security.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * ClassName: WelbellAudioPlayer <br/>
 * Function: UDP音频流接收与播放模块. <br/>
 * 
 */
public class WelbellAudioPlayer {
	/**
	 * 
	 * saveAudioDate:(保存音频文件). <br/>
	 * 
	 * @param file
	 */
	public void saveAudioDate(File file) {
		this.audioDateFile = file;
	}

	private Timer netStopedTimer;
	private TimerTask netStopedTimerTask;
	/**
	 * Read once per instance. The first packet of each receive goes to this address.
	 */
	private String ServerIpAddress = System.getProperty(MediaConfiguration.INTERCOM_ADDRESS_PROPERTY, "192.168.1.103");
	private long stopedTimeLength = -1;

	/**
	 * 
	 * getAudioDateSavedFileName:(获得保存文件的路径). <br/>
	 * 
	 * @return File
	 */
	public File getAudioDateSavedFileName() {
		return this.audioDateFile;
	}

	private AudioReceiveThread audioReceiveThread;
	private AudioPlayerThread audioPlayerThread;
	private Queue<byte[]> bufferQueue;
	private File audioDateFile;
	private Context context;

	private OnNetStreamStopedListener netStreamStopedListener;

	private void setDelayTimeLength(int delayTimeLength) {
		if (this.netStreamStopedListener != null && stopedTimeLength != -1) {
			this.netStreamStopedListener.netStreamStoped(delayTimeLength);
		}
	}

	public WelbellAudioPlayer(Context c) {
		this.context = c;
		// Gives the queue a value before any start. Each start replaces it with a new one.
		if (bufferQueue == null) {
			bufferQueue = new ConcurrentLinkedQueue<byte[]>();
		}

	}

	public void setOnNetStreamStopedListener(OnNetStreamStopedListener listener) {
		this.netStreamStopedListener = listener;
	}

	private VoicePortReceiver voicePortReceiver = null;

	private void RegisterVoicePortReceiver() {
		// Registers at most once, until UnRegisterVoicePortReceiver clears the field.
		if (voicePortReceiver == null) {
			voicePortReceiver = new VoicePortReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dorlelin.server.Intercom.voice");
			this.context.registerReceiver(voicePortReceiver, filter);
		}
	}

	private void UnRegisterVoicePortReceiver() {
		if (voicePortReceiver != null) {
			this.context.unregisterReceiver(voicePortReceiver);
			voicePortReceiver = null;
		}
	}

	private class VoicePortReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// 0 when the broadcast carries no PORT extra.
			udpServerVoicePortNumber = intent.getIntExtra("PORT", 0);
		}
	}

	private int udpServerVoicePortNumber = 0;

	/**
	 * Plays at the track's maximum volume. Ignored while both threads are already running.
	 */
	public void startAudioPlay(int port) {
		if (audioPlayerThread == null && audioReceiveThread == null) {
			Log.e("TAG", "音频播放开始！");
			bufferQueue = new ConcurrentLinkedQueue<byte[]>();
			audioPlayerThread = new AudioPlayerThread();
			audioReceiveThread = new AudioReceiveThread(port);

			audioPlayerThread.start();
			audioReceiveThread.start();

			netStopedTimerTask = new TimerTask() {
				private long delayTimeLength;

				@Override
				public void run() {
					delayTimeLength = System.currentTimeMillis()
							- stopedTimeLength;
					if (delayTimeLength >= OnNetStreamStopedListener.ALARMDELAYTIMELENGTH) {
						setDelayTimeLength((int) delayTimeLength);
					}
				}
			};
			netStopedTimer = new Timer();
			netStopedTimer.schedule(netStopedTimerTask, 1000, 1000);
		}
	}

	/**
	 * As above, but the given volume goes to both channels.
	 */
	public void startAudioPlay(int port, float volumn) {
		if (audioPlayerThread == null && audioReceiveThread == null) {
			bufferQueue = new ConcurrentLinkedQueue<byte[]>();
			audioPlayerThread = new AudioPlayerThread(volumn);
			audioReceiveThread = new AudioReceiveThread(port);
			audioPlayerThread.start();
			audioReceiveThread.start();

			netStopedTimerTask = new TimerTask() {
				private long delayTimeLength;

				@Override
				public void run() {
					delayTimeLength = System.currentTimeMillis()
							- stopedTimeLength;
					if (delayTimeLength >= OnNetStreamStopedListener.ALARMDELAYTIMELENGTH) {
						setDelayTimeLength((int) delayTimeLength);
					}
				}
			};
			netStopedTimer = new Timer();
			netStopedTimer.schedule(netStopedTimerTask, 1000, 1000);
		}
	}

	public void stopAudioPlay() {
		if (audioPlayerThread != null && audioReceiveThread != null) {

			if (this.netStreamStopedListener != null) {
				this.netStreamStopedListener = null;
			}

			// stopReceive also closes the socket. This is what ends a receive call blocked in the
			// receive thread, so the join below can return.
			audioPlayerThread.stopAudioPlay();
			audioReceiveThread.stopReceive();
			try {
				audioPlayerThread.join();
				audioReceiveThread.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			audioPlayerThread = null;
			audioReceiveThread = null;
			// Cleared only after both joins. Both threads read the queue through the field.
			bufferQueue.clear();
			bufferQueue = null;

			if (netStopedTimer != null) {
				netStopedTimer.cancel();
				netStopedTimer = null;
			}
		}
	}

	private class AudioReceiveThread extends Thread {
		private volatile boolean startReceiveAudio = false;
		private volatile DatagramSocket datagramSocket;
		private int Port = 0;
		private String eth0IpAddr;
		private DatagramSocket datagramSocketPc;

		public AudioReceiveThread(int port) {
			this.Port = port;
		}

		public void stopReceive() {
			// Setting this true ends the receive loop. A blocked receive ends only by the close
			// below, which throws inside run.
			this.startReceiveAudio = true;
			if (datagramSocket != null) {
				datagramSocket.close();
				datagramSocket = null;
			}
		}

		public void run() {
			if(bufferQueue==null){
				bufferQueue = new ConcurrentLinkedQueue<byte[]>();
			}
			// If stopReceive nulls the socket while the loop still uses it, the
			// NullPointerException ends the thread without a trace.
			try {
				stopedTimeLength = System.currentTimeMillis();
				// A datagram longer than 5096 bytes is cut to that length.
				byte[] mess = new byte[5096];
				datagramSocket = new DatagramSocket();
			
				// This 3-byte packet goes out from the socket's local port. Audio is then received
				// on that same socket.
				byte[] b = new byte[] { 1,2,3 };
				InetAddress ipAddr = InetAddress.getByName(ServerIpAddress); // 设置目标IP地址
				DatagramPacket dgp = new DatagramPacket(b, b.length, ipAddr,
						this.Port); // 设置目标端口
				Log.d("DemoAudioReceive", "Port: " +this.Port);
				datagramSocket.send(dgp);
				DatagramPacket datagramPacket = new DatagramPacket(mess, mess.length);
				while (!startReceiveAudio) {
					datagramSocket.receive(datagramPacket);
					// Every datagram resets the silence clock, even an empty one.
					stopedTimeLength = System.currentTimeMillis();
					if (datagramPacket.getLength() > 0) {
						// Copied because mess is overwritten by the next receive.
						byte[] data = new byte[datagramPacket.getLength()];
						System.arraycopy(mess, 0, data, 0,
								datagramPacket.getLength());

						// get audio data succeed
						bufferQueue.offer(data);
					} else {
						Thread.sleep(1);
					}
				}
				if (datagramSocket != null) {
					datagramSocket.close();
					datagramSocket = null;
				}
			} catch (NullPointerException ex) {

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (audioOutputStream != null) {
					try {
						audioOutputStream.flush();
						audioOutputStream.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
					audioOutputStream = null;
				}
			}
		}

		private OutputStream audioOutputStream;

	}

	private class AudioPlayerThread extends Thread {
		private volatile boolean stopAudioPlayer = false;
		private int Port = 0;
		private float volumn = -1;

		public AudioPlayerThread(float volumn) {
			this.volumn = volumn;
		}

		public AudioPlayerThread() {
		}

		public void stopAudioPlay() {
			stopAudioPlayer = true;
		}

		public void run() {
			// The track buffer is twice this minimum.
			final int minBufferSize = AudioTrack.getMinBufferSize(
					MediaConfiguration.PCM_AUDIO_SAMPLERATE,
					MediaConfiguration.AUDIO_OUT_CHANNEL,
					MediaConfiguration.AUDIO_FORMAT);

			AudioTrack audioTrack = new AudioTrack(
					MediaConfiguration.AUDIO_STREAMTYPE,
					MediaConfiguration.PCM_AUDIO_SAMPLERATE,
					MediaConfiguration.AUDIO_OUT_CHANNEL,
					MediaConfiguration.AUDIO_FORMAT, 2 * minBufferSize,
					AudioTrack.MODE_STREAM);

			// -1: no volume was given, so the track plays at its loudest.
			float volume = volumn == -1 ? AudioTrack.getMaxVolume() : volumn;
			audioTrack.setStereoVolume(volume, volume);

			audioTrack.play();

			// Stop already cleared the receive thread, so the queue is never read.
			if (audioReceiveThread == null) {
				return;
			}

			try {

				while (!stopAudioPlayer) {
					byte[] data = bufferQueue.poll();
					if (data != null && data.length > 0) {
						audioTrack.write(data, 0, data.length);
						audioTrack.flush();
					} else {
						Thread.sleep(1);
					}
				}
				debugLog("关闭音频播放部分");
				audioTrack.stop();
				audioTrack.release();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void debugLog(String content) {
	}
}
