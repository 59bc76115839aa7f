/*
 * Gives the inherited device configuration a readable text form by overriding toString; the class
 * adds nothing else.
 */
package com.norlelor.multiscreen.dmr.model;

import com.landerel.gala.PSConfigInfo;

public class PSConfig extends PSConfigInfo {

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null', while
        // hardOper, mGalaVersion and mGalaDevice appear unquoted through their own string forms.
        return "PSConfig{" +
                "appVersion='" + appVersion + '\'' +
                ", hardVersion='" + hardVersion + '\'' +
                ", uuid='" + uuid + '\'' +
                ", hardOper=" + hardOper +
                ", deviceName='" + deviceName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", targetInterface='" + targetInterface + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", featureBitmap='" + featureBitmap + '\'' +
                ", cachePath='" + cachePath + '\'' +
                ", mGalaVersion=" + mGalaVersion +
                ", mGalaDevice=" + mGalaDevice +
                '}';
    }
}
