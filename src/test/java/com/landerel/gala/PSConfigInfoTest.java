/*
 * Checks how PSConfigInfo fills in the target service bitmask and the user. getTargetService keeps
 * a nonzero value and otherwise falls back on a default for each user: 7, 5 and 1 for the three
 * known users and 0 for an unknown one. fixConfigInfo turns an unset user into USER_GALA with
 * services 5, even over a set value of 2. For USER_VR it sets hardVersion to "0" and mGalaDevice
 * to 2. includeService is true only when every requested bit is present.
 */
package com.landerel.gala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSConfigInfoTest {

    private static PSConfigInfo config(int user, int targetService) {
        PSConfigInfo info = new PSConfigInfo();
        info.user = user;
        info.targetService = targetService;
        return info;
    }

    @Test
    public void targetServiceFallsBackPerUserWhenZero() {
        assertEquals(7, config(PSConfigInfo.USER_VR, 0).getTargetService());
        assertEquals(5, config(PSConfigInfo.USER_GALA, 0).getTargetService());
        assertEquals(1, config(PSConfigInfo.USER_HISENSE, 0).getTargetService());
        assertEquals(0, config(0, 0).getTargetService());
        assertEquals(2, config(PSConfigInfo.USER_GALA, 2).getTargetService());
    }

    @Test
    public void fixConfigInfoMakesAnUnsetUserTheOttUserWithQimoAndDlna() {
        PSConfigInfo info = config(0, 2);
        info.fixConfigInfo();
        assertEquals(PSConfigInfo.USER_GALA, info.user);
        // The set value 2 is replaced by 5, the USER_GALA default.
        assertEquals(5, info.targetService);
        assertTrue(info.useTvDomain());
        assertEquals("qiyiguo_01", info.user2String());

        PSConfigInfo vr = config(PSConfigInfo.USER_VR, 0);
        vr.hardVersion = "7";
        vr.fixConfigInfo();
        assertEquals("0", vr.hardVersion);
        assertEquals(2, vr.mGalaDevice);
        assertFalse(vr.useTvDomain());
    }

    @Test
    public void includeServiceNeedsEveryBit() {
        PSConfigInfo info = config(PSConfigInfo.USER_GALA, 5);
        assertTrue(info.includeService(PSConfigInfo.DLNA_SERVICE));
        assertTrue(info.includeService(PSConfigInfo.QIMO_SERVICE | PSConfigInfo.DLNA_SERVICE));
        // 5 holds the DLNA bit but not the AirPlay one, so the combined mask fails.
        assertFalse(info.includeService(PSConfigInfo.QIMO_SERVICE | PSConfigInfo.AIRPLAY_SERVICE));
    }
}
