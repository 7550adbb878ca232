/*
 * Packs two, three or four big-endian bytes into an int, zero-padding the high bytes; any other
 * count returns 0.
 */
package com.dorlelin.security.mobile;

public class Converters {

	    public static int bytesToInt(byte... val) {
	        byte[] b = null;
	        if(val.length == 2){
	        	b = new byte[] { 0, 0, val[0], val[1] };
	        }
	        else if(val.length == 3){
	        	b = new byte[] { 0, val[0], val[1], val[2] };
	        }
	        else if(val.length == 4){
	        	b = val;
	        }
	        int r = 0;
	        
	        if(b != null){
	        	for (int i = 0; i < 4; i++) {
	        		 // The & 0xFF stops sign extension, so {0x01, (byte)0xFF} gives 256 + 255 =
	        		 // 511, not 255.
	        		 r += (b[i] & 0xFF) << ((8 * (4 - 1 - i)));
	        	 }
	        }

	        return r;
	    }
}
