package com.dorlelin.security.mobile;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * ClassName: WelbellAudioCollector <br/>
 * Function: 用PCM采集音频数据并通过UDP发送.  <br/>
 *
 */
public class WelbellAudioCollector {
	/**
	 * Read once per instance. The default is used only when the property is unset.
	 */
	private String ServerIpAddress = System.getProperty(MediaConfiguration.INTERCOM_ADDRESS_PROPERTY, "192.168.1.103");
	 private int Port = 0;
	 private Timer netStopedTimer;
	private TimerTask netStopedTimerTask;
	 /**
	  * -1 until the send thread starts, then the time in milliseconds of the last packet sent.
	  */
	 private long stopedTimeLength = -1;

	/**
	 * 
	 * saveAudioDate:(保存音频文件). <br/>
	 * @param file
	 */
	public void saveAudioDate(File file) {
		this.audioDateFile = file;
	}

	/**
	 * 
	 * getAudioDateSavedFileName:(获得保存文件的路径).  <br/> 
	 * @return
	 * File  
	 */
	public File getAudioDateSavedFileName() {
		return this.audioDateFile;
	}

	private AudioDataSendThread audioDataSendThread;
	private AudioCollectorThread audioCollectorThread;
	private Queue<byte[]> bufferQueue;
	private File audioDateFile;

	private OnNetStreamStopedListener netStreamStopedListener;
	
	private void setDelayTimeLength(int delayTimeLength){
		// Stays silent until the send thread has set a start time.
		if(this.netStreamStopedListener != null  && stopedTimeLength != -1){
			this.netStreamStopedListener.netStreamStoped(delayTimeLength);
		}
	}
	public void setOnNetStreamStopedListener(OnNetStreamStopedListener listener){
		this.netStreamStopedListener = listener;
	}
	
	Context context;
	public WelbellAudioCollector(Context c) {
		this.context = c;
	}
	public void startWelbellAudioCollector(int port) {
		// A second start while running is ignored. A new start needs stop to have cleared both
		// threads.
		if (audioDataSendThread == null && audioCollectorThread == null) {
			bufferQueue = new ConcurrentLinkedQueue<byte[]>();
			this.Port=port;
			audioDataSendThread = new AudioDataSendThread();
			audioCollectorThread = new AudioCollectorThread();
			audioCollectorThread.start();
			audioDataSendThread.start();
			netStopedTimerTask = new TimerTask() {
				private long delayTimeLength;
				@Override
				public void run() {
					// Example: last packet at t and a tick at t+3200 give 3200 >= 3000, so the
					// listener gets 3200. It gets a new value every second while nothing is sent.
					delayTimeLength =System.currentTimeMillis()-stopedTimeLength;
					if ( delayTimeLength >= OnNetStreamStopedListener.ALARMDELAYTIMELENGTH) {
						setDelayTimeLength((int)delayTimeLength);
					}
				}
			};
			netStopedTimer = new Timer();
			// First check after 1 s, then every 1 s.
			netStopedTimer.schedule(netStopedTimerTask, 1000, 1000);
		}
	}

