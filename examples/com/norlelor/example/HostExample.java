/*
 * Runs the TV side of the multiscreen module inside one Robolectric test method. serve() reads the
 * config, registers the modules, looks up the MultiScreen API and its helper, gives the helper a
 * Player and starts it, then sleeps for the run time and stops it. The Player receives pushes and
 * remote controls and answers through the PSCallback calls with a simulated position. That
 * position lives in mPosition and mPlayingSince under the HostExample lock, shared by the callback
 * threads, the seek-finish threads and getPlayPosition.
 */
package com.norlelor.example;

import android.content.Context;

import com.norlelor.multiscreen.dmr.IGalaMSExpand;
import com.norlelor.multiscreen.dmr.model.MSMessage;
import com.norlelor.multiscreen.dmr.model.msg.PushVideo;
import com.norlelor.multiscreen.dmr.model.type.Action;
import com.norlelor.video.lib.share.modulemanager.api.IMultiScreenApi;
import com.norlelor.video.module.ModuleRegisterMultiScreen;
import com.norlelor.video.module.icommunication.ModuleBean;
import com.norlelor.video.module.icommunication.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * Does the TV app's part, under Robolectric as the Android host: registers the module, finds it
 * by name, plays the pushed video (a position that moves while playing) and reports the player's
 * state back, serves for -Dexample.seconds (60 by default) with the config in -Dexample.config,
 * then stops. Run it with scripts/start; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class HostExample {
    /**
     * Used only with 102 in ModuleBean.obtain to fetch the helper that every multiScreenHelper_
     * call takes.
     */
    private static final int MODULE_ID = 859832320;

    private IMultiScreenApi mModule;
    private Object mHelper;
    /**
     * Made by createPSCallback; every PSCallback_ report passes it back to the module.
     */
    private Object mCallback;
    private String mSession;
    /**
     * Position in ms at the last push, pause, resume or seek; while playing, position() adds the
     * time since mPlayingSince, so 5000 with playback started 2000 ms ago reads 7000.
     */
    private long mPosition;
    /**
     * Wall-clock ms when playback last began, or -1 while paused or before any push, which freezes
     * the position at mPosition.
     */
    private long mPlayingSince = -1;

    @Test
    public void serve() throws Exception {
        String config = new String(Files.readAllBytes(Paths.get(System.getProperty("example.config",
                "examples/config.json"))), StandardCharsets.UTF_8);
        long seconds = Long.parseLong(System.getProperty("example.seconds", "60"));
        // The clock starts before the module does, so delayed messages posted during init already
        // fire.
        startClock();

        Context context = RuntimeEnvironment.getApplication();
        ModuleRegisterMultiScreen.registerModules(context);
        mModule = (IMultiScreenApi) ModuleManager.getInstance().getModule("MultiScreen");
        mHelper = ModuleManager.getInstance().getModule("MultiScreen")
                .getDataFromModule(ModuleBean.obtain(MODULE_ID, 102));
        mCallback = mModule.createPSCallback();
        // The Player is registered before init and startAsync, so it is in place when the service
        // starts handing it pushes.
        mModule.multiScreenHelper_registerGalaMSCallback(mHelper, new Player());
        mModule.multiScreenHelper_init(mHelper, context, config);
        mModule.multiScreenHelper_startAsync(mHelper);
        print("serving for " + seconds + " s");
        Thread.sleep(seconds * 1000);
        mModule.multiScreenHelper_stop(mHelper);
        // Leaves two seconds for the stop to take effect before the test method returns.
        Thread.sleep(2000);
        print("stopped");
    }

    /** Delayed messages on the main looper fire only as Robolectric's clock moves: move it with real time. */
    private static void startClock() {
        Thread clock = new Thread(() -> {
            while (true) {
                // Advancing 50 ms per 50 ms of sleep keeps Robolectric's clock close to real time,
                // so delayed messages fire about when they were scheduled.
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                pause(50);
            }
        }, "example-clock");
        // As a daemon, the endless loop does not keep the JVM alive after serve() returns.
        clock.setDaemon(true);
        clock.start();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    private synchronized int position() {
        long now = System.currentTimeMillis();
        return (int) (mPosition + (mPlayingSince < 0 ? 0 : now - mPlayingSince));
    }

    private synchronized void play(boolean playing) {
        // Folds the elapsed playing time into mPosition before mPlayingSince changes; resetting
        // the start time first would lose that time.
        mPosition = position();
        mPlayingSince = playing ? System.currentTimeMillis() : -1;
    }

    private static void print(String line) {
        System.out.println("[host] " + line);
    }

    /** The host's UI and player. */
    private class Player implements IGalaMSExpand {

        @Override
        public void onPushVideoEvent(PushVideo video) {
            print("push video: " + video);
            // Kept for the STOPPED report that a later BACK sends.
            mSession = video.session;
            synchronized (HostExample.this) {
                // A new push always starts at 0 and playing, whatever state came before.
                mPosition = 0;
                mPlayingSince = System.currentTimeMillis();
            }
            mModule.PSCallback_setMediaPlay(mCallback, position(), video.tvid, video.aid, "");
            print("reported PLAYING at " + position());
        }

        @Override
        public void onPushPlayList(List<PushVideo> playList) {
            print("push play list: " + playList.size() + " videos");
        }

        @Override
        public void onActionChanged(Action action) {
            print("action: " + action);
            if (action == Action.BACK) {
                play(false);
                mModule.PSCallback_setMediaStop(mCallback, mSession);
                print("reported STOPPED");
            }
        }

        @Override
        public void onPause() {
            play(false);
            mModule.PSCallback_setMediaPause(mCallback, position());
            print("paused, reported PAUSED at " + position());
        }

        @Override
        public void onResume() {
            play(true);
            mModule.PSCallback_setMediaPlay(mCallback, position(), null, null, null);
            print("resumed, reported PLAYING at " + position());
        }

        @Override
        public boolean onSeekChanged(int position) {
            print("seek to " + position);
            synchronized (HostExample.this) {
                mPosition = position;
                // A paused seek stays paused with mPlayingSince at -1; a playing seek restarts the
                // count from the new position.
                if (mPlayingSince >= 0) {
                    mPlayingSince = System.currentTimeMillis();
                }
            }
            // The player reports the seek done once it has been accepted.
            new Thread(() -> {
                // Runs on its own thread after 300 ms, so onSeekChanged can return true before the
                // finish is reported.
                pause(300);
                mModule.multiScreenHelper_onSeekFinish(mHelper);
            }).start();
            return true;
        }

        @Override
        public int onGetDuration() {
            return 600000;
        }

        @Override
        public long getPlayPosition() {
            return position();
        }

        @Override
        public boolean onResolutionChanged(String res) {
            print("resolution: " + res);
            return true;
        }

        @Override
        public void onNotifyEvent(MSMessage.RequestKind kind, String message) {
            print("service: " + kind);
        }

        @Override
        public void onKeyChanged(short keyCode) {
            print("key: " + keyCode);
        }
    }
}
