package com.dorlelin.security.mobile;

import static com.dorlelin.security.mobile.TestSupport.idle;
import static com.dorlelin.security.mobile.TestSupport.lastBroadcast;
import static com.dorlelin.security.mobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/** backgroundService against the panel stand-in, stubs/panel.py, and what starts the service. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    /**
     * The panel listens on PORT, and the server list one port above it.
     */
    private static final int LIST_PORT = serverCommunicationFrame.PORT + 1;
    private static Process panel;
    private static File panelDatabase;
    private static File panelOutput;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<backgroundService> service;

    @BeforeClass
    public static void startPanel() throws Exception {
        File dir = Files.createTempDirectory("panel").toFile();
        panelDatabase = new File(dir, "panel.db");
        panelOutput = new File(dir, "panel.out");
        panel = new ProcessBuilder("python3", "stubs/panel.py", "--database", panelDatabase.getPath(),
                "--list-port", String.valueOf(LIST_PORT)).redirectErrorStream(true).redirectOutput(panelOutput).start();
        // The list's port opens after the panel's, so once it answers both do, and no run falls back
        // to the fixed address CheckServer names.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress("127.0.0.1", LIST_PORT), 500);
                break;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
        System.setProperty(CheckServer.SERVER_LIST_PROPERTY, "http://127.0.0.1:" + LIST_PORT + "/ipList.txt");
    }

    @AfterClass
    public static void stopPanel() {
        panel.destroy();
        System.clearProperty(CheckServer.SERVER_LIST_PROPERTY);
    }

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // Every test starts and ends without TestSupport's panel database.
        TestSupport.deletePanelDatabase();
    }

    @After
    public void tearDown() {
        // Destroying the service closes its socket, which ends its reader thread before the next
        // test connects.
        if (service != null) service.destroy();
        TestSupport.deletePanelDatabase();
    }

    private void startService() throws InterruptedException {
        service = Robolectric.buildService(backgroundService.class).create().startCommand(0, 1);
        // On connecting, the service logs in with what DataBase holds; any answer means it is connected.
        waitFor("the login answer", () -> !shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> DorlelinSmartHomeCommunicationFrame.OKPASSSECURITY.equals(i.getAction())).findAny().isEmpty());
    }

    private static String panelQuery(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(panelDatabase.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static String panelPrinted() {
        try {
            return new String(Files.readAllBytes(panelOutput.toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void loginIsRefusedThenAcceptedByThePanel() throws Exception {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.IdNumberEditText)).setText("9901");
        ((EditText) login.findViewById(R.id.DevicePasswordEditText)).setText("wrong");
        ((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).setChecked(true);
        login.findViewById(R.id.LoginButton).performClick();
        // Clicking with the remember box checked leaves exactly one job pending.
        assertEquals(1, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());

        // The id is stored before the service starts, in the file RegisterApp writes, so the
        // panel's acceptance sends push-id-1.
        app.getSharedPreferences("loginActivity", Context.MODE_PRIVATE).edit().putString(loginActivity.PROPERTY_REG_ID, "push-id-1").commit();
        // The scheduled job starts the service, which logs in with the stored ID and password.
        startService();
        // A refused login shows a toast and opens no screen.
        waitFor("the refusal", () -> "Password is uncorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(app).getNextStartedActivity() == null);

        ((EditText) login.findViewById(R.id.DevicePasswordEditText)).setText("");
        login.findViewById(R.id.LoginButton).performClick();
        waitFor("MainActivity", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With the remember box checked, the ID is kept in the default preferences.
        assertEquals("9901", login.getDefault(app, "ID"));
        // The id reaches the panel only after the login is accepted.
        waitFor("the GCM id at the panel", () -> panelPrinted().contains("GCM id push-id-1"));
    }

    @Test
    public void modesScreenReadsThePanelAndSetsItsMode() throws Exception {
        startService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView mode = activity.findViewById(R.id.TextViewEnableMode);
        waitFor("the current mode", () -> app.getString(R.string.DisArmMode).contentEquals(mode.getText()));
        assertEquals(3, new DataBaseOnline(app).GetMode());

        activity.findViewById(R.id.LinearLayoutArm).performClick();
        waitFor("the armed mode", () -> app.getString(R.string.ArmMode).contentEquals(mode.getText()));
        assertEquals("2", panelQuery("SELECT mode FROM general"));
        // This matches any SETDATETIME payload from the years 2000 to 2099.
        waitFor("the time frame", () -> panelPrinted().contains("time 20"));
    }

    @Test
    public void databaseTravelsBothWays() throws Exception {
        startService();
        // The answer to message 6 is the GETDB broadcast, which fromPanel sends only after the
        // whole file is written.
        app.sendBroadcast(new Intent(DorlelinSmartHomeCommunicationFrame.COMMUNICATIONGUI).putExtra("MESSAGE", 6));
        waitFor("the database", () -> lastBroadcast(DorlelinSmartHomeCommunicationFrame.COMMUNICATIONALARMSERVER, 6) != null);
        DataBaseOnline db = new DataBaseOnline(app);
        assertEquals("9901", db.getSecurityDevicesSerialNumbers());

        db.deviceadd(0x0A0B, "Garage", 3, -1);
        app.sendBroadcast(new Intent(DorlelinSmartHomeCommunicationFrame.COMMUNICATIONGUI).putExtra("MESSAGE", 7));
        waitFor("the stored database", () -> panelPrinted().contains("stored the database"));
        // In SQL 0x0A0B is 2571.
        assertEquals("Garage", panelQuery("SELECT name FROM devices WHERE mac = " + 0x0A0B));
    }

    @Test
    public void bindingReturnsTheNamedSensorToTheAddDialog() throws Exception {
        // Unlike the other tests here, this one starts with TestSupport's database in place.
        TestSupport.createPanelDatabase();
        startService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        idle();
        GridView grid = activity.findViewById(R.id.securityDeviceDetailGridLayout);
        // With no devices, the first tile opens the add dialog.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.securityDeviceImageButton).performClick();
        idle();
        deviceAddDialog add = (deviceAddDialog) activity.getFragmentManager().findFragmentByTag("AddDeviceShow");
        View dialog = add.getView();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Porch");
        ((Spinner) dialog.findViewById(R.id.securityDeviceType)).setSelection(4);
        // The spinner's listener must run before the search starts.
        idle();
        ((CheckBox) dialog.findViewById(R.id.codeMatchingCheckBox)).setChecked(true);

        waitFor("the sensor", () -> dialog.findViewById(R.id.commitButton).isEnabled() && !dialog.findViewById(R.id.editText1).isEnabled());
        assertEquals("Porch", deviceAddDialog.BindingDeviceName);
        assertEquals(4, deviceAddDialog.BindingDeviceType);
        dialog.findViewById(R.id.commitButton).performClick();
        HashMap<String, String> row = new DataBaseOnline(app).getDevices().get(0);
        assertEquals("Porch", row.get("name"));
        assertEquals("4", row.get("devicetype"));
        // The mac column stores Mac1 * 256 + Mac2; for example 0x0A and 0x0B give 2571.
        assertEquals(String.valueOf(deviceAddDialog.BindingDeviceMac1 * 256 + deviceAddDialog.BindingDeviceMac2), row.get("mac"));
        // Saving also adds the device to sleep mode.
        assertEquals(1, new DataBaseOnline(app).getSleepMode().size());
        // Saving the same device a second time is refused, and the row count stays 1.
        add.SaveDevice();
        assertEquals(app.getString(R.string.alreadydeviceadded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DataBaseOnline(app).getDevices().size());
        waitFor("the save frame", () -> panelPrinted().contains("binding command 0x89"));
    }

    @Test
    public void everyStarterStartsTheBackgroundService() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new onBoot().onReceive(app, boot);
        new autoStart().onReceive(app, boot);
        new AlarmReceiver().onReceive(app, boot);
        // The job is done once it has started the service; it asks for no more time.
        assertFalse(Robolectric.buildService(afterReboot.class).create().get().onStartJob(null));
        int old = Build.VERSION.SDK_INT;
        // SDK 25 is below O, so AlarmReceiver takes its older path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            new AlarmReceiver().onReceive(app, boot);
        } finally {
            // The real value is put back so later tests are not run as SDK 25.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", old);
        }
        // Five starts: onBoot, autoStart, AlarmReceiver twice and the afterReboot job.
        for (int i = 0; i < 5; i++) {
            assertEquals(backgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void serverListComesFromTheSetting() {
        assertEquals(Collections.singletonList("127.0.0.1"), new CheckServer().getServerIpAddress());
        // Appending a digit to the port gives a port where nothing listens, so CheckServer falls
        // back to its fixed address.
        System.setProperty(CheckServer.SERVER_LIST_PROPERTY, "http://127.0.0.1:" + LIST_PORT + "0/none");
        try {
            assertEquals(Arrays.asList("203.0.113.10"), new CheckServer().getServerIpAddress());
        } finally {
            System.setProperty(CheckServer.SERVER_LIST_PROPERTY, "http://127.0.0.1:" + LIST_PORT + "/ipList.txt");
        }
    }
}
