/*
 * Hosts the app's three tabs in one content container, swapping a new fragment in on each
 * bottom-navigation change and recording the visible tab in the static ENABLE_FRAGMENT. When the
 * devices tab is left, whether by switching tabs, pressing back or destroying the activity,
 * saveChanges asks whether to send pending device edits to the server (SENDDB) or request the
 * database again (GETDB). onCreate shows the circle modes fragment, asks for storage write
 * permission, broadcasts the date-time and a database request, and registers a receiver for
 * close-alarm broadcasts. Each alarm, whether it comes from that receiver or from a launch extra,
 * opens a dialog that can broadcast the disarm mode.
 */
package com.dorlelin.security.mobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelin.security.mobile.fragments.devices;
import com.dorlelin.security.mobile.fragments.modes;
import com.dorlelin.security.mobile.fragments.modesWithCircle;

public class MainActivity extends AppCompatActivity {

    private TextView mTextMessage;
    /**
     * Set in onCreate to the newest instance; AlarmClose and saveChanges build their dialogs on
     * it, so they need onCreate to have run first.
     */
    static Activity act;
    /**
     * The application context, used only to read dialog strings, so it outlives any single
     * activity instance.
     */
    static Context ctx;
    private static ImageView securitySchameImageView;
    private static TextView securitySchameTextView;
    private static ImageButton securitySchameAtHomeModeImageButton;
    private static ImageButton securitySchameLeaveHomeModeImageButton;
    private static ImageButton securitySchameNightModeImageButton;
    private static ImageButton securitySchameCloseModeImageButton;

    private static TextView securitySchameAtHomeModeTagTextView;
    private static TextView securitySchameCurrentStateTextView;
    private static TextView securitySchameLeaveHomeModeTagTextView;
    private static TextView securitySchameNightModeTagTextView;

    private LinearLayout securityHistoryScrollViewLinearLayout;

    private RelativeLayout mainRelativeLayout;

    private static final String TAG = "DorlelinSecurityGui";

    /**
     * Values stored in ENABLE_FRAGMENT; the NOTIFICATION tab actually shows the plain modes
     * fragment.
     */
    public static final int MODE = 1;
    public static final int DEVICES = 2;
    public static final int NOTIFICATION = 3;


    //1 ~ modes layout
    //2 ~ devices layout
    //3 ~ notifications layout
    static int ENABLE_FRAGMENT = -1;

    devices devicesFragment;
    modes modeFragment;
    modesWithCircle modesWithCircle;

