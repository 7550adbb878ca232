/*
 * Shows the current alarm mode as a label and as the rotation of a pointer image, and lets the
 * user request a new mode through four tappable areas. Requests go out as broadcasts with action
 * com.dorlelin.server.CommunicationGui. Replies come back to an inner receiver listening for
 * com.dorlelin.server.CommunicationAlarm. Until a GETDB message arrives, the view shows a waiting
 * text and spins the pointer, and any received mode is only stored. After that, each mode message
 * turns the pointer at once. The static fields isDbGet, ENABLE_MODE and value carry this state
 * across fragment instances, so a view built later draws the stored mode directly.
 */
package com.dorlelin.security.mobile.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlelin.security.mobile.DorlelinSmartHomeCommunicationFrame;
import com.dorlelin.security.mobile.R;

@SuppressLint("ValidFragment")
public class modesWithCircle extends Fragment {

    private static final String TAG = "DorlelinSecurityModes";

    //draw
    TextView TextViewEnableMode;
    ImageView ImageViewAnimation;
    private Context context;
    /**
     * This holds the last mode received or drawn. modeChoose reads it to redraw the mode when a
     * view is built after the database has arrived, or when GETDB comes in.
     */
    static int ENABLE_MODE=0x00;
    /**
     * This is the angle the pointer was last sent to: 0 or 360 for arm, 90 for disarm, 180 for
     * custom, and -90 or 270 for sleep. The arm and sleep methods read it to pick the shorter
     * turn.
     */
    static float value=0;
    /**
     * Once GETDB has set this, the waiting spin ends after its current pass and later views skip
     * the request entirely.
     */
    static boolean isDbGet=false;
    /**
     * This is the end angle of each waiting pass. Each pass turns from 0 to this value.
     */
    static float repeat = 360;



    /**
     * The receiver is created only by RegisterCommunicationReceiverGui and is cleared back to null
     * when it is unregistered.
     */
    private CommunicationReceiverGui DynamicCommunicationReceiverGui;
    public static View rootView;

