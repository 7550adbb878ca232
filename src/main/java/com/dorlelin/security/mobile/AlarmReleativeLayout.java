/*
 * Shows one alarm entry: after inflation it looks up its description text, device-type image and
 * time text among its children, and setSecurityDevice fills them in. setSecurityDevice must run
 * only after onFinishInflate, since the three view fields stay null until then.
 */
package com.dorlelin.security.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlarmReleativeLayout extends RelativeLayout {

    private TextView securityAlarmDescTextView;
    private ImageView securityAlarmDeviceTypeImageView;
    private TextView securityAlarmHappenTime;
    Context ctx;


    /**
     * Name and time go straight into the text views; the icon is chosen by type: 0 motion, 1 and 2
     * share the smog icon, 3 door magnetic, 4 flooding, 5 and 6 share the SOS icon. Any other
     * value, such as 7 or -1, leaves whatever background the image already had.
     */
    public void setSecurityDevice(String AlarmingDeviceName,int AlarmingDeviceType,String AlarmingTime) {
        Log.d("Alarming device name r",AlarmingDeviceName);
        Log.d("Alarming dev r", String.valueOf(AlarmingDeviceType));
        securityAlarmDescTextView.setText(AlarmingDeviceName);
        String introDesc = getResources().getString(R.string.securityPlaceParlour);

        securityAlarmHappenTime.setText(AlarmingTime);
        switch (AlarmingDeviceType) {
            case 0:
                securityAlarmDeviceTypeImageView.setBackground(getResources().getDrawable(R.drawable.motion_enable));
                break;
            case 1:
                securityAlarmDeviceTypeImageView.setBackground(getResources().getDrawable(R.drawable.securityconfig_enable_smog));
                break;
            case 2:
                securityAlarmDeviceTypeImageView.setBackground(getResources().getDrawable(R.drawable.securityconfig_enable_smog));
                break;
            case 3:
                securityAlarmDeviceTypeImageView.setBackground(getResources().getDrawable(R.drawable.securityconfig_enable_doormagnetic));
                break;
            case 4:
                securityAlarmDeviceTypeImageView.setBackground(getResources().getDrawable(R.drawable.flooding_enable));
                break;
            case 5:
                securityAlarmDeviceTypeImageView.setBackground(getResources().getDrawable(R.drawable.sos_enable));
                break;
            case 6:
                securityAlarmDeviceTypeImageView.setBackground(getResources().getDrawable(R.drawable.sos_enable));
                break;
            default:
                break;
        }
    }
    /**
     * This two-argument form is the constructor layout inflation calls, so it must stay for the
     * view to be usable from XML.
     */
    public AlarmReleativeLayout(Context context,AttributeSet attrs) {
        super(context,attrs);
        ctx = context;

    }
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        // These ids must exist among this layout's children in the XML, or the matching field is
        // null and setSecurityDevice throws on it.
        securityAlarmDescTextView = findViewById(R.id.securityAlarmDescTextView);
        securityAlarmDeviceTypeImageView = findViewById(R.id.securityAlarmDeviceTypeImageView);
        securityAlarmHappenTime = findViewById(R.id.securityAlarmHappenTime);
    }

}
