/*
 * Holds the device, version and service settings for one configuration, with `fixConfigInfo`
 * filling in the user kind when it is unset and adjusting fields for that kind. `getTargetService`
 * derives a default service mask from `user` whenever `targetService` is 0, and `includeService`
 * tests bits against that derived mask.
 */
package com.landerel.gala;

import android.text.TextUtils;

public class PSConfigInfo {
    public String uuid;
    public String appVersion;
    public String hardVersion;
    public String deviceId;
    public String cachePath;
    public String iconPath;
    public String deviceName;
    public long hardOper;
    public String featureBitmap;
    public String targetInterface;
    public int targetService; // 位掩码，0x01-qimo,   0x02-airplay,  0x04-dlna,  0x08-kepler
    public int mGalaVersion = 3;
    public int mGalaDevice;
    public int user = 0;

    public static final int USER_GALA = 1;
    public static final int USER_VR = 2;
    public static final int USER_HISENSE = 3;

    public static final int QIMO_SERVICE = 1;
    public static final int AIRPLAY_SERVICE = 2;
    public static final int DLNA_SERVICE = 4;
    public static final int KEPLER_SERVICE = 8;

    // 构建时固定的产品类型
    private static final String PRODUCT_FLAVOR = "ott";

    public boolean useTvDomain() {
        return user == USER_GALA;
    }

    /**
     * When `targetService` is 0, a default is chosen from `user`: `USER_VR` gives 1|2|4 = 7,
     * `USER_GALA` gives 1|4 = 5, `USER_HISENSE` gives 1, and any other user leaves 0. The field
     * itself is not modified.
     */
    public int getTargetService() {
        int target = targetService;
        if (target == 0 && user == USER_VR) {
            target = QIMO_SERVICE | AIRPLAY_SERVICE | DLNA_SERVICE;
        } else if (target == 0 && user == USER_GALA) {
            target = QIMO_SERVICE | DLNA_SERVICE;
        } else if (target == 0 && user == USER_HISENSE) {
            target = QIMO_SERVICE;
        }

        return target;
    }

    public void setTargetService(int targetService) {
        this.targetService = targetService;
    }

    /**
     * `USER_HISENSE` and an unset user both map to "qiyi_undef".
     */
    public String user2String() 
    {
    	if( user == USER_GALA )
    		return "qiyiguo_01";
    	else if( user == USER_VR )
        	return "qiyivr_01";
    	else
    		return "qiyi_undef";
    }
    
    /**
     * `user` is only assigned when it is zero or negative, picking from `PRODUCT_FLAVOR`; a
     * positive value is kept.
     */
    public void fixConfigInfo() 
    {
    	if( user <= 0 )
    	{
    		if( TextUtils.equals("vr", PRODUCT_FLAVOR) )
    		{
    			user = USER_VR;
    		}
    		else if( TextUtils.equals(PRODUCT_FLAVOR, "ott") )
    		{
    			user = USER_GALA;
    		}
    		else
    		{
    			user = USER_HISENSE;
    		}
    	}
    	
    	if( user == USER_VR )
    	{
    		if( !TextUtils.equals(hardVersion, "0") )
    			hardVersion = "0";
    		if( mGalaDevice != 2 )
    			mGalaDevice = 2;
    	}
    	
    	// Overwrites any earlier mask with 5, so a different mask for `USER_GALA` must be set with
    	// `setTargetService` after this call.
    	if( user == USER_GALA )
    		targetService = QIMO_SERVICE | DLNA_SERVICE;
    	
    }

    /**
     * True only when every bit of `service` is present: with mask 5, `includeService(1|4)` is true
     * but `includeService(1|2)` is false. A service of 0 always yields true.
     */
    public boolean includeService(int service) 
    {
        return (getTargetService() & service) == service;
    }
}
