/*
 * Holds one security device's alarm delay, enabled flag, type, name and two integer ids, with the
 * type given to the constructor as a byte and turned into an enum.
 */
package com.dorlelin.security.mobile.objects;

public class SecurityDeviceObject {

    public enum SecurityDeviceType {
        flooding, gas, smoke, magnet, motion, sos, remote, binding
    }

    private boolean enable = false;
    private byte delay = 0;
    private int securityDeviceId = 0;
    private SecurityDeviceType securityDeviceType;
    private String name;
    /**
     * The id that DeviceGridView hands to DeviceConfigDialog, which uses it to look up and update
     * the device in DataBaseOnline; distinct from securityDeviceId.
     */
    private int id;

    public SecurityDeviceObject(byte _delay, boolean _valid,
            byte securityDeviceTypeByte, int securityDeviceIdCodeInt,
            String _name, int _id) {
        securityDeviceId = securityDeviceIdCodeInt;
        enable = _valid;
        delay = _delay;
        // The byte is an ordinal into SecurityDeviceType: 0 is flooding, 3 is magnet and 7 is
        // binding; any value outside 0 to 7, negative included, throws
        // ArrayIndexOutOfBoundsException.
        securityDeviceType = SecurityDeviceType.values()[securityDeviceTypeByte];
        name = _name;
        id = _id;
    }
    public boolean isEnable() {
        return enable;
    }

    public void setId(int _id) {
        id = _id;
    }

    public int getId() {
        return id;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public byte getDelay() {
        return delay;
    }

    public void setDelay(byte delay) {
        this.delay = delay;
    }

    public SecurityDeviceType getSecurityDeviceType() {
        return securityDeviceType;
    }

    public void setSecurityDeviceType(SecurityDeviceType securityDeviceType) {
        this.securityDeviceType = securityDeviceType;
    }

    public int getSecurityDeviceId() {
        return securityDeviceId;
    }

    public void setSecurityDeviceId(int securityDeviceId) {
        this.securityDeviceId = securityDeviceId;
    }

    public String getname() {
        return name;
    }

    public void setname(String _name) {
        name = _name;
    }
}