    /**
     * This keeps the given context. onAttach fills the field only when it is still null, so a
     * context passed here takes precedence.
     */
    @SuppressLint("ValidFragment")
    public modesWithCircle(Context context) {
        this.context = context;
    }
    // For the system, which makes the fragment again after a turn or a restart; onAttach gives the context.
    public modesWithCircle() {
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // It uses the application context, so the field never holds the activity itself.
        if (this.context == null) this.context = context.getApplicationContext();
    }
    public static void setDbGet(boolean isDbGet) {
        modesWithCircle.isDbGet=isDbGet;
    }
    LinearLayout LinearLayoutDisArm, LinearLayoutArm, LinearLayoutSleep, LinearLayoutCustom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.modeanim, container, false);

        LinearLayoutArm = rootView.findViewById(R.id.LinearLayoutArm);
        LinearLayoutDisArm = rootView.findViewById(R.id.LinearLayoutDisArm);
        LinearLayoutSleep = rootView.findViewById(R.id.LinearLayoutSleep);
        LinearLayoutCustom = rootView.findViewById(R.id.LinearLayoutCustom);
        //draw
        ImageViewAnimation = rootView.findViewById(R.id.ImageViewAnimation);
        TextViewEnableMode=rootView.findViewById(R.id.TextViewEnableMode);

        //click
        onClick();
        // The receiver is registered before the request below is sent, so a reply has a listener
        // waiting for it.
        RegisterCommunicationReceiverGui();
        // Before the database arrives, the label shows a waiting text, the current mode is
        // requested and the pointer spins. Afterwards, the stored mode is drawn with no request
        // sent.
        if(!isDbGet)
        {
            TextViewEnableMode.setText(context.getResources().getString(R.string.DbGetting));
            Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
            sendAlarmRequest.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.REQUESTALARMMODE);
            context.sendBroadcast(sendAlarmRequest);
            startAnimation();
        }
        else
        {
            modeChoose();
        }

        return rootView;
    }
    /**
     * Each area only broadcasts a SENDALARMMODE request carrying its mode. The label and pointer
     * change only when a SENDALARMMODE broadcast comes back to the receiver.
     */
    public void onClick() {
        LinearLayoutArm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.SENDALARMMODE);
                sendAlarmRequest.putExtra("MODE", DorlelinSmartHomeCommunicationFrame.ARMYMODE);
                context.sendBroadcast(sendAlarmRequest);
            }
        });
        LinearLayoutDisArm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.SENDALARMMODE);
                sendAlarmRequest.putExtra("MODE", DorlelinSmartHomeCommunicationFrame.DISARMYMODE);
                context.sendBroadcast(sendAlarmRequest);
            }
        });
        LinearLayoutCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.SENDALARMMODE);
                sendAlarmRequest.putExtra("MODE", DorlelinSmartHomeCommunicationFrame.CUSTOMMODE);
                context.sendBroadcast(sendAlarmRequest);
            }
        });
        LinearLayoutSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", DorlelinSmartHomeCommunicationFrame.SENDALARMMODE);
                sendAlarmRequest.putExtra("MODE", DorlelinSmartHomeCommunicationFrame.SLEEPMODE);
                context.sendBroadcast(sendAlarmRequest);
            }
        });
    }



    @Override
    public void onStart() {
        super.onStart();
        Log.e("Favorite", "onStart of Fragment");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Until the database has come, the receiver stays to note its arrival for the next view.
        if (isDbGet) UnRegisterCommunicationReceiverGui();
    }

    //draw
    private void modeChoose() {
        // A value that matches none of the four modes leaves the label and pointer unchanged.
        switch (ENABLE_MODE) {
            case DorlelinSmartHomeCommunicationFrame.ARMYMODE:
                modeArmy();
                break;
            case DorlelinSmartHomeCommunicationFrame.DISARMYMODE:
                modedisArmy();
                break;
            case DorlelinSmartHomeCommunicationFrame.SLEEPMODE:
                modeSleep();
                break;
            case DorlelinSmartHomeCommunicationFrame.CUSTOMMODE:
                modeCustom();
                break;
        }
    }
    public void modeArmy() {
        TextViewEnableMode.setText(context.getResources().getString(R.string.ArmMode));
        ENABLE_MODE = DorlelinSmartHomeCommunicationFrame.ARMYMODE;
        // coming from sleep: turn the short way to the arm position
        if(value == 270){
            ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation",  360);
            rotateAnimation.setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(rotateAnimation);
            animatorSet.start();
            value=360;
        }
        else if(value == -90){
            ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation",  0);
            rotateAnimation.setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(rotateAnimation);
            animatorSet.start();
            value=0;
        }

        else if(value != 0 && value != 360) {
            ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation",  0);
            rotateAnimation.setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(rotateAnimation);
            animatorSet.start();
            value=0;
        }

    }
    public void modedisArmy() {
        TextViewEnableMode.setText(context.getResources().getString(R.string.DisArmMode));
        ENABLE_MODE = DorlelinSmartHomeCommunicationFrame.DISARMYMODE;
        // ofFloat with a single value starts from the image's current rotation, so from custom at
        // 180 this turns back 90 degrees.
        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation", 90);
        rotateAnimation.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateAnimation);
        animatorSet.start();
        value=90;
    }
    public void modeCustom() {
        TextViewEnableMode.setText(context.getResources().getString(R.string.CustomMode));
        ENABLE_MODE = DorlelinSmartHomeCommunicationFrame.CUSTOMMODE;
        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation", 180);
        rotateAnimation.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateAnimation);
        animatorSet.start();
        value=180;
    }
    public void modeSleep() {
        TextViewEnableMode.setText(context.getResources().getString(R.string.SleepMode));
        ENABLE_MODE = DorlelinSmartHomeCommunicationFrame.SLEEPMODE;
        Log.d(TAG,"value: "+String.valueOf(value));
        // From 0, -90 is a quarter turn back. From 360, 90 or 180, the target 270 is reached by
        // turns of 90, 180 and 90 degrees respectively.
        if(value == 0){
            ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation", -90);
            rotateAnimation.setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(rotateAnimation);
            animatorSet.start();
            value=-90;
        }
        else{
            ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation", 270);
            rotateAnimation.setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(rotateAnimation);
            animatorSet.start();
            value=270;
        }
    }
    static AnimatorSet animatorSetEndLess;
    static ObjectAnimator rotateAnimationEndless;
    // keeps spinning until the database has been received
    public void startAnimation()
    {
        // Each pass lasts 200 ms. onAnimationEnd starts a new pass while isDbGet is false, so once
        // GETDB sets the flag, the spin stops at the end of the current pass.
        rotateAnimationEndless = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation",0, repeat);
        rotateAnimationEndless.setDuration(200);
        animatorSetEndLess = new AnimatorSet();
        animatorSetEndLess.playTogether(rotateAnimationEndless);
        animatorSetEndLess.start();
        // The listener is added right after start but still catches the end, which comes 200 ms
        // later.
        animatorSetEndLess.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG,"onAnimationEnd");
                if(!isDbGet) startAnimation();
            }
        });

    }
    private void RegisterCommunicationReceiverGui() {
        // The null check allows one registration per instance. A receiver kept after onDestroyView
        // is not registered a second time when this instance builds a new view.
        if (DynamicCommunicationReceiverGui == null) {
            DynamicCommunicationReceiverGui = new CommunicationReceiverGui();
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.dorlelin.server.CommunicationAlarm");
            // It is registered on the application context so that it can outlive this view while
            // the database is still awaited.
            context.getApplicationContext().registerReceiver(DynamicCommunicationReceiverGui, intentfilter);
        }
    }
    private void UnRegisterCommunicationReceiverGui() {
        // The null check makes a second call do nothing, since both onDestroyView and the GETDB
        // case can reach this.
        if (DynamicCommunicationReceiverGui != null) {
            context.getApplicationContext().unregisterReceiver(DynamicCommunicationReceiverGui);
            DynamicCommunicationReceiverGui = null;
        }
    }
    private class CommunicationReceiverGui extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra is read as 0x00.
            int Message = intent.getIntExtra("MESSAGE", 0x00);
            Log.d(TAG, "Message = " + String.valueOf(Message));
            switch (Message) {
                case DorlelinSmartHomeCommunicationFrame.SENDALARMMODE:
                    int mode = intent.getIntExtra("MODE", 0x00);
                    Log.d(TAG, "mode = " + String.valueOf(mode));
                    switch (mode) {
                        case DorlelinSmartHomeCommunicationFrame.ARMYMODE:
                            // Before the database arrives, only the mode is stored, so the waiting
                            // spin is not cut short. The GETDB case draws it later through
                            // modeChoose.
                            if(modesWithCircle.isDbGet) modeArmy();
                            else ENABLE_MODE = DorlelinSmartHomeCommunicationFrame.ARMYMODE;
                            break;
                        case DorlelinSmartHomeCommunicationFrame.DISARMYMODE:
                            if(modesWithCircle.isDbGet) modedisArmy();
                            else ENABLE_MODE = DorlelinSmartHomeCommunicationFrame.DISARMYMODE;
                            break;
                        case DorlelinSmartHomeCommunicationFrame.SLEEPMODE:
                            if(modesWithCircle.isDbGet) modeSleep();
                            else ENABLE_MODE = DorlelinSmartHomeCommunicationFrame.SLEEPMODE;
                            break;
                        case DorlelinSmartHomeCommunicationFrame.CUSTOMMODE:
                            if(modesWithCircle.isDbGet) modeCustom();
                            else ENABLE_MODE = DorlelinSmartHomeCommunicationFrame.CUSTOMMODE;
                            break;
                    }
                    break;
                case DorlelinSmartHomeCommunicationFrame.GETDB:
                    Log.d(TAG, "GETDB");
                    // The flag is set before modeChoose runs. This also tells the spin listener to
                    // stop after its current pass, so no new pass overwrites the drawn mode.
                    modesWithCircle.setDbGet(true);
                    modeChoose();
                    // With no view left, onDestroyView kept the receiver only for this message, so
                    // it is released here.
                    if (getView() == null) UnRegisterCommunicationReceiverGui();
                    break;

                default:
                    break;
            }
        }
    }
}
