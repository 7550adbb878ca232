/*
 * Adapts a list of SecurityDeviceObject into grid tiles, each showing the device name, a delay
 * label built from a string-resource template, and an icon chosen by type and enabled state. Tiles
 * are built in getView and tagged with their device object so a recycled view is kept only for the
 * same device. Tapping a tile's icon opens DeviceConfigDialog with that device's values and the
 * adapter's current mode, or opens deviceAddDialog for the binding tile. setMode changes the mode
 * handed to dialogs opened afterwards.
 */
package com.dorlelin.security.mobile.objects;

import android.app.Activity;
import android.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlelin.security.mobile.R;
import com.dorlelin.security.mobile.deviceAddDialog;

import java.util.List;

public class DeviceGridView extends BaseAdapter {
    private Activity activity;
    LayoutInflater inflater;
    private List<SecurityDeviceObject> securitydeviceList;
    View gridView;
    public enum SecurityDeviceType {
        flooding, gas, smoke, magnet, motion, sos, remote, binding
    }
    private static final String MATCHINGDEVICETYPE = "##++DEVICETYPE";
    private static final String MATCHINGDEVICEPLACE = "##++DEVICEPLACE";
    /**
     * Placeholder in the delay template; getView replaces its first occurrence with the device's
     * delay.
     */
    private static final String MATCHINGDEVICEDELAY = "##++DELAYTIME";
    private static final String MATCHINGDEVICEPLACENO = "##++DEVICEPLACENO";
    /**
     * Mode numbers passed unchanged to DeviceConfigDialog, which names 2 and 3 Army and DisArmy
     * rather than HomeMode and OutMode.
     */
    private final int SettingsMode = 0;
    private final int AddDeviceMode = 1;
    private final int HomeMode = 2;
    private final int OutMode = 3;
    private final int SleepMode = 4;
    private final int PrivateMode = 5;
    /**
     * Read when a tile is tapped, not when the tile is built, so a setMode call affects dialogs
     * opened afterwards even from existing tiles.
     */
    private int EnableMode = SettingsMode;

    /**
     * The list is kept by reference, so getCount and getItem see later changes to it.
     */
    public DeviceGridView(Activity context,
            List<SecurityDeviceObject> securitydevice, int mode) {
        activity = context;
        securitydeviceList = securitydevice;
        EnableMode = mode;
    }
    public void setMode(int mode) {
        EnableMode = mode;
    }
    public int getMode() {
        return EnableMode;
    }
    /**
     * Builds the config dialog from the given values and the mode at call time and shows it under
     * the tag AddDeviceShow, the same tag the add-device dialog uses.
     */
    public void DeviceConfigDialogShow(View v, final int _deviceId,
            final String _deviceName, SecurityDeviceObject.SecurityDeviceType _deviceType,
            byte _deviceDelay, boolean _deviceValid) {
        FragmentManager manager = activity.getFragmentManager();
        DeviceConfigDialog config_dialog = new DeviceConfigDialog(EnableMode,
                _deviceId, _deviceName, _deviceType, _deviceDelay, _deviceValid);
        config_dialog.show(manager, "AddDeviceShow");
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Logged at error level on every call.
        Log.e("getview", "entry");
        // A tile is filled when first inflated; a recycled convertView is returned unchanged only
        // when it was built for this same device, and is built again for any other.
        if (convertView == null || convertView.getTag() != securitydeviceList.get(position)) {
            inflater = (LayoutInflater) activity
                    .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout root's layout_ attributes are not applied
            // and the grid supplies default layout parameters.
            gridView = inflater.inflate(R.layout.security_device_detail, null);
            final SecurityDeviceObject securitydevice = securitydeviceList
                    .get(position);
            // The tag is the device object itself; the recycling test compares it by reference, so
            // a different object with the same data still gets a fresh tile.
            gridView.setTag(securitydevice);
            TextView name = gridView
                    .findViewById(R.id.securityDeviceTextView);
            name.setText(securitydevice.getname());
            TextView delay = gridView
                    .findViewById(R.id.securityDeviceAlarmDelayTextView);

            String matchingDelay = activity.getResources().getString(
                    R.string.matchingSecurityConfigSecurityDeviceDelay);
            String matchingDevice = activity.getResources().getString(
                    R.string.matchingSecurityConfigSecurityDeviceTypePlace);
            StringBuffer matchingDelayBuffer = new StringBuffer(matchingDelay);
            StringBuffer matchingDeviceBuffer = new StringBuffer(matchingDevice);
            // Only the first occurrence of the token is replaced, and a template without it is
            // shown unchanged. With a template "Delay ##++DELAYTIME s" and a delay of 30, the
            // label reads "Delay 30 s".
            int delayMatchingIndex = matchingDelayBuffer
                    .indexOf(MATCHINGDEVICEDELAY);
            if (delayMatchingIndex != -1) {
                matchingDelayBuffer.replace(delayMatchingIndex,
                        delayMatchingIndex + MATCHINGDEVICEDELAY.length(), ""
                                + securitydevice.getDelay());
            }

            delay.setText(matchingDelayBuffer.toString());
            // Both colours are the same for enabled and disabled devices; only the icon tells them
            // apart.
            delay.setTextColor(activity.getResources().getColor(
                    R.color.securityConfigEnableDelayTextViewColor));
            name.setTextColor(activity.getResources().getColor(
                    R.color.securityConfigPatternDeviceEnabledTextViewColor));
            ImageButton image = gridView
                    .findViewById(R.id.securityDeviceImageButton);
            // Enabled and disabled devices get different icons per type, with gas and smoke
            // sharing one in each branch; binding shows the add-device icon either way and hides
            // the delay label only in this enabled branch.
            if (securitydevice.isEnable() == true) {
                switch (securitydevice.getSecurityDeviceType()) {
                case flooding:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.flooding_enable));
                    break;
                case gas:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.securityconfig_enable_smog));
                    break;

