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

import com.dorlelin.security.mobile.R;

@SuppressLint("ValidFragment")
public class modesWithCircle extends Fragment {

    private static final String TAG = "DorlelinSecurityModes";

    //draw
    TextView TextViewEnableMode;
    ImageView ImageViewAnimation;
    private Context context;
    static int ENABLE_MODE=0x00;
    static float value=0;
    static boolean isDbGet=false;
    static float repeat = 360;



    private CommunicationReceiverGui DynamicCommunicationReceiverGui;
    public static View rootView;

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

        LinearLayoutArm = (LinearLayout) rootView.findViewById(R.id.LinearLayoutArm);
        LinearLayoutDisArm = (LinearLayout) rootView.findViewById(R.id.LinearLayoutDisArm);
        LinearLayoutSleep = (LinearLayout) rootView.findViewById(R.id.LinearLayoutSleep);
        LinearLayoutCustom = (LinearLayout) rootView.findViewById(R.id.LinearLayoutCustom);
        //draw
        ImageViewAnimation = (ImageView) rootView.findViewById(R.id.ImageViewAnimation);
        TextViewEnableMode=(TextView) rootView.findViewById(R.id.TextViewEnableMode);

        //click
        onClick();
        RegisterCommunicationReceiverGui();
        if(!isDbGet)
        {
            TextViewEnableMode.setText(context.getResources().getString(R.string.DbGetting));
            Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
            sendAlarmRequest.putExtra("MESSAGE", 1);
            context.sendBroadcast(sendAlarmRequest);
            startAnimation();
        }
        else
        {
            modeChoose();
        }

        return rootView;
    }
    public void onClick() {
        LinearLayoutArm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", 2);
                sendAlarmRequest.putExtra("MODE", 2);
                context.sendBroadcast(sendAlarmRequest);
            }
        });
        LinearLayoutDisArm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", 2);
                sendAlarmRequest.putExtra("MODE", 3);
                context.sendBroadcast(sendAlarmRequest);
            }
        });
        LinearLayoutCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", 2);
                sendAlarmRequest.putExtra("MODE", 5);
                context.sendBroadcast(sendAlarmRequest);
            }
        });
        LinearLayoutSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendAlarmRequest = new Intent("com.dorlelin.server.CommunicationGui");
                sendAlarmRequest.putExtra("MESSAGE", 2);
                sendAlarmRequest.putExtra("MODE", 4);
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
        switch (ENABLE_MODE) {
            case 0x02:
                modeArmy();
                break;
            case 0x03:
                modedisArmy();
                break;
            case 0x04:
                modeSleep();
                break;
            case 0x05:
                modeCustom();
                break;
        }
    }
    public void modeArmy() {
        TextViewEnableMode.setText(context.getResources().getString(R.string.ArmMode));
        ENABLE_MODE = 0x02;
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
        ENABLE_MODE = 0x03;
        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation", 90);
        rotateAnimation.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateAnimation);
        animatorSet.start();
        value=90;
    }
    public void modeCustom() {
        TextViewEnableMode.setText(context.getResources().getString(R.string.CustomMode));
        ENABLE_MODE = 0x05;
        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation", 180);
        rotateAnimation.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateAnimation);
        animatorSet.start();
        value=180;
    }
    public void modeSleep() {
        TextViewEnableMode.setText(context.getResources().getString(R.string.SleepMode));
        ENABLE_MODE = 0x04;
        Log.d(TAG,"value: "+String.valueOf(value));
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
        rotateAnimationEndless = ObjectAnimator.ofFloat(ImageViewAnimation, "rotation",0, repeat);
        rotateAnimationEndless.setDuration(200);
        animatorSetEndLess = new AnimatorSet();
        animatorSetEndLess.playTogether(rotateAnimationEndless);
        animatorSetEndLess.start();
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
        if (DynamicCommunicationReceiverGui == null) {
            DynamicCommunicationReceiverGui = new CommunicationReceiverGui();
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.dorlelin.server.CommunicationAlarm");
            context.getApplicationContext().registerReceiver(DynamicCommunicationReceiverGui, intentfilter);
        }
    }
    private void UnRegisterCommunicationReceiverGui() {
        if (DynamicCommunicationReceiverGui != null) {
            context.getApplicationContext().unregisterReceiver(DynamicCommunicationReceiverGui);
            DynamicCommunicationReceiverGui = null;
        }
    }
    private class CommunicationReceiverGui extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int Message = intent.getIntExtra("MESSAGE", 0x00);
            Log.d(TAG, "Message = " + String.valueOf(Message));
            switch (Message) {
                case 2:
                    int mode = intent.getIntExtra("MODE", 0x00);
                    Log.d(TAG, "mode = " + String.valueOf(mode));
                    switch (mode) {
                        case 2:
                            if(modesWithCircle.isDbGet) modeArmy();
                            else ENABLE_MODE = 0x02;
                            break;
                        case 3:
                            if(modesWithCircle.isDbGet) modedisArmy();
                            else ENABLE_MODE = 0x03;
                            break;
                        case 4:
                            if(modesWithCircle.isDbGet) modeSleep();
                            else ENABLE_MODE = 0x04;
                            break;
                        case 5:
                            if(modesWithCircle.isDbGet) modeCustom();
                            else ENABLE_MODE = 0x05;
                            break;
                    }
                    break;
                case 6:
                    Log.d(TAG, "GETDB");
                    modesWithCircle.setDbGet(true);
                    modeChoose();
                    if (getView() == null) UnRegisterCommunicationReceiverGui();
                    break;

                default:
                    break;
            }
        }
    }
}