    /**
     * Each case only replaces the fragment when the tab really changes, and it returns true so the
     * tapped item is shown as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Leaving the devices tab first offers to save its pending edits; the dialog
                    // stays up over the newly shown fragment.
                    if(ENABLE_FRAGMENT == DEVICES){
                        saveChanges();
                    }

                    // Reselecting the current tab keeps the existing fragment, so its state is not
                    // rebuilt.
                    if(ENABLE_FRAGMENT != MODE) {
                        Log.d(TAG, "modes");
                        // A new instance each time, so nothing carries over from an earlier visit
                        // to this tab.
                        modesWithCircle = new modesWithCircle(ctx);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content, modesWithCircle).commit();
                        ENABLE_FRAGMENT = MODE;
                    }
                    return true;
                case R.id.navigation_dashboard:
                    // No save prompt here because the devices tab is the one being entered.
                    if(ENABLE_FRAGMENT != DEVICES) {
                        Log.d(TAG, "devices");
                        devicesFragment = new devices(act);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content, devicesFragment).commit();
                        ENABLE_FRAGMENT = DEVICES;
                    }
                    return true;
                case R.id.navigation_notifications:
                    Log.d(TAG, "notifications");

                    if(ENABLE_FRAGMENT == DEVICES){
                        saveChanges();
                    }

                    // The notifications tab uses the modes fragment.
                    if(ENABLE_FRAGMENT != NOTIFICATION) {
                        modeFragment = new modes();
                        getSupportFragmentManager().beginTransaction().replace(R.id.content, modeFragment).commit();
                        ENABLE_FRAGMENT = NOTIFICATION;
                    }
                    return true;

            }
            // Unknown item ids are left unselected.
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // With unsaved device edits the back press opens the save dialog instead of leaving;
        // saveChanges then calls the reset on devices.
        if(ENABLE_FRAGMENT == DEVICES && devices.getSaveChanges()){
            saveChanges();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so saveChanges relies on its isDestroyed check before it
        // builds a dialog.
        if(ENABLE_FRAGMENT == DEVICES){
            saveChanges();
        }
        // The receiver is registered on the application context, which outlives this activity, so
        // it must be removed here or later alarms would still reach this instance.
        UnRegisterCloseAlarm();
    }

    /**
     * Called when the launch intent carries MODE 3 and on every close-alarm broadcast. The
     * negative button dismisses; the positive one broadcasts SENDALARMMODE with DISARMYMODE.
     */
    public void AlarmClose(){

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(ctx.getResources().getString(R.string.detectedAlarmTitle));
        builder.setMessage(ctx.getResources().getString(R.string.closeAlarmQuestion));
        builder.setNegativeButton(ctx.getResources().getString(R.string.AlarmNoClose), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.setPositiveButton(ctx.getResources().getString(R.string.AlarmClose), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.SENDALARMMODE);
                sendAlarmRequest.putExtra("MODE", DorlelinSmartHomeCommunicationFrame.DISARMYMODE);
                sendBroadcast(sendAlarmRequest);
            }
        });
        builder.show();
        // show() returns at once, so this reset runs before the user picks either button.
        devices.getSaveChangesReset();
    }

    /**
     * Shows nothing unless the devices fragment reports unsaved edits. Cancel broadcasts GETDB to
     * fetch the database again, and Save sends it through saveCommand.
     */
    public void saveChanges(){

        boolean isSaveChanges = devices.getSaveChanges();
        // A destroyed activity (saveChanges from onDestroy) can show no dialog.
        if(isSaveChanges && !act.isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(ctx.getResources().getString(R.string.changeAnythingTitle));
            builder.setMessage(ctx.getResources().getString(R.string.changeAnythingSaveChanges));
            builder.setNegativeButton(ctx.getResources().getString(R.string.changeAnythingCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent getDb = new Intent("com.dorlelin.server.CommunicationGui");
                    getDb.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.GETDB);
                    sendBroadcast(getDb);
                }
            });
            builder.setPositiveButton(ctx.getResources().getString(R.string.changeAnythingSave), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saveCommand();
                }
            });
            builder.show();
            // Resetting right after showing keeps a second caller, such as onDestroy after a tab
            // switch, from stacking another dialog.
            devices.getSaveChangesReset();
        }

    }

    /**
     * Sent through the application context, so the broadcast does not depend on the activity still
     * being alive.
     */
    public void saveCommand(){
        Intent sendDb = new Intent("com.dorlelin.server.CommunicationGui");
        sendDb.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.SENDDB);
        getApplicationContext().sendBroadcast(sendDb);
    }

    @Override
    @TargetApi(23)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        act = this;
        ctx = getApplicationContext();

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Defaults to -1 when the extra is absent; only 3 has an effect, opening the close-alarm
        // dialog.
        int mode = getIntent().getIntExtra("MODE", -1);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();

        if (mode == 3){
            AlarmClose();
        }

        // The starting tab. Setting ENABLE_FRAGMENT to MODE means a tap on home changes nothing
        // until another tab has been shown.
        modesWithCircle = new modesWithCircle(getApplicationContext());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, modesWithCircle).commit();
        ENABLE_FRAGMENT = MODE;

        // Asks for write access only when it is not yet granted, using request code 100.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG,"Permission is granted");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }

        // Clears the fragment's database-received flag before the GETDB request below goes out, so
        // a reply can set it again.
        modesWithCircle.setDbGet(false);
        // The date-time is broadcast before the database request; both use the same action and
        // differ only in MESSAGE.
        Intent sendCurrentTime = new Intent("com.dorlelin.server.CommunicationGui");
        sendCurrentTime.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.SENDDATETIME);
        sendBroadcast(sendCurrentTime);
        Intent getDb = new Intent("com.dorlelin.server.CommunicationGui");
        getDb.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.GETDB);
        sendBroadcast(getDb);

        RegisterCloseAlarm();
    }


    private CloseAlarm closeAlarm;

    /**
     * The null check makes repeated calls register only once.
     */
    private void RegisterCloseAlarm(){
        if(closeAlarm==null) {
            closeAlarm = new CloseAlarm();
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.dorlelin.server.CLOSEALARM");
            getApplicationContext().registerReceiver(closeAlarm, intentfilter);
        }
    }

    private void UnRegisterCloseAlarm(){
        if(closeAlarm!=null){
            MainActivity.this.getApplicationContext().unregisterReceiver(closeAlarm);
            // Cleared so a later RegisterCloseAlarm can register a fresh receiver.
            closeAlarm=null;
        }
    }

    /**
     * Any broadcast with the close-alarm action opens the alarm dialog on this activity; onReceive
     * runs on the main thread, so the dialog can be built directly.
     */
    private class CloseAlarm extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent){
            AlarmClose();
        }
    }

}
