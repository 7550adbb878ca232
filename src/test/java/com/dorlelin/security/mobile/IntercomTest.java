package com.dorlelin.security.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The intercom's audio, sent to and received from a UDP peer on this machine. */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {

    private DatagramSocket peer;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and the socket listens on loopback only.
        peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        peer.setSoTimeout(5000);
        // This points the intercom at this machine, where peer listens.
        System.setProperty(MediaConfiguration.INTERCOM_ADDRESS_PROPERTY, "127.0.0.1");
    }

    @After
    public void tearDown() {
        peer.close();
        System.clearProperty(MediaConfiguration.INTERCOM_ADDRESS_PROPERTY);
    }

    /**
     * This matches only threads whose class is declared inside owner, such as anonymous Thread
     * subclasses. A plain Thread running a Runnable is not seen.
     */
    private static boolean threadsOf(Class<?> owner) {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().startsWith(owner.getName() + "$"));
    }

    @Test
    public void playerGreetsThePeerPlaysWhatItSendsAndReportsTheSilence() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));
        AtomicInteger silence = new AtomicInteger();
        CountDownLatch stopped = new CountDownLatch(1);
        WelbellAudioPlayer player = new WelbellAudioPlayer(RuntimeEnvironment.getApplication());
        player.setOnNetStreamStopedListener(delay -> {
            silence.set(delay);
            stopped.countDown();
        });
        player.startAudioPlay(peer.getLocalPort());

        // The buffer is larger than the three-byte greeting, so an extra byte would show in
        // getLength.
        DatagramPacket hello = new DatagramPacket(new byte[16], 16);
        peer.receive(hello);
        assertArrayEquals(new byte[] {1, 2, 3}, Arrays.copyOf(hello.getData(), hello.getLength()));
        byte[] voice = {10, 20, 30, 40};
        // The reply goes to the address the greeting came from, which is where the player listens.
        peer.send(new DatagramPacket(voice, voice.length, hello.getSocketAddress()));

        // Nothing follows the voice packet, so the player must report that the stream went quiet,
        // with a delay of at least ALARMDELAYTIMELENGTH.
        assertTrue(stopped.await(8, TimeUnit.SECONDS));
        assertTrue(silence.get() >= OnNetStreamStopedListener.ALARMDELAYTIMELENGTH);
        assertArrayEquals(voice, played.toByteArray());
        player.stopAudioPlay();
        // stopAudioPlay must leave none of the player's own threads running.
        assertFalse(threadsOf(WelbellAudioPlayer.class));
    }

    @Test
    public void collectorSendsWhatTheMicrophoneReads() throws Exception {
        // The fake microphone returns 8 bytes of 7 on every read. The first datagram must be
        // exactly those bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + 8, (byte) 7);
                return 8;
            }
        });
        WelbellAudioCollector collector = new WelbellAudioCollector(RuntimeEnvironment.getApplication());
        collector.startWelbellAudioCollector(peer.getLocalPort());

        // The buffer holds 64 bytes, so a longer datagram would show in getLength.
        DatagramPacket audio = new DatagramPacket(new byte[64], 64);
        peer.receive(audio);
        byte[] expected = new byte[8];
        Arrays.fill(expected, (byte) 7);
        assertArrayEquals(expected, Arrays.copyOf(audio.getData(), audio.getLength()));
        collector.stopWelbellAudioCollector();
        assertFalse(threadsOf(WelbellAudioCollector.class));
    }
}
