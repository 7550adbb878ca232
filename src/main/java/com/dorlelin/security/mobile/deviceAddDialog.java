/*
 * Runs the dialog for binding a new sensor. The user types a name and picks a type, and ticking
 * the code-matching box checks both, broadcasts BINDINGMODE, shows a spinner dialog and waits for
 * the server's reply. A Handler runnable ends the wait, either after 30 seconds or 500 ms after a
 * reply lands. It marks the result as found or not found, enables or disables commit, and closes
 * the spinner. Commit broadcasts SAVEBINDEDDEVICE and writes the device into the local database
 * tables through SaveDevice, keyed by an int built from the replied address.
 */
package com.dorlelin.security.mobile;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class deviceAddDialog extends DialogFragment {

    private static final String TAG = "DorlelinSecurity";
    View view;


     DataBaseOnline db;
    private Button commitButton;
    private Button cancleButton;
    private Spinner securityDeviceType;
    private Spinner securityType;
    private CheckBox codeMatchingCheckBox;
    private CheckBox addSecurityDeviceToAtHomePatterCheckBox;
    private CheckBox addSecurityDeviceToLeaveHomePatterCheckBox;
    private CheckBox addSecurityDeviceToNightPatterCheckBox;
    private CheckBox addSecurityDeviceToPrivatePatterCheckBox;

    private EditText editText1;

    /**
     * Stays -1 until the spinner reports a selection; the checkbox handler refuses to bind while
     * it is negative.
     */
    private int DEVICE_TYPE = -1;
    private int SECURITY_TYPE = -1;

    private final int flooding = 0;
    private final int gas = 1;
    private final int smoke = 2;
    private final int magnet = 3;
    private final int motion = 4;

    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.device_add_dialog, container, false);
        // A transparent window background lets only the layout's own shapes show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancleButton = view.findViewById(R.id.cancleButton);
        commitButton = view.findViewById(R.id.commitButton);
        securityDeviceType = view.findViewById(R.id.securityDeviceType);
        codeMatchingCheckBox = view.findViewById(R.id.codeMatchingCheckBox);
        editText1 = view.findViewById(R.id.editText1);

        // Entries come from the securityDevicetype array, and the chosen row's index becomes
        // DEVICE_TYPE.
        ArrayAdapter<CharSequence> DeviceType = ArrayAdapter.createFromResource(view.getContext(), R.array.securityDevicetype,
                android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        DeviceType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        securityDeviceType.setAdapter(DeviceType);

        db = new DataBaseOnline(view.getContext());

        securityDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The raw spinner index is the type code later sent to the server and written to
                // the database.
                DEVICE_TYPE = position;
                Log.d("position",String.valueOf(DEVICE_TYPE));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        codeMatchingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box starts a binding. When validation fails, the handler
                // unchecks the box, which calls this listener again with false, so nothing more
                // happens.
                if(isChecked){

                    String DeviceName = editText1.getText().toString();
                    Log.d(TAG,"DeviceName: "+DeviceName);

                    // matches("") is true only for zero-length text, so a name made only of spaces
                    // passes this check.
                    if(DeviceName.matches("")){
                        Log.d(TAG,"Device name empty!!");
                        Toast.makeText(view.getContext(), getActivity().getResources().getString(R.string.deviceAddNameFail), Toast.LENGTH_SHORT).show();
                        codeMatchingCheckBox.setChecked(false);
                    }else{
                        Log.d(TAG,"DeviceType: "+DEVICE_TYPE);
                        if(DEVICE_TYPE < 0){
                            Log.d(TAG,"Device type empty!!");
                            Toast.makeText(view.getContext(), getActivity().getResources().getString(R.string.deviceAddTypeFail), Toast.LENGTH_SHORT).show();
                            codeMatchingCheckBox.setChecked(false);
                        }else{
                            // The request carries the typed name and type index; the server's
                            // answer arrives on the binding action registered in alert().
                            Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                            sendAlarmRequest.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.BINDINGMODE);
                            sendAlarmRequest.putExtra("NAME",DeviceName);
                            sendAlarmRequest.putExtra("TYPE",DEVICE_TYPE);
                            getActivity().sendBroadcast(sendAlarmRequest);

                            alert();
                            Log.d("alert","enter");
                            Log.e("alert","enter1");
                        }
                    }
                }
            }
        });

        // Commit stays disabled until the runnable reports a found device. It tells the server to
        // keep the binding, stores the device locally, then closes the dialog.
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.SAVEBINDEDDEVICE);
                getActivity().sendBroadcast(sendAlarmRequest);

                SaveDevice();

                dismiss();
            }
        });

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Registers the reply receiver before showing the spinner, so an early reply is not lost. The
     * spinner cannot be cancelled by the user. removeCallbacks drops any earlier timer, so only
     * one timeout is pending. If no reply comes, the runnable runs after 30000 ms with
     * searchdevice still false and reports not found.
     */
    public void alert(){
        RegisterBindingReceiveServer();
        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        progressDialog.setTitle(getActivity().getResources().getString(R.string.SecurityDeviceFindingTitle));
        progressDialog.setMessage(getActivity().getResources().getString(R.string.SecurityDeviceFindingMessage));
        progressDialog.show();
        searchdevice = false;
        progressDialog.show();
        h.removeCallbacks(runnable);

        h.postDelayed(runnable, 30000);
    }

    /**
     * Static, so the last reply's values outlive this dialog; the receiver fills them and
     * SaveDevice reads them.
     */
    static int BindingDeviceMac1;
    static int BindingDeviceMac2;
    static int BindingDeviceMac3;
    static int BindingDeviceType;
    static String BindingDeviceName = "";

    /**
     * False while waiting for a reply; the receiver sets it true, and the runnable reads it to
     * choose between found and not found.
     */
    boolean searchdevice = false;
    int[] GetMac = new int[3];

    private BindingReceiveServer bindingReceiveServer;

    /**
     * Registered on the application context and guarded by the null check, so repeated alert()
     * calls do not add more receivers.
     */
    private void RegisterBindingReceiveServer(){
        if(bindingReceiveServer==null) {
            bindingReceiveServer = new BindingReceiveServer();
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.dorlelin.server.BindingReceiver");
            view.getContext().getApplicationContext().registerReceiver(bindingReceiveServer, intentfilter);
        }
    }

    private void UnRegisterBindingReceiveServer(){
        if(bindingReceiveServer!=null){
            view.getContext().getApplicationContext().unregisterReceiver(bindingReceiveServer);
            bindingReceiveServer=null;
        }
    }

    private class BindingReceiveServer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent){

            // Missing extras give null for the name and 0 for the type and address parts.
            BindingDeviceName = intent.getStringExtra("DeviceName");
            BindingDeviceType = intent.getIntExtra("DeviceType", 0);
            BindingDeviceMac1 = intent.getIntExtra("DeviceMac1", 0);
            BindingDeviceMac2 = intent.getIntExtra("DeviceMac2", 0);
            BindingDeviceMac3 = intent.getIntExtra("DeviceMac3", 0);

            // A reply replaces the 30 second timeout with a 500 ms one, so the found message
            // appears almost at once.
            searchdevice = true;
            h.removeCallbacks(runnable);
            h.postDelayed(runnable, 500);
        }
    }

    final Handler h = new Handler();
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Unregistering on both paths means later replies are ignored until the next alert()
            // call.
            UnRegisterBindingReceiveServer();
            // If the spinner is already gone, the handler does nothing beyond unregistering.
            if (progressDialog.isShowing()) {
                // Not found: the box is unchecked, which the checkbox listener ignores, and commit
                // is disabled so no empty device can be saved.
                if (searchdevice == false) {
                    searchdevice = true;

                    progressDialog.setMessage(getActivity().getResources().getString(R.string.SecurityDeviceFindingNotfound));
                    codeMatchingCheckBox.setChecked(false);
                    commitButton.setEnabled(false);
                }else{
                    // Found: name and type are locked, so the values saved on commit match the
                    // device that was bound.
                    editText1.setEnabled(false);
                    securityDeviceType.setEnabled(false);
                    progressDialog.setMessage(getActivity().getResources().getString(R.string.SecurityDeviceFindingfound));
                    commitButton.setEnabled(true);
                }

                // Waits 1300 ms on a separate thread so the result message stays readable before
                // the spinner closes; an interrupt only ends the wait sooner.
                Thread b = new Thread("thread-a") {
                    public void run() {
                        try {
                            this.sleep(1300);
                        } catch (InterruptedException e) {}
                        progressDialog.dismiss();
                    }
                };

                b.start();
            }

        }
    };


    /**
     * Builds the database key from the first two address parts. Casting to byte keeps only the low
     * 8 bits of each, so a Mac1 of 300 becomes 44.
     */
    public void SaveDevice(){
        String DeviceName = BindingDeviceName;

        byte[] mac = new byte[]{(byte)BindingDeviceMac1,(byte)BindingDeviceMac2};
        int IntMac = Converters.bytesToInt(mac);
        Log.e("write mac", String.valueOf(IntMac));
        // A returned id of 0 is treated as meaning no device with this key exists yet.
        int existingDeviceId = db.getDevicesId(IntMac);
        if(existingDeviceId ==0) {
            // The main row must exist first, because its id, read back just after, links the four
            // per-mode rows added next.
            db.deviceadd(IntMac, DeviceName,DEVICE_TYPE,SECURITY_TYPE);
            int devicesid = db.getDevicesId(IntMac);
            db.ArmyDeviceAdd(IntMac, DeviceName, DEVICE_TYPE, SECURITY_TYPE, devicesid);
            db.PrivateDeviceAdd(IntMac, DeviceName, DEVICE_TYPE, SECURITY_TYPE, devicesid);
            db.SleepDeviceAdd(IntMac, DeviceName, DEVICE_TYPE, SECURITY_TYPE, devicesid);
            db.DisArmyDeviceAdd(IntMac, DeviceName, DEVICE_TYPE, SECURITY_TYPE, devicesid);
        } else {
            // On a duplicate key nothing is written, and the commit handler still closes the
            // dialog afterwards.
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.alreadydeviceadded), Toast.LENGTH_SHORT).show();
        }
    }
}
