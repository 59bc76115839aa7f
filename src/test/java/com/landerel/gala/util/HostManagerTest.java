/*
 * Checks that the shared HostManager rewrites a host name only where a whole domain label matches,
 * mapping one host to the other in the direction that setTvDomain selects. The after-hook sets the
 * direction back to true because the singleton keeps its state from one test to the next.
 */
package com.landerel.gala.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostManagerTest {

    @After
    public void restoreDirection() {
        HostManager.getInstance().setTvDomain(true);
    }

    @Test
    public void swapsOnlyAWholeDomainLabelInTheChosenDirection() {
        HostManager manager = HostManager.getInstance();
        manager.setTvDomain(true);
        assertEquals("msg.host-two.example", manager.getDomain("msg.host-one.example"));
        assertEquals("host-two.example/b", manager.getDomain("host-one.example/b"));
        // Extra characters before the label ("xhost-") or after it ("examples") stop the match, so
        // the name comes back unchanged.
        assertEquals("xhost-one.example", manager.getDomain("xhost-one.example"));
        assertEquals("msg.host-one.examples", manager.getDomain("msg.host-one.examples"));

        manager.setTvDomain(false);
        assertEquals("msg.host-one.example", manager.getDomain("msg.host-two.example"));
        // With the direction false, a name that is already in the target form comes back as it is.
        assertEquals("msg.host-one.example", manager.getDomain("msg.host-one.example"));
    }
}
