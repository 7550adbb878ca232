/*
 * Holds the constants of the byte frames exchanged with the server: the port, the frame length,
 * the positions of the start, command and length bytes within a frame, and the values used as
 * markers and command codes. The class has no state and no methods; code that builds or parses
 * frames reads these fields.
 */
package com.dorlelin.security.mobile;

public class serverCommunicationFrame {

    public static  final int PORT              = 50001;

    public static  final int FRAMELENGHT       = 4;
    /**
     * Positions within a frame: 0 for the start byte, 1 for the command, 2 for the length and 3
     * for the binding-alarm command.
     */
    public static  final int StartIndex        = 0;
    public static  final int CommandIndex      = 1;
    public static  final int LenghtIndex       = 2;
    public static  final int BINDINGALARM_COMMAND_INDEX = 3;

    /**
     * These marker values lie above 0x7F, outside the signed byte range, so a byte read from a
     * stream must be masked with 0xFF before it is compared with them.
     */
    public static  final int STOPBYTE          = 0XFB;
    public static  final int STARTBYTE         = 0XFC;
    public static  final int PINGBYTE          = 0XFD;
    public static  final int BINDINGALARMCOMMAND = 0x59;

    public static  final int STARTBINDINGALARM = 0x60;
    public static  final int STOPSENDDATABASE  = 0x61;
    public static  final int SENDDATABASE      = 0x62;
    public static  final int INITALARM         = 0x63;
    public static  final int SENDALARMREQUEST  = 0x64;
    public static  final int DOWNLOAD          = 0x65;
    public static  final int SENDJPEG          = 0x66;
    public static  final int SENDTOASTMESSAGE  = 0x67;
    public static  final int SENDDEVICEUPDATE  = 0x68;
    public static  final int DEVICESINFOSAVE   = 0x69;

    public static  final int SENDALARM         = 0x79;


    /**
     * Codes from 0x80 upward also lie outside the signed byte range, so the same masking applies
     * when they are read back.
     */
    public static  final int SETGPIO           = 0x80;
    public static  final int SETPROJECTNAME    = 0x81;
    public static  final int SETEMAIL          = 0x82;
    public static  final int SETROOMNUMBER     = 0x83;
    public static  final int SETADDRESS        = 0x84;
    public static  final int SETID             = 0x85;
    public static  final int CHANGEPASSWORD    = 0x86;
    public static  final int UPDATE            = 0x87;
    public static  final int BINDINGALARM_EDIT_DEVICE  = 0x87;
    public static  final int BINDINGALARM_SAVE_DEVICE  = 0x89;
    public static  final int BINDINGALARM_DELETE_DEVICE = 0x88;
    public static  final int BINDINGALARM_RECEIVED_DEVICE = 0x90;



    public static  final int STARTGETMESSAGE   = 0x89;
    public static  final int STOPGETMESSAGE    = 0x90;
    public static  final int REBOOT            = 0x91;
    public static  final int DBGET             = 0x92;
    public static final int GETPASSWORD        = 0x93;
    public static final int NOPASS             = 0x94;
    public static final int OKPASS             = 0x95;
    public static final int CHECKPASSWORD      = 0x96;
    public static final int SENDMESSAGE        = 0x97;
    public static final int NOID               = 0x98;
    public static final int GETID              = 0x99;
    public static final int SENDGCMID          = 0x57;

    public static final int SETDATETIME        = 0x58;
    public static final int REQUESTALARMSCENE  = 0x71;
    public static final int ALARMSCENEINFO     = 0x70;
    public static final int SENDALARMSCENE     = 0x72;
}