                case smoke:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.securityconfig_enable_smog));
                    break;
                case magnet:
                    image.setBackground(gridView
                            .getContext()
                            .getResources()
                            .getDrawable(
                                    R.drawable.securityconfig_enable_doormagnetic));
                    break;
                case motion:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.motion_enable));
                    break;
                case sos:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.sos_enable));
                    break;
                case remote:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.remote_enable));
                    break;
                case binding:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.add_device));
                    delay.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
                }
            } else {
                switch (securitydevice.getSecurityDeviceType()) {
                case flooding:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.flooding_dissable));
                    break;
                case gas:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.smoke_dissable));
                    break;

                case smoke:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.smoke_dissable));
                    break;
                case magnet:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.door_dissable));
                    break;
                case motion:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.motion_dissable));
                    break;
                case sos:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.sos_dissable));
                    break;
                case remote:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.remote_dissable));
                    break;
                case binding:
                    image.setBackground(gridView.getContext().getResources()
                            .getDrawable(R.drawable.add_device));
                    break;
                default:
                    break;
                }
            }

            // The listener captures this tile's device, so a tap refers to the device the tile was
            // built for.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the "binding" tile opens the add-device dialog instead of the config dialog
                    if (securitydevice.getSecurityDeviceType() != SecurityDeviceObject.SecurityDeviceType.binding) {
                        // Values are read from the device object at tap time, so changes made to
                        // it after the tile was built still reach the dialog.
                        int DeviceId = securitydevice.getId();
                        String DeviceName = securitydevice.getname();
                        SecurityDeviceObject.SecurityDeviceType DeviceType = securitydevice
                                .getSecurityDeviceType();
                        byte DeviceDelay = securitydevice.getDelay();
                        boolean DeviceValid = securitydevice.isEnable();
                        DeviceConfigDialogShow(v, DeviceId, DeviceName,
                                DeviceType, DeviceDelay, DeviceValid);

                    } else {
                        FragmentManager manager = activity.getFragmentManager();
                        deviceAddDialog add_device = new deviceAddDialog();
                        add_device.show(manager, "AddDeviceShow");
                    }
                }
            });
        } else {
            // A recycled tile built for this same device is returned without refreshing its text
            // or icon.
            gridView = convertView;
        }

        // gridView is a field, so it ends up holding whichever view was returned last.
        return gridView;
    }
    @Override
    public Object getItem(int arg0) {
        return securitydeviceList.get(arg0);
    }
    @Override
    public long getItemId(int arg0) {
        // The position doubles as the item id.
        return arg0;
    }
    @Override
    public int getCount() {
        return securitydeviceList.size();
    }
}
