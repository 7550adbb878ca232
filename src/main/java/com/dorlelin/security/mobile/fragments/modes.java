/*
 * Builds a vertical list with one row for each security log entry read from DataBaseOnline when
 * the view is created. onCreateView inflates the layout and keeps the list container. It then
 * calls logsGet, which fetches the entries and passes them to LogShow to rebuild the list.
 */
package com.dorlelin.security.mobile.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelin.security.mobile.AlarmReleativeLayout;
import com.dorlelin.security.mobile.DataBaseOnline;
import com.dorlelin.security.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class modes extends Fragment {

    private static final String TAG = "DorlelinSecurityModes";

    private RelativeLayout mainRelativeLayout;
    private TextView mTextMessage;
    private static boolean isDbGet = false;
    private LinearLayout securityHistoryScrollViewLinearLayout;

    /**
     * This field is static, so it holds the view of whichever instance ran onCreateView most
     * recently.
     */
    public static View rootView;

    public modes() {

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mode, container, false);
        securityHistoryScrollViewLinearLayout  = rootView.findViewById(R.id.securityHistoryScrollViewLinearLayout);
        mainRelativeLayout = rootView.findViewById(R.id.mainRelativeLayout);
        logsGet();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("Favorite", "onStart of Fragment");
    }
    /**
     * This must run after onCreateView has set the container, because LogShow writes into it.
     * Calling it again refreshes the list.
     */
    public void logsGet(){
        DataBaseOnline db = new DataBaseOnline(getContext());
        ArrayList<HashMap<String, String>> SecurityLogHashMap = db.getLog();
        LogShow(SecurityLogHashMap );
    }

    private void LogShow(ArrayList<HashMap<String, String>> SecurityLogHashMap) {
        // Clearing first stops a repeated call from adding the same rows twice. An empty list
        // leaves the container empty.
        securityHistoryScrollViewLinearLayout.removeAllViews();
        if(SecurityLogHashMap.size() != 0) {
            String[] DeviceName = new String[SecurityLogHashMap.size()];
            byte[] DeviceType = new byte[SecurityLogHashMap.size()];
            String[] DateTime = new String[SecurityLogHashMap.size()];
            // Walking from the last index down adds the last entry first, so with three entries
            // the rows appear as 2, 1, 0.
            for (int i = SecurityLogHashMap.size()-1; i >= 0; i--) {

                DeviceName[i] = SecurityLogHashMap.get(i).get("name");
                // parseInt throws NumberFormatException on a missing or non-numeric value, which
                // ends the loop. The byte cast keeps only the low eight bits, so 300 becomes 44.
                DeviceType[i] = (byte) Integer.parseInt(SecurityLogHashMap.get(i).get("devicetype"));
                DateTime[i] = SecurityLogHashMap.get(i).get("datetime");
                AlarmReleativeLayout securityAlarmDeviceRelativeLayout = (AlarmReleativeLayout) getLayoutInflater().inflate(R.layout.securityrelativelog, securityHistoryScrollViewLinearLayout, false);
                securityAlarmDeviceRelativeLayout.setSecurityDevice(DeviceName[i], DeviceType[i], DateTime[i]);
                securityHistoryScrollViewLinearLayout.addView(securityAlarmDeviceRelativeLayout);

            }
        }
    }

}