	public void stopWelbellAudioCollector() {
		if (audioDataSendThread != null && audioCollectorThread != null) {

			if(this.netStreamStopedListener != null){
				// Cleared before the threads wind down, so the timer, still running until it is
				// cancelled below, reports nothing more.
				this.netStreamStopedListener =null;
			}
			
			audioDataSendThread.stopSend();
			Log.e("TAG", " stop --------collected() ");
			audioCollectorThread.stopCollect();
			
			try {
				// Both threads are joined before the queue field is cleared and nulled, since each
				// reads it through the field.
				audioDataSendThread.join();
				audioCollectorThread.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			audioDataSendThread = null;
			audioCollectorThread = null;
			bufferQueue.clear();
			bufferQueue = null;

			System.gc();

			if (netStopedTimer != null) {
				netStopedTimer.cancel();
				netStopedTimer = null;
			}
		}
	}

	private class AudioCollectorThread extends Thread {

		private volatile boolean stopCollectAudio = false;

		public void stopCollect() {
			Log.e("TAG", "停止采集线程");
			stopCollectAudio = true;
		}

		public void run() {
			// The minimum is doubled. At 16000 Hz, mono and 16-bit, one second is 32,000 bytes.
			int bufferSize = AudioRecord.getMinBufferSize(
					MediaConfiguration.PCM_AUDIO_SAMPLERATE,
					MediaConfiguration.AUDIO_IN_CHANNEL,
					MediaConfiguration.AUDIO_FORMAT);

			// 放大两倍
			bufferSize = 2 * bufferSize;

			// 设置音频录制参数
			AudioRecord audioRecord = new AudioRecord(
					MediaConfiguration.AUDIO_SOURCE,
					MediaConfiguration.PCM_AUDIO_SAMPLERATE,
					MediaConfiguration.AUDIO_IN_CHANNEL,
					MediaConfiguration.AUDIO_FORMAT, bufferSize);
			
			// Mode and speakerphone are set on the whole device, not only on this recorder.
			AudioManager am= (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			am.setSpeakerphoneOn(true);
			// 判断是否有回声消除
			AcousticEchoCanceler aec = null;
			// The canceller is bound to this recorder's session id. If create returns null,
			// recording goes on without it.
			if (AcousticEchoCanceler.isAvailable()) {
				aec = AcousticEchoCanceler
						.create(audioRecord.getAudioSessionId());
				if (aec != null) {
					aec.setEnabled(true);
					Log.d("DemoAudioCollector", "AcousticEchoCanceler is available");
				}
			} else {
				Log.d("DemoAudioCollector", "AcousticEchoCanceler is not available");
			}

			byte[] audiorecorddata = new byte[bufferSize];

			// Stop has already run, so recording is never started.
			if (audioDataSendThread == null) {
				return;
			}
			try {
				audioRecord.startRecording();
				while (!stopCollectAudio) {
					int count = audioRecord.read(audiorecorddata, 0, bufferSize);
					if (count > 0) {
						// Only the bytes read are copied, because the read buffer is reused on the
						// next pass.
						byte[] tmpBuf = new byte[count];
						System.arraycopy(audiorecorddata, 0, tmpBuf, 0, count);
						bufferQueue.offer(tmpBuf);
					} else {
						// Read returned zero or an error code. The short sleep keeps the loop from
						// spinning.
						Thread.sleep(1);
					}

				}
				debugLog("关闭音频采集部分");
				audioRecord.stop();
				audioRecord.release();
			} catch (Exception ex) {
				ex.printStackTrace();
				audioRecord.release();
			}
			if (aec != null) {
				aec.release();
			}
		}
	}

	private class AudioDataSendThread extends Thread {
		private volatile boolean stopSend;
		private DatagramSocket datagramSocket;
		public void stopSend() {
			this.stopSend = true;
		}
		private OutputStream audioOutputStream;
		public void run() {
			// Counting starts here, so the alarm fires even if no packet is ever sent.
			stopedTimeLength = System.currentTimeMillis();
		
			
				try {
					datagramSocket=new DatagramSocket();
					while (!stopSend) {
						byte[] data = bufferQueue.poll();
						if (data != null) {
							  stopedTimeLength = System.currentTimeMillis();
						      InetAddress inetAddress = InetAddress.getByName(ServerIpAddress);
						      DatagramPacket datagramPacket = new DatagramPacket(data, data.length, inetAddress, Port);
						      datagramSocket.send(datagramPacket);
						} else {
							// The queue is empty. Wait briefly instead of spinning.
							Thread.sleep(1);
						}
					}
					datagramSocket.close();
					datagramSocket=null;
					if (audioOutputStream != null) {
						audioOutputStream.flush();
						audioOutputStream.close();
						audioOutputStream = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (datagramSocket != null) {
						datagramSocket.close();
						datagramSocket = null;
					}
				}
		}
	}

	private void debugLog(String content) {
		Log.v("WelbellAudioCollector", "    ----    " + content);
	}
}
