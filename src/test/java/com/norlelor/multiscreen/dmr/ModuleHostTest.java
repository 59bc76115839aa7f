/*
 * Tests the multiscreen module through the same entry points the host uses: lookup by name and
 * numbered actions carried in module beans, without starting the service. Each test begins from
 * registries emptied by reflection and a freshly registered module. A recording UI callback is
 * installed through the helper that action 102 returns.
 */
package com.norlelor.multiscreen.dmr;

import static com.norlelor.multiscreen.dmr.ModuleHost.MODULE_ID;
import static com.norlelor.multiscreen.dmr.ModuleHost.bean;
import static com.norlelor.multiscreen.dmr.ModuleHost.get;
import static com.norlelor.multiscreen.dmr.ModuleHost.module;
import static com.norlelor.multiscreen.dmr.ModuleHost.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.landerel.gala.PSConfigInfo;
import com.norlelor.multiscreen.dmr.logic.MSHelper;
import com.norlelor.multiscreen.dmr.model.MSMessage.KeyKind;
import com.norlelor.multiscreen.dmr.model.msg.PushVideo;
import com.norlelor.video.module.ModuleRegisterMultiScreen;
import com.norlelor.video.module.icommunication.ModuleManager;
import com.norlelor.video.module.v2.internal.ModuleCenter;

