/*
 * Logs in to a device with an id and a password, then waits for a confirmation broadcast before
 * opening MainActivity. The login button stores the id and password in DataBase, starts the
 * background work, as a scheduled afterReboot job on Android 8.0 and later or as backgroundService
 * before that, and broadcasts AGAINLOGIN. The OkPass receiver, registered on that click, reads
 * CONFIRM from the answer and either saves or clears the remembered credentials, which live in the
 * default shared preferences with None meaning nothing saved. Separately, onCreate checks for
 * Google Play services and starts a cloud messaging registration when no current registration id
 * is stored.
 */
package com.dorlelin.security.mobile;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class loginActivity extends AppCompatActivity {

    EditText IdNumberEditText,DevicePasswordEditText;
    Button LoginButton;
    private OkPass okpass;
    CheckBox checkBoxRememberMe;
    private JobScheduler mJobScheduler;
    public static final String PROPERTY_REG_ID = "registration_id";
    static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    String regid;
    private static final String TAG = "DorlelinServer";
    GoogleCloudMessaging gcm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        LoginButton = findViewById(R.id.LoginButton);
        IdNumberEditText = findViewById(R.id.IdNumberEditText);
        DevicePasswordEditText = findViewById(R.id.DevicePasswordEditText);
        checkBoxRememberMe = findViewById(R.id.checkBoxRememberMe);
        String Password = getDefault(getApplicationContext(),"PASSWORD");
        String ID = getDefault(getApplicationContext(),"ID");

        // Only when both values are None is the form left empty; if just one was saved, the other
        // field gets the text None.
        if(ID.equals("None") && Password.equals("None")){
            checkBoxRememberMe.setChecked(false);
        }else {
            IdNumberEditText.setText(ID);
            DevicePasswordEditText.setText(Password);
            checkBoxRememberMe.setChecked(true);
        }
        final DataBase db = new DataBase(getApplicationContext());

        LoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registered before anything else so a confirmation sent in reply to this click is
                // caught; a second click keeps the existing receiver.
                Registerokpass();
                Log.d(TAG,"Login Button");
                int id;
                // A blank, non-numeric or out-of-int-range id shows a message and stops here,
                // before anything is stored or started.
                try {
                    id = Integer.parseInt(IdNumberEditText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), R.string.login_id_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }
                db.SetDeviceId(id);
                db.SetDevicePassword(DevicePasswordEditText.getText().toString());
                // On API 26 and later the work goes through JobScheduler as job 0 with both the
                // minimum delay and the deadline at 300 ms, so it runs about 300 ms later;
                // scheduling again with the same id replaces the pending job, and setPersisted
                // keeps it across reboots.
                if(Build.VERSION.SDK_INT >= 26){
                    ComponentName serviceComponent = new ComponentName(getApplicationContext(),afterReboot.class);
                    JobInfo.Builder builder = new JobInfo.Builder(0,serviceComponent);
                    builder.setMinimumLatency(300);
                    builder.setOverrideDeadline(300);
                    builder.setPersisted(true);
                    JobScheduler jobScheduler =
                            getApplicationContext()
                                    .getSystemService(JobScheduler.class);
                    jobScheduler.schedule(builder.build());
                }else{
                    Intent myService = new Intent(getApplicationContext(),backgroundService.class);
                    getApplicationContext().startService(myService);
                }

                // Sent on every click with a numeric id, before any answer has arrived.
                Intent againlogin = new Intent("com.dorlelin.security.mobile.AGAINLOGIN");
                getApplicationContext().sendBroadcast(againlogin);
            }
        });


        // Without Play services no registration is attempted; checkPlayServices may already have
        // shown a dialog or closed the activity.
        if (checkPlayServices()){
            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            regid = getRegistrationId(getApplicationContext());

            // An empty id means none was stored or it belongs to another app version, so
            // RegisterApp runs with the current versionCode.
            if (regid.isEmpty()){
                new RegisterApp(getApplicationContext(),gcm,getAppVersion(getApplicationContext())).execute();
            }
            else{
                Toast.makeText(getApplicationContext(),"Bu cihaz önceden kaydedilmiş",Toast.LENGTH_SHORT).show();
            }
        }


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered on the application context, which outlives this activity, so
        // it has to be removed here.
        UnRegisterokpass();
    }

    private void createShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(),loginActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.launcher_icon));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", false);
        getApplicationContext().sendBroadcast(addIntent);
    }
    //**********************GOOGLE CLOUD MESSAGEING*********************************************************
    private boolean checkPlayServices(){
        // Returns true only on SUCCESS. A recoverable error shows the Play services dialog with
        // request code PLAY_SERVICES_RESOLUTION_REQUEST; any other error finishes the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS){
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)){
                GooglePlayServicesUtil.getErrorDialog(resultCode,this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else{
                Log.i(TAG,"Google Play Servis Yükleyin.");
                finish();
            }
            return false;
        }
        return true;
    }

    private String getRegistrationId(Context context){

        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID,"");
        if (registrationId.isEmpty()){
            Log.i(TAG,"Registration id bulunamadı.");
            return "";
        }

        // Integer.MIN_VALUE as the default makes a missing stored version differ from any real
        // versionCode, so the id is treated as stale.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,Integer.MIN_VALUE);
        int currentVersion = getAppVersion(getApplicationContext());

        if (registeredVersion != currentVersion){
            Log.i(TAG,"App version değişmiş.");
            return "";
        }

        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context){
        // Uses a prefs file named after this class, apart from the default preferences that hold
        // the credentials.
        return getSharedPreferences(loginActivity.class.getSimpleName(),Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context){
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e){
            throw new RuntimeException("Paket versiyonu bulunamadı: " + e);
        }
    }

    private void Registerokpass(){
        // The null check makes repeated registration do nothing until UnRegisterokpass clears the
        // field.
        if(okpass==null) {
            okpass = new OkPass();
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.dorlelin.security.mobile.OKPASS");
            // Only senders that hold the app's own signature permission can confirm a login.
            getApplicationContext().registerReceiver(okpass, intentfilter, Manifest.permission.OKPASS, null);
        }
    }
    private void UnRegisterokpass(){
        // Guarded so a second call, such as onDestroy after a confirmed login, does not unregister
        // the receiver twice.
        if(okpass!=null) {
            getApplicationContext().unregisterReceiver(okpass);
            okpass=null;
        }
    }
    public void setDefault(Context context, String Prefname, String s){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(Prefname, s);
        // commit writes synchronously, so the value is stored before the next screen starts.
        editor.commit();
    }

    public String getDefault(Context context,String PrefName){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read as None, which onCreate treats as nothing saved.
        return sharedPref.getString(PrefName,"None");
    }

    /**
     * Handles the answer to a login attempt: a true CONFIRM extra saves the typed credentials if
     * remember-me is checked, otherwise overwrites both with None, then stops listening and opens
     * MainActivity; a false or missing CONFIRM only shows a message and keeps listening.
     */
    private class OkPass extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean confirm = intent.getBooleanExtra("CONFIRM",false);
            if(confirm){
                if(checkBoxRememberMe.isChecked()){
                    setDefault(context,"ID",IdNumberEditText.getText().toString());
                    setDefault(context,"PASSWORD",DevicePasswordEditText.getText().toString());
                }
                else
                {
                    setDefault(context,"ID","None");
                    setDefault(context,"PASSWORD","None");
                }
                UnRegisterokpass();
                Intent activity = new Intent(getApplicationContext(),MainActivity.class);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(activity);
            }else{
                Toast.makeText(getApplicationContext(),"Password is uncorrect",100 ).show();
            }
        }
    }
}
