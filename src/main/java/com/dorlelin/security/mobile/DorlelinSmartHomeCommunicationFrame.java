/*
 * Constants shared with other components: positions and command codes of a serial frame, plus
 * broadcast action strings and extra keys. Numeric codes repeat across groups, for example 0x02 is
 * CommandAlarmOff, SENDALARMMODE and ARMYMODE, so a number only means something next to the field
 * it is compared with. Broadcast actions and extra keys match by exact string, so each must equal
 * what the other side sends or registers for.
 */
package com.dorlelin.security.mobile;

public class DorlelinSmartHomeCommunicationFrame {



    /**
     * Byte positions within a frame: start marker at 0, command at 1, length at 5.
     */
    public static final int StartIndex = 0;
    public static final int CommandIndex = 1;
    public static final int LenghtIndex = 5;

    public static final int CommandElavatorNoRelay = 3;

    public static final int CommandElevator = 0x00;
    public static final int CommandAlarmOn = 0x01;
    public static final int CommandAlarmOff = 0x02;

    public static final int SceneModeOn = 0x08;
    public static final int SceneModeOff = 0x09;

    public static final int UartInit = 0x04;
    public static final int UartSendMessage = 0x05;
    public static final int GpioReadInit = 0x06;

    public static final int receiveHangup = 0x07;
    public static final int SENDALARMMODE = 0x02;

    /**
     * GETDB equals GpioReadInit (0x06) and SENDDATETIME equals SceneModeOn (0x08), so these codes
     * cannot be told apart by value alone.
     */
    public static final int GETDB = 0x06;
    public static final int SENDDB = 0x07;
    public static final int SENDDATETIME = 0x08;
    /**
     * 0xFF and 0xFE exceed Java's signed byte range, so cast to byte they become -1 and -2;
     * compare against received bytes after masking with 0xFF.
     */
    public static final int STARTBYTE = 0xFF;
    public static final int STOPBYTE = 0xFE;
    public static final int FRAMELENGHT = 0x07;

    /**
     * Alarm mode values run 2 to 5; ARMYMODE shares 2 with SENDALARMMODE and CommandAlarmOff.
     */
    public static final int DISARMYMODE = 0x03;
    public static final int ARMYMODE = 0x02;
    public static final int SLEEPMODE = 0x04;
    public static final int CUSTOMMODE = 0x05;

    public static final int READMESSAGEFROMSERVER = 0x0C;
    public static final int GPIO = 0x0A;
    public static final int GPIOREQUEST= 0x0B;
    /**
     * Same value as CommandAlarmOn.
     */
    public static final int REQUESTALARMMODE = 1;
    public static final String KeyUartMessage = "MessageToUart7";
    public static final String GPIOPIN = "GpioPin";
    public static final String GPIOSTATUS = "GpioStatus";
    /**
     * Action names carry other packages' prefixes; a receiver only fires when the action string
     * matches exactly, so renaming one here breaks the link with the peer.
     */
    public static final String KeyExportSecurityDatabase = "com.jr.demo.callelevator";



    public static final String SENDGPIOTOSERVERKEY = "com.dorlelin.server.SendGpio";

    public static final String KeyUartReceiveBrodcastReceiver = "com.jr.callelevator.callelevator";
    public static final String KeyUartReceiveBrodcastSender = "com.jr.uart.receive";
    public static final String UartReceiverMessage = "UartReceiverMessage";
    public static final String SENDMESSAGE = "KeyUartMessage";
    public static final String GPIOREQUESTSTATUS = "GPIOREQUESTSTATUS";
    public static final String SCENEMODEON = "SCENEMODEON";


    public static final String COMMUNICATIONGUI = "com.dorlelin.server.CommunicationGui";
    public static final String COMMUNICATIONALARMSERVER = "com.dorlelin.server.CommunicationAlarm";


    public static final String BINDINGRECEIVER = "com.dorlelin.server.BindingReceiver";

    public static final String STARTALARMSERVER = "com.dorlelin.server.STARTALARM";
    /**
     * UartReceiverMessageFromServer and ALARMMESSAGETAG are both "MESSAGE", so they read and write
     * the same extra.
     */
    public static final String UartReceiverMessageFromServer = "MESSAGE";
    public static final String AlarmDeviceName = "DeviceName";
    public static final String AlarmDeviceType = "DeviceType";
    public static final String AlarmDeviceMac1 = "DeviceMac1";
    public static final String AlarmDeviceMac2 = "DeviceMac2";
    public static final String AlarmDeviceMac3 = "DeviceMac3";

    /**
     * BINDINGMODE 3, SAVEBINDEDDEVICE 4 and EDITDEVICE 5 share their values with DISARMYMODE,
     * SLEEPMODE and CUSTOMMODE.
     */
    public static final int BINDINGMODE = 3;
    public static final String BindingName = "NAME";
    public static final String BindingType = "TYPE";

    public static final int EDITDEVICE = 5;
    public static final String EditMode = "mode";
    public static final String EditMac1 = "mac1";
    public static final String EditMac2 = "mac2";
    public static final String EditDelay = "delay";

    public static final String OKPASS = "com.dorlelin.server.OKPASS";
    /**
     * OKPASS and OKPASSSECURITY differ only in package prefix; a receiver registered for one does
     * not get the other.
     */
    public static final String AGAINLOGIN = "com.dorlelin.security.mobile.AGAINLOGIN";
    public static final String SERVERKILL = "com.dorlelin.server.SERVERKILL";
    public static final String OKPASSSECURITY = "com.dorlelin.security.mobile.OKPASS";


    /**
     * GcmBroadcastReceiver sends this action right after posting an alarm notification.
     */
    public static final String CLOSEALARMPOPUP = "com.dorlelin.server.CLOSEALARM";
    public static final String ALARMMESSAGETAG = "MESSAGE";
    public static final String FAILED_TAG = "FAILED";
    public static final String CONFIRM = "CONFIRM";

    public static final int SAVEBINDEDDEVICE = 4;

  	public static final String SENDCOMMAND = "COMMAND";
    /**
     * Same key as the literal "MODE" that GcmBroadcastReceiver puts on its MainActivity intent.
     */
    public static final String SENDALARMMODETAG = "MODE";
    public static final String UARTFAILED = "UARTFAILED";
    public static final String SCENESENDFAILED = "SCENESENDFAILED";

}
