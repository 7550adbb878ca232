package com.dorlelin.security.mobile;

import static com.dorlelin.security.mobile.TestSupport.idle;
import static com.dorlelin.security.mobile.TestSupport.lastBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlelin.security.mobile.objects.SecurityDeviceObject;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Each screen's job, through the app's own classes, with no panel behind them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String GUI = DorlelinSmartHomeCommunicationFrame.COMMUNICATIONGUI;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The modes dial spins until the database arrives; paused frames keep it from running the looper for ever.
        ShadowChoreographer.setPaused(true);
        // Each test starts from TestSupport's database, and tearDown removes it.
        TestSupport.createPanelDatabase();
    }

    @After
    public void tearDown() {
        TestSupport.deletePanelDatabase();
    }

    private MainActivity openTab(int item) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        // idle lets the tab's fragment transaction run before the caller looks for views.
        idle();
        return activity;
    }

    private static View tile(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.securityDeviceDetailGridLayout);
        // Passing no old view makes the adapter build a fresh tile.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Closes the activity as a turn of the screen does and opens it again from its saved state. */
    private static ActivityController<MainActivity> madeAgain(ActivityController<MainActivity> old) {
        Bundle state = new Bundle();
        // The state is saved before pause, stop and destroy, as on a turn of the screen, so the
        // Bundle holds the open fragments.
        old.saveInstanceState(state).pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class).setup(state);
    }

    private static View dialogView(MainActivity activity) {
        idle();
        // The add dialog and the config dialog share the tag "AddDeviceShow".
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("AddDeviceShow")).getView();
    }

    @Test
    public void loginIsPrefilledOnlyFromRememberedPreferences() {
        loginActivity empty = Robolectric.buildActivity(loginActivity.class).setup().get();
        // With nothing remembered, the box starts unchecked.
        assertFalse(((CheckBox) empty.findViewById(R.id.checkBoxRememberMe)).isChecked());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ID", "9901").putString("PASSWORD", "s3cret").commit();
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        assertEquals("9901", ((EditText) login.findViewById(R.id.IdNumberEditText)).getText().toString());
        assertEquals("s3cret", ((EditText) login.findViewById(R.id.DevicePasswordEditText)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.checkBoxRememberMe)).isChecked());
    }

    @Test
    public void loginRefusesAnIdOfNoDigitsAndLetsItsReceiverGoWhenClosed() {
        ActivityController<loginActivity> login = Robolectric.buildActivity(loginActivity.class).setup();
        // An empty ID is refused with login_id_invalid.
        login.get().findViewById(R.id.LoginButton).performClick();
        assertEquals(app.getString(R.string.login_id_invalid), ShadowToast.getTextOfLatestToast());
        login.destroy();
        // Destroying the activity must unregister its login-answer receiver.
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(DorlelinSmartHomeCommunicationFrame.OKPASSSECURITY)).size());
    }

    @Test
    public void registrationStoresTheIdWhereLoginReadsIt() throws Exception {
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        new RegisterApp(app, GoogleCloudMessaging.getInstance(app), version).execute();
        // "loginActivity" is the file RegisterApp writes, named after that class.
        android.content.SharedPreferences prefs = app.getSharedPreferences("loginActivity", Context.MODE_PRIVATE);
        TestSupport.waitFor("the registration id", () -> !prefs.getString(loginActivity.PROPERTY_REG_ID, "").isEmpty());
        assertEquals(version, prefs.getInt("appVersion", -1));
    }

    @Test
    public void modesDialWaitsForTheDatabaseBeforeShowingTheMode() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView mode = activity.findViewById(R.id.TextViewEnableMode);
        String alarm = DorlelinSmartHomeCommunicationFrame.COMMUNICATIONALARMSERVER;
        // A mode that arrives before the database is held back, and the screen shows DbGetting.
        app.sendBroadcast(new Intent(alarm).putExtra("MESSAGE", 2).putExtra("MODE", 4));
        idle();
        assertEquals(app.getString(R.string.DbGetting), mode.getText().toString());
        // The database's arrival lets the held mode 4 show as SleepMode.
        app.sendBroadcast(new Intent(alarm).putExtra("MESSAGE", 6));
        idle();
        assertEquals(app.getString(R.string.SleepMode), mode.getText().toString());
    }

    @Test
    public void modesScreenKeepsOneReceiverAndNotesTheDatabaseThatCameWhileAway() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        String alarm = DorlelinSmartHomeCommunicationFrame.COMMUNICATIONALARMSERVER;
        navigation.setSelectedItemId(R.id.navigation_notifications);
        idle();
        // These arrive while the log tab is showing and must still reach the modes screen when it
        // returns.
        app.sendBroadcast(new Intent(alarm).putExtra("MESSAGE", 2).putExtra("MODE", 4));
        app.sendBroadcast(new Intent(alarm).putExtra("MESSAGE", 6));
        idle();
        navigation.setSelectedItemId(R.id.navigation_home);
        idle();
        assertEquals(app.getString(R.string.SleepMode), ((TextView) activity.findViewById(R.id.TextViewEnableMode)).getText().toString());
        navigation.setSelectedItemId(R.id.navigation_notifications);
        idle();
        navigation.setSelectedItemId(R.id.navigation_home);
        idle();
        // Leaving and coming back must not register a second receiver.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(alarm)).size());
    }

    @Test
    public void logTabListsTheRowsNewestFirst() {
        DataBaseOnline db = new DataBaseOnline(app);
        // Rows are ordered by their time text; the later row is added second but listed first.
        db.LogAdd(2, "Kitchen", 4, "2026-12-01 10:00");
        db.LogAdd(2, "Front door", 3, "2026-12-01 11:00");

        LinearLayout rows = openTab(R.id.navigation_notifications).findViewById(R.id.securityHistoryScrollViewLinearLayout);
        assertEquals(2, rows.getChildCount());
        assertEquals("Front door", ((TextView) rows.getChildAt(0).findViewById(R.id.securityAlarmDescTextView)).getText().toString());
        assertEquals("2026-12-01 10:00", ((TextView) rows.getChildAt(1).findViewById(R.id.securityAlarmHappenTime)).getText().toString());
    }

    @Test
    public void devicesGridShowsTheChosenModesRowsAndTheAddTile() {
        DataBaseOnline db = new DataBaseOnline(app);
        db.deviceadd(0x0102, "Hall", 4, -1);
        // The modes row takes the id that deviceadd gave the device.
        db.ArmyDeviceAdd(0x0102, "Hall", 4, -1, db.getDevicesId(0x0102));
        db.DeviceUpdateArmyMode(1, 5, 1);

        MainActivity activity = openTab(R.id.navigation_dashboard);
        GridView grid = activity.findViewById(R.id.securityDeviceDetailGridLayout);
        // One device plus the add tile.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Hall", ((SecurityDeviceObject) grid.getAdapter().getItem(0)).getname());
        assertEquals("Delay 5 s", ((TextView) tile(activity, 0).findViewById(R.id.securityDeviceAlarmDelayTextView)).getText().toString());
        assertEquals(SecurityDeviceObject.SecurityDeviceType.binding,
                ((SecurityDeviceObject) grid.getAdapter().getItem(1)).getSecurityDeviceType());

        // A tile handed back for reuse shows the device at the position asked for.
        View reused = grid.getAdapter().getView(1, tile(activity, 0), grid);
        assertEquals(app.getString(R.string.DeviceAddButtonText), ((TextView) reused.findViewById(R.id.securityDeviceTextView)).getText().toString());

        ((BottomNavigationView) activity.findViewById(R.id.navigationbar)).setSelectedItemId(R.id.sleep);
        // Hall has no sleep-mode row, so only the add tile remains.
        assertEquals(1, ((GridView) activity.findViewById(R.id.securityDeviceDetailGridLayout)).getAdapter().getCount());
    }

    @Test
    public void screensAndTheConfigDialogComeBackWhenTheActivityIsMadeAgain() {
        DataBaseOnline db = new DataBaseOnline(app);
        db.deviceadd(0x0102, "Hall", 4, -1);
        db.ArmyDeviceAdd(0x0102, "Hall", 4, -1, db.getDevicesId(0x0102));
        ActivityController<MainActivity> controller = madeAgain(Robolectric.buildActivity(MainActivity.class).setup());
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        idle();
        tile(controller.get(), 0).findViewById(R.id.securityDeviceImageButton).performClick();
        idle();
        // The dialog opened before the activity was made again must return showing the same
        // device.
        View dialog = dialogView(madeAgain(controller).get());
        assertEquals("Hall", ((TextView) dialog.findViewById(R.id.securityDevicePatternTextView)).getText().toString());
    }

    @Test
    public void configDialogCommitUpdatesTheModesRowAndSendsTheEdit() {
        DataBaseOnline db = new DataBaseOnline(app);
        db.deviceadd(0x0102, "Hall", 4, -1);
        db.ArmyDeviceAdd(0x0102, "Hall", 4, -1, db.getDevicesId(0x0102));
        MainActivity activity = openTab(R.id.navigation_dashboard);

        tile(activity, 0).findViewById(R.id.securityDeviceImageButton).performClick();
        View dialog = dialogView(activity);
        ((SeekBar) dialog.findViewById(R.id.securityDeviceDelaySeekBar)).setProgress(30);
        // The first click on the switch sets valid to 1, and the second click sets it back to 0.
        dialog.findViewById(R.id.securityDeviceConfigDeviceTypeSwitch).performClick();
        dialog.findViewById(R.id.commitButton).performClick();
        idle();

        HashMap<String, String> row = db.getArmyMode().get(0);
        assertEquals("30", row.get("delay"));
        assertEquals("1", row.get("valid"));
        Intent edit = lastBroadcast(GUI, 5);
        assertEquals(2, edit.getIntExtra("mode", -1));
        // The edit carries 0x0102 split into 0x01 and 0x02.
        assertEquals(0x01, edit.getByteExtra("mac1", (byte) 0));
        assertEquals(0x02, edit.getByteExtra("mac2", (byte) 0));
        assertEquals(30, edit.getIntExtra("delay", -1));

        // A disabled sensor is sent with delay 255, while its row keeps the slider's delay.
        tile(activity, 0).findViewById(R.id.securityDeviceImageButton).performClick();
        dialog = dialogView(activity);
        ((SeekBar) dialog.findViewById(R.id.securityDeviceDelaySeekBar)).setProgress(12);
        dialog.findViewById(R.id.securityDeviceConfigDeviceTypeSwitch).performClick();
        dialog.findViewById(R.id.commitButton).performClick();
        idle();
        assertEquals("12", db.getArmyMode().get(0).get("delay"));
        assertEquals("0", db.getArmyMode().get(0).get("valid"));
        assertEquals(255, lastBroadcast(GUI, 5).getIntExtra("delay", -1));
    }

    @Test
    public void addDialogRefusesAnEmptyName() {
        MainActivity activity = openTab(R.id.navigation_dashboard);
        tile(activity, 0).findViewById(R.id.securityDeviceImageButton).performClick();
        CheckBox search = dialogView(activity).findViewById(R.id.codeMatchingCheckBox);

        // With an empty name the box unchecks itself and sends no binding broadcast.
        search.setChecked(true);
        assertFalse(search.isChecked());
        assertEquals(app.getString(R.string.deviceAddNameFail), ShadowToast.getTextOfLatestToast());
        assertNull(lastBroadcast(GUI, 3));
    }

    @Test
    public void alarmPushPostsTheNotificationAndOffersToDisarm() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The push's message becomes the start of the text of notification 52.
        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Kitchen"));
        idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Kitchen sensörü alarm veriyor",
                shadowOf(shadowOf(notifications).getNotification(52)).getContentText().toString());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the prompt broadcasts MODE 3.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, lastBroadcast(GUI, 2).getIntExtra("MODE", -1));
    }

    @Test
    public void backLeavesTheDevicesScreenOnlyWithNothingUnsavedAndClosingAsksNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        idle();
        // This leaves unsaved changes, so the first back press opens a dialog and keeps the
        // screen. The second press finishes the activity.
        new DataBaseOnline(app).DeviceUpdateAllEnableModeArmy();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        new DataBaseOnline(app).DeviceUpdateAllDisableModeArmy();
        // Once the changes are undone, closing shows no new dialog; the one counted is the earlier
        // dialog.
        controller.pause().stop().destroy();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void unsavedChangesPromptSavesOrRereadsThePanel() {
        MainActivity activity = openTab(R.id.navigation_dashboard);
        new DataBaseOnline(app).DeviceUpdateAllEnableModeArmy();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        // Choosing save sends message 7.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(lastBroadcast(GUI, 7));

        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        idle();
        // Broadcasts before this index came from earlier steps, so the next one is the reply to
        // declining.
        int before = shadowOf(app).getBroadcastIntents().size();
        new DataBaseOnline(app).DeviceUpdateAllDisableModeArmy();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining asks the panel for its database again, with message 6.
        assertEquals(6, shadowOf(app).getBroadcastIntents().get(before).getIntExtra("MESSAGE", -1));
    }
}
