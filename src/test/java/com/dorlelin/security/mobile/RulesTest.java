package com.dorlelin.security.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that login and sensor binding rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void bytesToIntIsBigEndianForTwoToFourBytesOnly() {
        // Big-endian: 0x01, 0x02 gives 1 * 256 + 2 = 258.
        assertEquals(258, Converters.bytesToInt((byte) 0x01, (byte) 0x02));
        assertEquals(0xFFFF, Converters.bytesToInt((byte) 0xFF, (byte) 0xFF));
        assertEquals(0x010203, Converters.bytesToInt((byte) 1, (byte) 2, (byte) 3));
        // Four bytes fill the int, so a set top bit makes the result negative.
        assertEquals(Integer.MIN_VALUE, Converters.bytesToInt((byte) 0x80, (byte) 0, (byte) 0, (byte) 0));
        // One byte is outside the two-to-four range and gives 0.
        assertEquals(0, Converters.bytesToInt((byte) 5));
    }

    @Test
    public void loginCredentialsAreStoredAndReadBack() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        // A fresh DataBase holds ID 1035 and an empty password.
        assertEquals(1035, db.getDevicesId());
        assertEquals("", db.getPassword());

        db.SetDeviceId(9901);
        // Quote characters must survive being stored and read back.
        db.SetDevicePassword("it's \"quoted\"");
        assertEquals(9901, db.getDevicesId());
        assertEquals("it's \"quoted\"", db.getPassword());
        // A password of digits keeps its leading zero.
        db.SetDevicePassword("0123");
        assertEquals("0123", db.getPassword());
    }
}
