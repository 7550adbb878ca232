package com.dorlelin.security.mobile;

public interface OnNetStreamStopedListener {
	/**
	 * Milliseconds without packets before the listener is called. The timers check once a second.
	 */
	final static int ALARMDELAYTIMELENGTH = 3000;
	void netStreamStoped(int delayTimeLength);
}
