/*
 * Lists device models in declaration order. Two entries, CONNECTED and NOT_CONNECTED, are flagged
 * as headers and have image id 0. Each constant holds a name string resource, an image drawable id
 * and four flags. The isConnected flag splits the constants into two groups, and the count methods
 * scan every constant to size those groups.
 */
package com.gardanor.homelight.model;

import com.gardanor.homelight.R;

/** Device enum */
public enum DeviceModel {
		    /**
		     * Only the first three constants have isConnected true, and hasNext is true only for
		     * G940E. isNotEurope is true for CONNECTED, G940E, NOT_CONNECTED, G931A and G934E.
		     */
		    CONNECTED(R.string.bt_connected, 0, true, true, true, false),

		    G940E(R.string.G940E, R.drawable.g940e, true, true, false, true),
		    G946E(R.string.G946E, R.drawable.g946e, true, false, false, false),

		    NOT_CONNECTED(R.string.bt_not_connected, 0, false, true, true, false),

		    G930E(R.string.G930E, R.drawable.g930e, false, false, false, false),
		    G931A(R.string.G931A, R.drawable.g931a, false, true, false, false),
		    G932E(R.string.G932E, R.drawable.g932e, false, false, false, false),
		    G933E(R.string.G933E, R.drawable.g933e, false, false, false, false),
		    G934E(R.string.G934E, R.drawable.g934e, false, true, false, false),
		    G935E(R.string.G935E, R.drawable.g935e, false, false, false, false),
		    G937E(R.string.G937E, R.drawable.g937e, false, false, false, false),
		    G945E(R.string.G945E, R.drawable.g945e, false, false, false, false),
		    G947E(R.string.G947E, R.drawable.g947e, false, false, false, false),
		    G960E(R.string.G960E, R.drawable.g960e, false, false, false, false),
		    G971PE(R.string.G971PE, R.drawable.g971pe, false, false, false, false),
		    G972PE(R.string.G972PE, R.drawable.g972pe, false, false, false, false),
		    G973PE(R.string.G973PE, R.drawable.g973pe, false, false, false, false);
		    
		    private int name;
		    private int image;
		    private boolean isConnected;
		    private boolean isNotEurope;
		    private boolean isHeader;
		    private boolean hasNext;
		    
		    DeviceModel(int name, int image, boolean isConnected, boolean isNotEurope, boolean isHeader, boolean hasNext) {
		    	this.name = name;
		    	this.image = image;
		    	this.isConnected = isConnected;
		    	this.isNotEurope = isNotEurope;
		    	this.isHeader = isHeader;
		    	this.hasNext = hasNext;
		    }
		    
		    public int getNameId() {
		    	return name;
		    }
		    
		    public int getImageId() {
		    	return image;
		    }
		    
		    public boolean isConnected() {
		    	return isConnected;
		    }
		    
		    public boolean isNotEurope() {
		    	return isNotEurope;
		    }
		    
		    public boolean isHeader() {
		    	return isHeader;
		    }
		    
		    public boolean hasNext() {
		    	return hasNext;
		    }
		    
		    /**
		     * Counts every constant, not just this one, so the result is the same whichever
		     * constant it is called on. Here it is 3: the CONNECTED header plus G940E and G946E.
		     */
		    public int getConnectedCount() {
		    	int connected = 0;
		    	for (DeviceModel device : DeviceModel.values()) {
		    		if (device.isConnected)
		    			connected++;
		    	}
		    	return connected;
		    }
		    
		    /**
		     * Complement of getConnectedCount over the same values. It gives 14 of the 17
		     * constants, the NOT_CONNECTED header included.
		     */
		    public int getNotConnectedCount() {
		    	int notConnected = 0;
		    	for (DeviceModel device : DeviceModel.values()) {
		    		if (!device.isConnected)
		    			notConnected++;
		    	}
		    	return notConnected;
		    }
		}