import org.joor.Reflect;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The module as the host reaches it, without starting the service. */
@RunWith(RobolectricTestRunner.class)
public class ModuleHostTest {
    private Application app;
    private RecordingGalaMS ui;
    private Object helper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The module registries are singletons that outlive a single test, so their module and
        // provider maps are emptied before registering again.
        Reflect.on(ModuleCenter.getInstance()).field("mModules").call("clear");
        Reflect.on(ModuleCenter.getInstance()).field("mProviders").call("clear");
        ModuleRegisterMultiScreen.registerModules(app);
        // Action 102 returns the helper instance, which the first action test checks with
        // assertSame.
        helper = get(102);
        ui = new RecordingGalaMS();
        // Registers the recording callback on that helper; the later key and video checks read
        // what it recorded.
        send(103, helper, ui);
    }

    @Test
    public void registrationFindsTheModuleByName() {
        // The current process name. Registration without an explicit process records only this
        // one.
        String here = com.norlelor.video.module.v2.ModuleManager.getCurrentProcessName();
        assertSame(MultiScreenModule.getInstance(), ModuleManager.getInstance().getModule("MultiScreen"));
        assertSame(MultiScreenModule.getInstance(), com.norlelor.video.module.v2.ModuleManager.getModule("MultiScreen"));
        assertEquals(Arrays.asList(here), ModuleCenter.getInstance().getModuleProcesses("MultiScreen"));

        // Another process: only the icommunication manager has it.
        Reflect.on(ModuleCenter.getInstance()).field("mModules").call("clear");
        // Registering for a process name other than the current one leaves the v2 lookup without
        // an instance.
        ModuleRegisterMultiScreen.registerModules(app, here + ":other");
        assertNull(com.norlelor.video.module.v2.ModuleManager.getModule("MultiScreen"));

        // The provider gives the instance when it is first asked for.
        ModuleRegisterMultiScreen.registerModuleProvider(app);
        assertSame(MultiScreenModule.getInstance(), com.norlelor.video.module.v2.ModuleManager.getModule("MultiScreen"));
        ModuleRegisterMultiScreen.registerModuleProvider(app, "tv:player");
        // Registering the provider with an explicit process name replaces the recorded process
        // list with just that name.
        assertEquals(Arrays.asList("tv:player"), ModuleCenter.getInstance().getModuleProcesses("MultiScreen"));
    }

    @Test
    public void actionsAnswerThroughTheModuleBean() {
        assertSame(MultiScreenHelper.getInstance(), helper);
        assertSame(IGalaMSExpand.class, get(128));
        assertTrue(get(117) instanceof PSCallback);
        assertEquals(Boolean.FALSE, get(105, helper));

        // The three string arguments land in tvid, aid and history, in that order.
        PushVideo video = get(114, "tv1", "album1", "42");
        assertEquals("tv1", video.tvid);
        assertEquals("album1", video.aid);
        assertEquals("42", video.history);
        send(113, ui, video);
        // Action 113 hands the same object to the callback, not a copy.
        assertSame(video, ui.videos.get(0));
    }

    @Test
    public void initParsesTheJsonConfigForTheService() {
        // Numeric JSON values fill int fields, while quoted ones such as featureBitmap stay
        // strings.
        send(104, helper, app, "{\"deviceName\":\"Living Room\",\"deviceId\":\"SN1\",\"uuid\":\"u-1\","
                + "\"targetInterface\":\"lo\",\"featureBitmap\":\"3\",\"hardVersion\":\"2\",\"hardOper\":7,"
                + "\"mGalaVersion\":4,\"mGalaDevice\":1,\"user\":1}");
        assertSame(app, get(115));
        PSConfigInfo info = Reflect.on(MSHelper.get()).get("mConfigInfo");
        assertEquals("Living Room", info.deviceName);
        assertEquals("SN1", info.deviceId);
        assertEquals("u-1", info.uuid);
        assertEquals("lo", info.targetInterface);
        assertEquals("3", info.featureBitmap);
        assertEquals("2", info.hardVersion);
        assertEquals(7, info.hardOper);
        assertEquals(4, info.mGalaVersion);
        assertEquals(1, info.mGalaDevice);
        assertEquals(1, info.user);

        // Unparsable JSON leaves the config as it was.
        send(104, helper, app, "{not json");
        assertSame(info, Reflect.on(MSHelper.get()).get("mConfigInfo"));
    }

    @Test
    public void keysReachTheUiAndTheHostSetsTheHomeKey() {
        MultiScreenHelper h = (MultiScreenHelper) helper;
        // Sets the code reported for the home key to 122 before any key is sent.
        send(116, Short.valueOf((short) 122));
        for (KeyKind kind : KeyKind.values()) {
            h.sendKeyCode(kind);
        }
        // One entry per key sent, in order, and the last one carries the home code set above.
        assertEquals(Arrays.asList("key:2", "key:3", "key:50", "key:55", "key:56", "key:122"), ui.snapshot());

        // A null code is dropped; the home key keeps its code.
        send(116, (Object) null);
        ui.clear();
        // Sent after clear, so only the home key's entry remains to compare.
        h.sendKeyCode(KeyKind.HOME);
        assertEquals(Arrays.asList("key:122"), ui.snapshot());
    }

    @Test
    public void dlnaLogSwitchGatesTheModuleLog() {
        MultiScreenHelper h = (MultiScreenHelper) helper;
        send(106, helper, Boolean.TRUE);
        h.sendKeyCode(KeyKind.LEFT);
        assertFalse(ShadowLog.getLogsForTag("MultiScreen").isEmpty());

        // Anything but a Boolean, null included, turns it off.
        for (Object off : new Object[]{null, "true"}) {
            // Logging is switched on first in each round, so that each value is shown to turn it
            // off rather than merely leave it off.
            send(106, helper, Boolean.TRUE);
            send(106, helper, off);
            // Clears the logs captured so far, so only entries written after the switch count.
            ShadowLog.clear();
            h.sendKeyCode(KeyKind.LEFT);
            assertTrue(ShadowLog.getLogsForTag("MultiScreen").isEmpty());
        }
    }

    @Test
    public void beansOfAnotherModuleAndWrongArgumentsChangeNothing() {
        MultiScreenHelper h = (MultiScreenHelper) helper;
        // A bean for another module id and a null bean both read as null.
        assertNull(module().getDataFromModule(bean(MODULE_ID + 1, 102)));
        assertNull(module().getDataFromModule(null));

        // Another module id, or a self that is not the helper: the callback stays.
        module().sendDataToModule(bean(MODULE_ID + 1, 110, helper), null);
        send(110, "not the helper");
        h.sendKeyCode(KeyKind.LEFT);
        // Only the key sent after these beans is recorded, so the original callback is still in
        // place.
        assertEquals(Arrays.asList("key:2"), ui.snapshot());

        // A callback of the wrong type is registered as null: the UI hears nothing more.
        send(103, helper, "not a callback");
        h.sendKeyCode(KeyKind.LEFT);
        assertEquals(Arrays.asList("key:2"), ui.snapshot());
    }
}
