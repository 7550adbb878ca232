package com.dorlelin.security.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.dorlelin.security.mobile.serverCommunicationFrame.*;

/**
 * Holds the connection to the alarm panel. The screens' CommunicationGui broadcasts become frames to
 * the panel, and the panel's frames become broadcasts back to the screens. A frame is STARTBYTE, the
 * command, the payload length, the payload and STOPBYTE; all network I/O runs off the main thread.
 */
public class backgroundService extends Service {

    private static final String TAG = "DorlelinServer";
    private static final String CHANNEL_ID = "DorlelinService";
    private static final int NOTIFICATION_ID = 53;
    private static final int MAXPAYLOAD = 255;

    /**
     * One thread does all writes, so frames leave in the order they were queued. connect is queued
     * first in onCreate, so every later send finds out already set, or still null if no panel
     * answered.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Only the reader thread touches this buffer, through fromPanel. It collects SENDDATABASE
     * payloads until STOPSENDDATABASE arrives.
     */
    private final ByteArrayOutputStream database = new ByteArrayOutputStream();
    private Socket socket;
    private OutputStream out;

    private final BroadcastReceiver guiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This runs on the main thread. fromGui only queues work, so no socket call is made
            // here.
            fromGui(intent);
        }
    };

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Queued on the same executor, so a repeated login never overlaps a frame that is
            // being written.
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    login();
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(guiReceiver, new IntentFilter(DorlelinSmartHomeCommunicationFrame.COMMUNICATIONGUI));
        registerReceiver(loginReceiver, new IntentFilter(DorlelinSmartHomeCommunicationFrame.AGAINLOGIN));
        // Android refuses network calls on the main thread, so the connection is made on the
        // executor.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels and this form of startForeground exist only from O. On older
        // systems the service runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.launcher_new)
                    .build());
        }
        // After killing the service, the system creates it again, and onCreate connects again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(guiReceiver);
        unregisterReceiver(loginReceiver);
        // shutdownNow drops queued frames. Closing the socket makes the reader's blocked read
        // throw, which ends the reader thread.
        sender.shutdownNow();
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
        super.onDestroy();
    }

    // Tries the listed panel addresses in order and keeps the first that answers.
    private void connect() {
        for (String address : new CheckServer().getServerIpAddress()) {
            try {
                Socket s = new Socket();
                // Each address gets up to 5 seconds. If none answers, out stays null and every
                // later frame is dropped.
                s.connect(new InetSocketAddress(address, PORT), 5000);
                // socket and out are set before the reader starts and before login, so login's
                // frame has a stream to go to.
                socket = s;
                out = s.getOutputStream();
                final InputStream in = s.getInputStream();
                // Reads block, so they get their own thread and the single sender thread stays
                // free for writes.
                new Thread("DorlelinPanelReader") {
                    public void run() {
                        read(in);
                    }
                }.start();
                // This is called directly because connect already runs on the sender thread.
                login();
                return;
            } catch (IOException e) {
                Log.w(TAG, "no panel at " + address, e);
            }
        }
    }

    private void login() {
        DataBase db = new DataBase(this);
        byte[] password = db.getPassword().getBytes(StandardCharsets.UTF_8);
        // ByteBuffer writes big-endian, so ID 9901 goes out as 00 00 26 AD, followed by the
        // password's UTF-8 bytes.
        send(CHECKPASSWORD, ByteBuffer.allocate(4 + password.length).putInt(db.getDevicesId()).put(password).array());
    }

    private void send(int command, byte... payload) {
        // With no connection the frame is dropped, and nothing retries it.
        if (out == null) return;
        // The payload goes right after the length byte and STOPBYTE takes the last slot, so
        // FRAMELENGHT counts every byte that is not payload.
        byte[] frame = new byte[payload.length + FRAMELENGHT];
        frame[StartIndex] = (byte) STARTBYTE;
        frame[CommandIndex] = (byte) command;
        // The length is a single byte, so a payload must stay within MAXPAYLOAD (255) bytes to be
        // read back whole by the panel.
        frame[LenghtIndex] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, LenghtIndex + 1, payload.length);
        frame[frame.length - 1] = (byte) STOPBYTE;
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            // A failed write is only logged, and the socket is left as it is.
            Log.e(TAG, "send failed", e);
        }
    }

    private void post(final int command, final byte... payload) {
        // Callers on the main thread queue frames here instead of writing. The frames go out in
        // the order they were posted.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                send(command, payload);
            }
        });
    }

    private void fromGui(Intent intent) {
        // Codes not listed below send nothing.
        switch (intent.getIntExtra(DorlelinSmartHomeCommunicationFrame.UartReceiverMessageFromServer, 0)) {
            case DorlelinSmartHomeCommunicationFrame.REQUESTALARMMODE:
                post(REQUESTALARMSCENE);
                break;
            case DorlelinSmartHomeCommunicationFrame.SENDALARMMODE:
                // Only the low byte of the mode reaches the panel.
                post(SENDALARMSCENE, (byte) intent.getIntExtra(DorlelinSmartHomeCommunicationFrame.SENDALARMMODETAG, 0));
                break;
            case DorlelinSmartHomeCommunicationFrame.BINDINGMODE:
                // A BINDINGMODE broadcast must carry BindingName.
                byte[] name = intent.getStringExtra(DorlelinSmartHomeCommunicationFrame.BindingName).getBytes(StandardCharsets.UTF_8);
                // The payload is the STARTBINDINGALARM sub-command, the type byte and then the
                // name's UTF-8 bytes.
                post(BINDINGALARMCOMMAND, ByteBuffer.allocate(2 + name.length).put((byte) STARTBINDINGALARM)
                        .put((byte) intent.getIntExtra(DorlelinSmartHomeCommunicationFrame.BindingType, 0)).put(name).array());
                break;
            case DorlelinSmartHomeCommunicationFrame.SAVEBINDEDDEVICE:
                post(BINDINGALARMCOMMAND, (byte) BINDINGALARM_SAVE_DEVICE);
                break;
            case DorlelinSmartHomeCommunicationFrame.EDITDEVICE:
                // Five bytes: the sub-command, the mode, the two MAC bytes and the delay.
                post(BINDINGALARMCOMMAND, (byte) BINDINGALARM_EDIT_DEVICE,
                        (byte) intent.getIntExtra(DorlelinSmartHomeCommunicationFrame.EditMode, 0),
                        intent.getByteExtra(DorlelinSmartHomeCommunicationFrame.EditMac1, (byte) 0),
                        intent.getByteExtra(DorlelinSmartHomeCommunicationFrame.EditMac2, (byte) 0),
                        (byte) intent.getIntExtra(DorlelinSmartHomeCommunicationFrame.EditDelay, 0));
                break;
            case DorlelinSmartHomeCommunicationFrame.GETDB:
                post(DBGET);
                break;
            case DorlelinSmartHomeCommunicationFrame.SENDDB:
                // Running on the executor keeps the database frames from interleaving with other
                // posted frames.
                sender.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendDatabase();
                    }
                });
                break;
            case DorlelinSmartHomeCommunicationFrame.SENDDATETIME:
                // This gives local time such as "2026-12-01 10:00:00". Locale.US keeps the digits
                // ASCII whatever the phone's language.
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                post(SETDATETIME, now.getBytes(StandardCharsets.UTF_8));
                break;
            default:
                break;
        }
    }

    // The database file goes to the panel in SENDDATABASE frames, ended by STOPSENDDATABASE.
    private void sendDatabase() {
        try (FileInputStream file = new FileInputStream(DataBaseOnline.DB_FILEPATH)) {
            // Chunks of MAXPAYLOAD fit the length byte. A 600-byte file goes out as 255, 255 and
            // 90 bytes.
            byte[] chunk = new byte[MAXPAYLOAD];
            int count;
            while ((count = file.read(chunk)) > 0) {
                send(SENDDATABASE, Arrays.copyOf(chunk, count));
            }
            // The end marker has an empty payload and is sent even for an empty file.
            send(STOPSENDDATABASE);
        } catch (IOException e) {
            Log.e(TAG, "database not sent", e);
        }
    }

    private void read(InputStream stream) {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        try {
            while (true) {
                // Bytes before a STARTBYTE are skipped, so the reader falls back into step after
                // stray bytes.
                if (in.readUnsignedByte() != STARTBYTE) continue;
                int command = in.readUnsignedByte();
                // The length is read unsigned, from 0 to 255.
                byte[] payload = new byte[in.readUnsignedByte()];
                in.readFully(payload);
                // A frame whose last byte is not STOPBYTE is dropped whole. Its payload is not
                // searched for a new start byte.
                if (in.readUnsignedByte() == STOPBYTE) fromPanel(command, payload);
            }
        } catch (IOException e) {
            // Any read error, end of stream included, ends this thread. Nothing here connects
            // again.
            Log.i(TAG, "panel connection closed");
        }
    }

    /**
     * This runs on the reader thread.
     */
    private void fromPanel(int command, byte[] payload) {
        switch (command) {
            case OKPASS:
            case NOPASS:
                Intent answer = new Intent(DorlelinSmartHomeCommunicationFrame.OKPASSSECURITY);
                // CONFIRM is true only for OKPASS.
                answer.putExtra(DorlelinSmartHomeCommunicationFrame.CONFIRM, command == OKPASS);
                sendBroadcast(answer);
                String regid = getSharedPreferences(loginActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                        .getString(loginActivity.PROPERTY_REG_ID, "");
                // The GCM id goes to the panel only after the panel accepts the login, and only
                // once RegisterApp has stored one; "" means none is stored yet.
                if (command == OKPASS && !regid.isEmpty()) post(SENDGCMID, regid.getBytes(StandardCharsets.UTF_8));
                break;
            case ALARMSCENEINFO:
                Intent mode = new Intent(DorlelinSmartHomeCommunicationFrame.COMMUNICATIONALARMSERVER);
                mode.putExtra(DorlelinSmartHomeCommunicationFrame.ALARMMESSAGETAG, DorlelinSmartHomeCommunicationFrame.SENDALARMMODE);
                // The frame must carry at least one byte. The mask makes the value 0 to 255.
                mode.putExtra(DorlelinSmartHomeCommunicationFrame.SENDALARMMODETAG, payload[0] & 0xFF);
                sendBroadcast(mode);
                break;
            case SENDDATABASE:
                // Chunks are appended in the order they arrive.
                database.write(payload, 0, payload.length);
                break;
            case STOPSENDDATABASE:
                try (FileOutputStream file = new FileOutputStream(DataBaseOnline.DB_FILEPATH)) {
                    database.writeTo(file);
                } catch (IOException e) {
                    Log.e(TAG, "database not written", e);
                    // On failure no broadcast goes out. The finally block still empties the
                    // buffer, so the next transfer starts clean.
                    break;
                } finally {
                    database.reset();
                }
                // The screens hear of the new database only after the whole file is written.
                Intent received = new Intent(DorlelinSmartHomeCommunicationFrame.COMMUNICATIONALARMSERVER);
                received.putExtra(DorlelinSmartHomeCommunicationFrame.ALARMMESSAGETAG, DorlelinSmartHomeCommunicationFrame.GETDB);
                sendBroadcast(received);
                break;
            case BINDINGALARMCOMMAND:
                // Other sub-commands are ignored. The layout is the sub-command, the type, three
                // MAC bytes and then the name.
                if ((payload[0] & 0xFF) != BINDINGALARM_RECEIVED_DEVICE) break;
                Intent device = new Intent(DorlelinSmartHomeCommunicationFrame.BINDINGRECEIVER);
                device.putExtra(DorlelinSmartHomeCommunicationFrame.AlarmDeviceType, payload[1] & 0xFF);
                device.putExtra(DorlelinSmartHomeCommunicationFrame.AlarmDeviceMac1, payload[2] & 0xFF);
                device.putExtra(DorlelinSmartHomeCommunicationFrame.AlarmDeviceMac2, payload[3] & 0xFF);
                device.putExtra(DorlelinSmartHomeCommunicationFrame.AlarmDeviceMac3, payload[4] & 0xFF);
                device.putExtra(DorlelinSmartHomeCommunicationFrame.AlarmDeviceName,
                        new String(payload, 5, payload.length - 5, StandardCharsets.UTF_8));
                sendBroadcast(device);
                break;
            default:
                break;
        }
    }
}
