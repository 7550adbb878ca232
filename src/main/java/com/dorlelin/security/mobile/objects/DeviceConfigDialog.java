/*
 * Shows a full-screen dialog that edits one security device's alarm delay and on/off state under
 * one mode, then saves or deletes that device's entry for the mode. The six-argument constructor
 * fills the fields and copies them into the arguments Bundle, and onCreate reloads them from it
 * when the system recreates the dialog through the empty constructor. The seek bar and switch
 * listeners write straight into the delay and enabled fields. Commit broadcasts an EDITDEVICE
 * request and writes the mode's database entry, delete removes that entry, and all three buttons
 * dismiss the dialog and message a newly built devices fragment.
 */
package com.dorlelin.security.mobile.objects;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlelin.security.mobile.DataBaseOnline;
import com.dorlelin.security.mobile.DorlelinSmartHomeCommunicationFrame;
import com.dorlelin.security.mobile.R;
import com.dorlelin.security.mobile.fragments.devices;

import java.nio.ByteBuffer;

/**
 * ValidFragment is suppressed because the class has a constructor with arguments; the empty
 * constructor below still exists for the system to use when it recreates the fragment.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class DeviceConfigDialog extends DialogFragment {
    View view;
    SeekBar securityDeviceDelaySeekBar;
    TextView securityDeviceDelayTextView;
    TextView securityDeviceStateTextView;
    TextView securityDevicePatternTextView;
    CheckBox securityDeviceConfigDeviceTypeSwitch;
    Button commitButton;
    Button cancleButton;
    Button deleteButton;

    public enum SecurityDeviceType {
        flooding, gas, smoke, magnet, motion, sos, remote
    }

    // Mode numbers carried in EnableMode. DeviceGridView passes its own mode in unchanged, and its
    // values line up with these: its HomeMode and OutMode are 2 and 3, which arrive here as Army
    // and DisArmy.
    private final int SettingsMode = 0;
    private final int AddDeviceMode = 1;
    private final int Army = 2;
    private final int DisArmy = 3;
    private final int SleepMode = 4;
    private final int PrivateMode = 5;
    // Picks which DataBaseOnline update or delete runs on commit and delete, and is sent as the
    // mode extra. SettingsMode (0), or any value outside 1 to 5, matches no case, so commit only
    // broadcasts and delete only closes the dialog.
    private int EnableMode = SettingsMode;
    private int id;
    String DeviceName;
    SecurityDeviceObject.SecurityDeviceType DeviceType;
    // Holds the seek bar position while the dialog is open; it starts from the constructor or
    // arguments value and is what commit saves.
    byte DeviceDelay;
    // Enabled flag bound to the switch; commit turns it into valid 1 or 0 and uses it to choose
    // between the chosen delay and 255.
    boolean DeviceValid;

    public DeviceConfigDialog(int _EnableMode, int _deviceId,
            String _deviceName, SecurityDeviceObject.SecurityDeviceType _deviceType,
            byte _deviceDelay, boolean _deviceValid) {
        EnableMode = _EnableMode;
        id = _deviceId;
        DeviceName = _deviceName;
        DeviceType = _deviceType;
        DeviceDelay = _deviceDelay;
        DeviceValid = _deviceValid;
        // Kept as arguments too, so that the dialog the system makes again shows the same device.
        Bundle arguments = new Bundle();
        arguments.putInt("EnableMode", _EnableMode);
        arguments.putInt("id", _deviceId);
        arguments.putString("DeviceName", _deviceName);
        arguments.putSerializable("DeviceType", _deviceType);
        arguments.putByte("DeviceDelay", _deviceDelay);
        arguments.putBoolean("DeviceValid", _deviceValid);
        setArguments(arguments);
    }

    // Used by the system when it recreates the dialog; the fields stay at their defaults until
    // onCreate copies them from the arguments Bundle, which must have been set, since
    // getArguments() otherwise returns null and onCreate fails.
    public DeviceConfigDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null type marks an instance built through the empty constructor, so every field is
        // reloaded from the arguments saved by the six-argument constructor; an instance built
        // directly keeps its fields.
        if (DeviceType == null) {
            Bundle arguments = getArguments();
            EnableMode = arguments.getInt("EnableMode");
            id = arguments.getInt("id");
            DeviceName = arguments.getString("DeviceName");
            DeviceType = (SecurityDeviceObject.SecurityDeviceType) arguments.getSerializable("DeviceType");
            DeviceDelay = arguments.getByte("DeviceDelay");
            DeviceValid = arguments.getBoolean("DeviceValid");
        }
    }

    public void setMode(int mode) {
        EnableMode = mode;
    }

    public int getMode() {
        return EnableMode;
    }

    public void setDeviceId(int id) {
        this.id = id;
    }

    public int getDeviceId() {
        return id;
    }

    public void setDeviceName(String Name) {
        DeviceName = Name;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceType(SecurityDeviceObject.SecurityDeviceType Type) {
        DeviceType = Type;
    }

    public SecurityDeviceObject.SecurityDeviceType getDeviceType() {
        return DeviceType;
    }

    public void setDelay(byte Delay) {
        DeviceDelay = Delay;
    }

    public byte getDelay() {
        return DeviceDelay;
    }

    public void setEnable(boolean Valid) {
        DeviceValid = Valid;
    }

    public boolean getEnable() {
        return DeviceValid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching, since DialogFragment adds the returned view to its dialog
        // itself.
        view = inflater.inflate(R.layout.securitydevice_detail_config,
                container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        securityDeviceConfigDeviceTypeSwitch = view
                .findViewById(R.id.securityDeviceConfigDeviceTypeSwitch);
        commitButton = view.findViewById(R.id.commitButton);
        cancleButton = view.findViewById(R.id.cancleButton);
        deleteButton = view.findViewById(R.id.deleteButton);
        securityDeviceDelaySeekBar = view
                .findViewById(R.id.securityDeviceDelaySeekBar);
        securityDeviceDelayTextView = view
                .findViewById(R.id.securityDeviceDelayTextView);
        securityDeviceStateTextView = view
                .findViewById(R.id.securityDeviceStateTextView);
        securityDevicePatternTextView = view
                .findViewById(R.id.securityDevicePatternTextView);
        securityDeviceDelayTextView.setText(String.valueOf(DeviceDelay));
        // Set before the listener is attached, so this initial position triggers no
        // onProgressChanged and does not rewrite DeviceDelay.
        securityDeviceDelaySeekBar.setProgress(DeviceDelay);
        securityDeviceDelaySeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        // Keeps the label and DeviceDelay in step with every move; progress is
                        // narrowed to a byte, so only values 0 to 127 come back unchanged.
                        securityDeviceDelayTextView.setText("" + progress);
                        setDelay((byte) progress);
                    }
                });
        // Chooses the switch background by device type. The type comes from SecurityDeviceObject,
        // so binding falls to default and keeps the layout's background; a null type would throw
        // here.
        switch (DeviceType) {
        case flooding:
            securityDeviceConfigDeviceTypeSwitch
                    .setBackground(getResources().getDrawable(
                            R.drawable.securitydeviceconfig_devicestate_flooding_select));
            break;
        case gas:
            securityDeviceConfigDeviceTypeSwitch
                    .setBackground(getResources().getDrawable(
                            R.drawable.securitydeviceconfig_devicestate_gas_select));
            break;
        case smoke:
            securityDeviceConfigDeviceTypeSwitch
                    .setBackground(getResources().getDrawable(
                            R.drawable.securitydeviceconfig_devicestate_fog_select));
            break;
        case magnet:
            securityDeviceConfigDeviceTypeSwitch
                    .setBackground(getResources().getDrawable(
                            R.drawable.securitydeviceconfig_devicestate_doormagent_select));
            break;
        case motion:
            securityDeviceConfigDeviceTypeSwitch
                    .setBackground(getResources().getDrawable(
                            R.drawable.securitydeviceconfig_devicestate_infrared_select));
            break;
        case sos:
            securityDeviceConfigDeviceTypeSwitch
                    .setBackground(getResources().getDrawable(
                            R.drawable.securitydeviceconfig_devicestate_emergency_select));
            break;
        case remote:
            securityDeviceConfigDeviceTypeSwitch
                    .setBackground(getResources().getDrawable(
                            R.drawable.securitydeviceconfig_devicestate_remote_select));
            break;
        default:
            break;
        }
        // Set before the change listener is attached, so the initial state does not fire
        // onCheckedChanged; the hint text is set by hand to match.
        securityDeviceConfigDeviceTypeSwitch.setChecked(getEnable());
        if (getEnable() == true) {
            securityDeviceStateTextView.setText(getResources().getString(
                    R.string.securityPatternDeviceConfigClickToClose));
        } else {
            securityDeviceStateTextView.setText(getResources().getString(
                    R.string.securityPatternDeviceConfigClickToOpen));
        }
        securityDeviceConfigDeviceTypeSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    // Keeps DeviceValid and the hint text in step with the switch; the hint offers
                    // closing while enabled and opening while disabled.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        setEnable(isChecked);
                        if (isChecked == true) {
                            securityDeviceStateTextView
                                    .setText(getResources()
                                            .getString(
                                                    R.string.securityPatternDeviceConfigClickToClose));
                        } else {
                            securityDeviceStateTextView
                                    .setText(getResources()
                                            .getString(
                                                    R.string.securityPatternDeviceConfigClickToOpen));
                        }
                        setEnable(isChecked);
                    }
                });
        securityDevicePatternTextView.setText(getDeviceName());
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing and broadcasts nothing; changes already made to the delay
                // and enabled fields are dropped with the dialog.
                dismiss();
                // Each button ends the same way: a new devices fragment is built on the current
                // activity and its handler is sent an empty message 0.
                devices devicesFragment = new devices(getActivity());
                devicesFragment.handler.sendEmptyMessage(0);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataBaseOnline db = new DataBaseOnline(view.getContext());
                int valid;
                // 255 is the delay sent for a disabled device; the variable is reassigned below
                // before use.
                int delay = 255;
                if (getEnable() == true)
                    valid = 1;
                else
                    valid = 0;
                // The address is looked up by the dialog's device id, which DeviceGridView takes
                // from SecurityDeviceObject.getId().
                int mac = db.getDevicesMac(getDeviceId());
                // only the two low-order bytes of the address are sent
                byte[] bytes = ByteBuffer.allocate(4).putInt(mac).array();
                Intent sendAlarmRequest = new Intent(
                        "com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.EDITDEVICE);
                // ByteBuffer writes the int big-endian, so indexes 2 and 3 are its third and
                // fourth bytes: an address of 0x00A1B2C3 gives bytes {0x00, 0xA1, 0xB2, 0xC3}, so
                // mac1 is 0xB2 and mac2 is 0xC3.
                sendAlarmRequest.putExtra("mac1", bytes[2]);
                sendAlarmRequest.putExtra("mac2", bytes[3]);
                sendAlarmRequest.putExtra("mode", EnableMode);
                // An enabled device sends its chosen delay and a disabled one sends 255: with
                // delay 30, enabled gives 30 and disabled gives 255. getDelay() is widened from
                // byte with its sign kept.
                if (valid == 1)
                    delay = getDelay();
                else
                    delay = 255;
                sendAlarmRequest.putExtra("delay", delay);
                // The broadcast goes out before the database write and in every mode.
                getActivity().sendBroadcast(sendAlarmRequest);
                // Each mode has its own update; it is given the seek bar delay even when the
                // device is disabled, and valid as 1 or 0.
                switch (EnableMode) {
                case AddDeviceMode:
                    db.DeviceUpdateAllMode(getDeviceId(), getDelay(), valid);
                    break;
                case Army:
                    db.DeviceUpdateArmyMode(getDeviceId(), getDelay(), valid);
                    break;
                case DisArmy:
                    db.DeviceUpdateDisArmyMode(getDeviceId(), getDelay(), valid);
                    break;
                case SleepMode:
                    db.DeviceUpdateSleepMode(getDeviceId(), getDelay(), valid);
                    break;
                case PrivateMode:
                    db.DeviceUpdatePrivateMode(getDeviceId(), getDelay(), valid);
                    break;
                default:
                    break;
                }

                dismiss();
                devices devicesFragment = new devices(getActivity());
                devicesFragment.handler.sendEmptyMessage(0);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes the device only from the current mode's entry, sends no
                // broadcast, and in SettingsMode changes nothing in the database.
                DataBaseOnline db = new DataBaseOnline(view.getContext());
                switch (EnableMode) {
                case AddDeviceMode:
                    db.DeleteDevicesMode(getDeviceId());
                    break;
                case Army:
                    db.DeleteDeviceArmyMode(getDeviceId());
                    break;
                case DisArmy:
                    db.DeleteDeviceDisArmyMode(getDeviceId());
                    break;
                case SleepMode:
                    db.DeleteDeviceSleepMode(getDeviceId());
                    break;
                case PrivateMode:
                    db.DeleteDevicePrivateMode(getDeviceId());
                    break;
                default:
                    break;
                }
                dismiss();
                devices devicesFragment = new devices(getActivity());
                devicesFragment.handler.sendEmptyMessage(0);
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Called before super.onCreateDialog so the dialog it builds already uses the untitled
        // full-screen theme.
        setStyle(
                DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        return super.onCreateDialog(savedInstanceState);
    }
}
