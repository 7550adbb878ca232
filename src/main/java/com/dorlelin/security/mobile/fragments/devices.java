/*
 * Shows the security devices of one alarm mode as a grid in a fragment and lets a bottom
 * navigation bar switch the mode. Each mode method records the mode in the static EnableMode,
 * reads that mode's rows from a new DataBaseOnline and passes them to ModeAdd, which rebuilds the
 * shared SecurityDeviceList and gives the grid a new DeviceGridView adapter. The handler repeats
 * the query for whatever EnableMode holds, so the grid can be refreshed from outside without
 * knowing the mode. The view, grid, database, activity and device list are static, so every
 * instance and the handler share them, and onCreateView must run before the handler or any mode
 * method touches the grid.
 */
package com.dorlelin.security.mobile.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dorlelin.security.mobile.DataBaseOnline;
import com.dorlelin.security.mobile.DorlelinSmartHomeCommunicationFrame;
import com.dorlelin.security.mobile.R;
import com.dorlelin.security.mobile.objects.DeviceGridView;
import com.dorlelin.security.mobile.objects.SecurityDeviceObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class devices extends Fragment {

    public static GridView securityDeviceDetailGridLayout;
    public static View rootView;
    /**
     * Mode the grid currently shows; holds one of the mode constants below and decides which query
     * the handler repeats. It starts at 0, which the handler ignores.
     */
    private static int EnableMode=0;
    /**
     * Database the handler queries; it is set in onCreateView, which must therefore run before the
     * handler receives a message.
     */
    static DataBaseOnline staticdb;
    Button saveButton;
    RelativeLayout securityConfigAddDeviceRelativeLayoutButton;
    /**
     * Activity used for resources, adapters and runOnUiThread; the one-argument constructor sets
     * it and onAttach replaces it.
     */
    static Activity uiActivity;
    static ActionBar actionBar;
    private final int SettingsMode=0;
    private final int AddDeviceMode=1;
    private final int Army=2;
    private final int DisArmy=3;
    private final int SleepMode=4;
    private final int PrivateMode=5;
    /**
     * Raised by saveChanges and cleared by getSaveChangesReset and by each onCreateView.
     */
    static boolean isSaveChanges   = false;
    /**
     * Shared by every refresh: ModeAdd and DeviceAdd clear and refill this same list before
     * building an adapter over it.
     */
    static List<SecurityDeviceObject> SecurityDeviceList = new ArrayList<SecurityDeviceObject>();

    @SuppressLint("ValidFragment")
    public devices(Activity activity){
        uiActivity = activity;
    }
    // For the system, which makes the fragment again after a turn or a restart; onAttach gives the activity.
    public devices(){
    }
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Takes the activity the fragment is attached to, which also covers instances made with
        // the no-argument constructor.
        uiActivity = getActivity();
    }

    public static void saveChanges(){
        isSaveChanges=true;
    }
    public static void getSaveChangesReset(){
        isSaveChanges=false;
    }

    public static boolean getSaveChanges(){
        return isSaveChanges;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

        // Each new view starts with no pending changes.
        isSaveChanges = false;

        rootView = inflater.inflate(R.layout.devices,container,false);

        // The handler queries this instance; the mode methods open their own.
        staticdb = new DataBaseOnline(getActivity());


        securityDeviceDetailGridLayout = rootView.findViewById(R.id.securityDeviceDetailGridLayout);
        // homemode on the next line sets EnableMode to Army at once, so the first grid shown is
        // the arm-mode list.
        EnableMode=AddDeviceMode;
        homemode();
        Log.d("MODE","device add mode");


        BottomNavigationView navigation = rootView.findViewById(R.id.navigationbar);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.e("devices", "onStart of Fragment");
    }

    /**
     * Broadcasts the action with the SENDDB value under MESSAGE; whatever receives that action
     * does the sending. Must run while the fragment is attached, since getContext() returns null
     * otherwise.
     */
    public void saveCommand(){
                Intent sendDb = new Intent("com.dorlelin.server.CommunicationGui");
                sendDb.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.SENDDB);
                getContext().sendBroadcast(sendDb);
    }
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each known item sets a new mode and reloads the grid, and returning true marks the
            // item as selected; other items return false and leave the selection as it was.
            switch (item.getItemId()) {
                case R.id.arm:
                    homemode();
                    return true;
                case R.id.disarm:
                    CloseArmMode();
                    return true;
                case R.id.sleep:
                    sleepMode();
                    return true;
                case R.id.custom:
                    privatemode();
                    return true;
            }
            return false;
        }

    };
    /**
     * Shows the arm-mode devices; the other three mode methods follow the same steps with their
     * own query.
     */
    public void homemode(){
        EnableMode=Army;
        Log.d("MODE","Army");

        DataBaseOnline newdb = new DataBaseOnline(getActivity());
        ArrayList<HashMap<String,String>> SecurityDeviceHashMap = newdb.getArmyMode();
        ModeAdd(SecurityDeviceHashMap);

    }
    public void privatemode(){
        EnableMode=PrivateMode;
        Log.d("MODE","Private mode");

        DataBaseOnline newdb = new DataBaseOnline(getActivity());
        ArrayList<HashMap<String,String>> SecurityDeviceHashMap = newdb.getPrivateMode();
        ModeAdd(SecurityDeviceHashMap);

    }

    public void sleepMode(){
        EnableMode=SleepMode;
        DataBaseOnline newdb = new DataBaseOnline(getActivity());
        ArrayList<HashMap<String,String>> SecurityDeviceHashMap = newdb.getSleepMode();
        ModeAdd(SecurityDeviceHashMap);
        Log.d("MODE","Sleep mode");
    }
    public void CloseArmMode(){
        EnableMode=DisArmy;
        DataBaseOnline newdb = new DataBaseOnline(getActivity());
        ArrayList<HashMap<String,String>> SecurityDeviceHashMap = newdb.getDisArmyMode();
        ModeAdd(SecurityDeviceHashMap);
        Log.d("MODE","Close Alarm");
    }

    /**
     * Turns database rows into grid items and installs a new adapter. The id, mac, devicetype,
     * delay and valid strings are parsed as ints, so a missing or non-numeric value throws
     * NumberFormatException. For example id 3, name Door, mac 1234, devicetype 2, delay 10 and
     * valid 1 give SecurityDeviceObject(10, true, 2, 1234, Door, 3).
     */
    public void ModeAdd(ArrayList<HashMap<String,String>>   SecurityDeviceHashMap ){
        SecurityDeviceList.clear();
        Log.d("size",String.valueOf(SecurityDeviceHashMap.size()));
        // With no rows the loop is skipped, but the add item below is still appended, so the grid
        // never ends up empty.
        if (SecurityDeviceHashMap.size() != 0) {
            int [] id = new int [SecurityDeviceHashMap.size()];
            String [] DeviceName = new String[SecurityDeviceHashMap.size()];
            int [] DeviceMac = new int[SecurityDeviceHashMap.size()];
            byte [] DeviceType  = new byte[SecurityDeviceHashMap.size()];
            byte [] Delay = new byte[SecurityDeviceHashMap.size()];
            byte [] isEnable = new byte [SecurityDeviceHashMap.size()];

            for (int i = 0; i < SecurityDeviceHashMap.size(); i++) {
                id[i] = Integer.parseInt(SecurityDeviceHashMap.get(i).get("id"));
                DeviceName[i] = SecurityDeviceHashMap.get(i).get("name");
                DeviceMac[i] = Integer.parseInt(SecurityDeviceHashMap.get(i).get("mac"));
                // The byte casts keep only the low eight bits, so a stored value of 200 becomes
                // -56.
                DeviceType[i] = (byte) Integer.parseInt(SecurityDeviceHashMap.get(i).get("devicetype"));
                Delay[i] = (byte)Integer.parseInt(SecurityDeviceHashMap.get(i).get("delay"));
                isEnable[i] = (byte) Integer.parseInt(SecurityDeviceHashMap.get(i).get("valid"));
                boolean isenable = false;
                // Only valid equal to 1 counts as enabled; 0, 2 or any other value gives false.
                if(isEnable[i]==1)
                    isenable=true;

                            SecurityDeviceList.add(new SecurityDeviceObject(Delay[i], isenable, DeviceType[i], DeviceMac[i],
                            DeviceName[i], id[i]));
            }
        }
        // A final item of type 7 labelled with the add-button text is appended after the devices,
        // enabled and with delay, mac and id 0.
        String DeviceAddName = uiActivity.getResources().getString(R.string.DeviceAddButtonText);
        SecurityDeviceList.add(new SecurityDeviceObject((byte)0, true, (byte)7, 0,
                DeviceAddName, 0));
        // The adapter receives the current EnableMode, so a mode must be set before this call.
        DeviceGridView adaptors = new DeviceGridView(uiActivity,SecurityDeviceList,EnableMode);
        securityDeviceDetailGridLayout.setAdapter(adaptors);

    }
    /**
     * Add-device variant: only id, name, mac and devicetype are read, every item gets delay 0 and
     * enabled true, and no add item is appended.
     */
    public void DeviceAdd(ArrayList<HashMap<String,String>>   SecurityDeviceHashMap ){
        SecurityDeviceList.clear();

        Log.d("size",String.valueOf(SecurityDeviceHashMap.size()));
        // With no rows the list is cleared but no new adapter is set.
        if (SecurityDeviceHashMap.size() != 0) {
            int [] id = new int [SecurityDeviceHashMap.size()];
            String [] DeviceName = new String[SecurityDeviceHashMap.size()];
            int [] DeviceMac = new int[SecurityDeviceHashMap.size()];
            byte [] DeviceType  = new byte[SecurityDeviceHashMap.size()];


            for (int i = 0; i < SecurityDeviceHashMap.size(); i++) {
                id[i] = Integer.parseInt(SecurityDeviceHashMap.get(i).get("id"));
                DeviceName[i] = SecurityDeviceHashMap.get(i).get("name");
                DeviceMac[i] = Integer.parseInt(SecurityDeviceHashMap.get(i).get("mac"));
                DeviceType[i] = (byte) Integer.parseInt(SecurityDeviceHashMap.get(i).get("devicetype"));

                SecurityDeviceList.add(new SecurityDeviceObject((byte)0, true, DeviceType[i], DeviceMac[i],
                        DeviceName[i], id[i]));

            }
            DeviceGridView adaptors = new DeviceGridView(uiActivity,SecurityDeviceList,EnableMode);
            securityDeviceDetailGridLayout.setAdapter(adaptors);
        }


    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Handling message received across the app
     */

    public Handler handler = new Handler() {
        // The message content is not read; only EnableMode picks which query runs. Each branch
        // re-reads staticdb and rebuilds the grid inside runOnUiThread, since views may only be
        // changed on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            Log.d("entry handler",String.valueOf(EnableMode));
            switch(EnableMode){

                // Uses DeviceAdd rather than ModeAdd, so this mode shows no add item.
                case AddDeviceMode:
                    uiActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<HashMap<String,String>> SecurityDeviceHashMap = staticdb.getDevices();
                            DeviceAdd(SecurityDeviceHashMap);
                            Log.d("MODE","device add mode");

                        }
                    });

                    break;
                case Army:
                    uiActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<HashMap<String,String>> SecurityDeviceHashMap = staticdb.getArmyMode();
                            ModeAdd(SecurityDeviceHashMap);

                        }
                    });
                    break;
                case DisArmy:
                    uiActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<HashMap<String,String>> SecurityDeviceHashMap = staticdb.getDisArmyMode();
                            ModeAdd(SecurityDeviceHashMap);
                            Log.d("MODE","Close Alarm");

                        }
                    });
                    break;
                case SleepMode:
                    uiActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<HashMap<String,String>> SecurityDeviceHashMap = staticdb.getSleepMode();
                            ModeAdd(SecurityDeviceHashMap);
                            Log.d("MODE","Close Alarm");

                        }
                    });
                    break;
                case PrivateMode:
                    uiActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<HashMap<String,String>> SecurityDeviceHashMap = staticdb.getPrivateMode();
                            ModeAdd(SecurityDeviceHashMap);
                            Log.d("MODE","Close Alarm");

                        }
                    });
                    break;
                // SettingsMode, which is also the starting value 0, and unknown values leave the
                // grid as it is.
                default:
                    break;
            }

        }
    };
}
