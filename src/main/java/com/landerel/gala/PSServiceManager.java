/*
 * Coordinates two network services, selected as bits in a target mask, plus a keyword table that
 * maps URIs to video source names. init stores the config, publishes its values to shared static
 * fields, initializes both modules and creates a single handler thread; it must run before
 * startService, which reads mConfigInfo. Start, stop and retry requests are posted to that thread,
 * which compares the bits that actually started (mLivingService) with the requested bits
 * (mTargetService) and retries once on a shortfall. The static VideoSourceHolder caches the
 * keyword table in a private file with a 24-hour expiry and refreshes it from the network on a
 * background thread.
 */
package com.landerel.gala;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.landerel.gala.pingback.LocalPingbackWrapper;
import com.landerel.gala.pingback.VideoSourceInfo;
import com.landerel.gala.qimo.QimoHandler;
import com.landerel.gala.util.CommonUtil;
import com.landerel.gala.util.HostManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 流程控制
 */
public class PSServiceManager {

    public static final String TAG = "PSServiceManager";

    private static final int MSG_STOP_SERVICE = 4;
    private static final int MSG_START_SERVICE = 5;
    private static final int MSG_RETRY_START = 6;

    /**
     * With MAX_RETRY = 1, a shortfall is retried at most once: the first retry carries count 0 and
     * runs, and the follow-up it posts carries 1 and is dropped.
     */
    private static final int MAX_RETRY = 1;

    private static PSServiceManager mInstance;

    /**
     * Static, so the cached source table outlives clear() and any re-init of the manager.
     */
    private static VideoSourceHolder mSourceHolder = new VideoSourceHolder();

    private ServiceStateCallback mServiceStateCallback;
    private Handler mServiceStateHandler;
    /**
     * Weak, so the manager does not keep the Context alive; handleMessage ignores every message
     * once the referent is gone.
     */
    private WeakReference<Context> mContextRef;

    private PSConfigInfo mConfigInfo;

    // 要启动的服务
    private int mTargetService;

    // 最后一次启动成功的服务
    private int mLivingService;

    private QimoModule mQimoModule = new QimoModule();
    private AirplayModule mAirplayModule = new AirplayModule();

    public static class VideoSourceHolder {

        private static final long EFFECTIVE_TIME = 1000*60*60*24;
        private static final String FILE_LOCATION = "psp_sdk_configs";
        private static final String FILE_VIDEO_SOURCE = "video_source";
        private static final long UTC_2019 = 1556640000000L;

        private WeakReference<Context> mContextRef;
        /**
         * Stays null until a valid file is loaded or a network fetch completes, and getVideoSource
         * returns "" until then.
         */
        private VideoSourceContent mContent;

        public static class VideoSourceContent {
            public boolean absolute;
            /**
             * Expiry time. When absolute is true it is wall-clock milliseconds; otherwise it is a
             * SystemClock.uptimeMillis value, which only has meaning until the device reboots.
             */
            public long untilTime;
            public List<VideoSourceInfo> videoSourceMap;

            public VideoSourceContent(boolean absolute, long untilTime, List<VideoSourceInfo> videoSourceMap) {
                this.absolute = absolute;
                this.untilTime = untilTime;
                this.videoSourceMap = videoSourceMap;
            }
        }

        public void setContent(
                VideoSourceContent content) {
            this.mContent = content;
        }

        /**
         * Ensures the directory exists and deletes files whose name contains "tmp".
         * File.createTempFile with a null suffix names its files with ".tmp", so this removes temp
         * files that an interrupted saveContent left behind.
         */
        private void cleanDir(File dir) {
            if (!dir.exists()) {
                dir.mkdirs();
            } else {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().contains("tmp")) {
                            file.delete();
                        }
                    }
                }
            }
        }

        private void closeQuietly(Closeable io) {
            if (io != null) {
                try {
                    io.close();
                } catch (Exception e) {
                    Log.d(TAG, "close excp", e);
                }
            }
        }

        /**
         * Runs on every MSG_START_SERVICE, but it loads from disk only once. Later calls just swap
         * in the new reference. A missing file, or one that is unreadable or expired, starts a
         * background fetch.
         */
        public void init(WeakReference<Context> contextRef) {
            if (mContextRef != null) {
                if (contextRef != mContextRef) {
                    mContextRef = contextRef;
                }
                Log.d(TAG, "init already done");
                return;
            }
            mContextRef = contextRef;
            if (contextRef == null || mContextRef == null) {
                Log.d(TAG, "init with null context");
                return;
            }
            Context context = mContextRef.get();
            File location = context.getDir(FILE_LOCATION, Context.MODE_PRIVATE);
            cleanDir(location);
            File videoSource = new File(location, FILE_VIDEO_SOURCE);
            if (videoSource.exists()) {
                boolean needRewrite = false;
                Gson gson = new Gson();
                InputStreamReader inputStreamReader = null;
                FileInputStream inputStream = null;
                VideoSourceContent content = null;
                try {
                    inputStream = new FileInputStream(videoSource);
                    inputStreamReader = new InputStreamReader(inputStream);
                    content = gson.fromJson(inputStreamReader, VideoSourceContent.class);
                    // Captured before checkValid, because checkValid may convert a relative expiry
                    // to an absolute one in place. That conversion is what sets needRewrite.
                    boolean originAbsolute = content.absolute;
                    if (checkValid(content)) {
                        mContent = content;
                        if (originAbsolute != content.absolute) {
                            needRewrite = true;
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "init excp", e);
                } finally {
                    closeQuietly(inputStreamReader);
                    closeQuietly(inputStream);
                }

                if (needRewrite) {
                    saveContent(gson, content);
                }

                // mContent stays null if parsing threw or the content was invalid, so the table is
                // fetched again.
                if (null == mContent) {
                    fetchSourceMapAsync();
                }
            } else {
                Log.d(TAG, "init with no file, schedule a round");
                fetchSourceMapAsync();
            }
        }

        /**
         * Returns true whenever the wall clock is below UTC_2019, which treats a clock earlier
         * than that constant as unreliable. Above it, an absolute entry is valid while now <
         * untilTime. A relative entry that has not yet expired by uptime is rewritten to
         * wall-clock time and marked absolute.
         */
        private boolean checkValid(VideoSourceContent content) {
            if (content == null || content.videoSourceMap == null) {
                return false;
            }
            long now = System.currentTimeMillis();
            if (content.absolute) {
                if (now < UTC_2019) {
                    return true;
                }
                return now < content.untilTime;
            } else {
                if (now < UTC_2019) {
                    return true;
                }

                if (SystemClock.uptimeMillis() < content.untilTime) {
                    // Example: untilTime 5,000,000, uptime 1,000,000 and now N give untilTime N +
                    // 4,000,000, so the remaining 4,000,000 ms carry over to wall-clock time.
                    content.untilTime = now + (content.untilTime - SystemClock.uptimeMillis());
                    content.absolute = true;
                    return true;
                }
            }
            return false;
        }

        /**
         * Serializes to a temp file in the same directory and renames it onto the real file, so
         * readers do not see a half-written file in its place. Errors are only logged, and the
         * in-memory content stays as it is.
         */
        private void saveContent(Gson gson, VideoSourceContent content) {
            if (content == null || content.videoSourceMap == null) {
                return;
            }
            File location;
            File videoSource;
            File temp = null;
            FileWriter writer = null;
            try {
                location = mContextRef.get().getDir(FILE_LOCATION, Context.MODE_PRIVATE);
                cleanDir(location);
                videoSource = new File(location, FILE_VIDEO_SOURCE);
                temp = File.createTempFile(FILE_VIDEO_SOURCE, null, location);
                writer = new FileWriter(temp);
                gson.toJson(content, writer);
                temp.renameTo(videoSource);
            } catch (Exception e) {
                Log.d(TAG, "saveContent excp", e);
            } finally {
                // After a successful rename the temp path no longer exists, so this only removes
                // the file when the write or rename failed.
                if (temp != null && temp.exists()) {
                    temp.delete();
                }
                closeQuietly(writer);
            }
        }

        /**
         * Returns "" for an empty uri or when no table is loaded, "unknown" when nothing matches,
         * and otherwise the enName of the first entry that has a matching keyword.
         */
        public String getVideoSource(String uri) {
            if (TextUtils.isEmpty(uri)) {
                Log.e(TAG, "getVideoSource...[Fail]...TextUtils.isEmpty(uri)");
                return "";
            }

            // An expired table still serves this call; the refresh only affects later calls. Each
            // call made while the content is invalid starts another fetch thread.
            if (!checkValid(mContent)) {
                Log.d(TAG, "not valid, schedule another round ");
                fetchSourceMapAsync();
            }

            if (mContent == null || mContent.videoSourceMap == null) {
                Log.d(TAG, "videoSourceMap null, just return");
                return "";
            }

            for (VideoSourceInfo info : mContent.videoSourceMap) {
                if (!TextUtils.isEmpty(info.keywords)) {
                    // keywords holds alternatives separated by '|'; a match is a plain substring
                    // test, so entries earlier in the list win. Example: keywords "abc|xyz"
                    // matches any uri that contains "xyz".
                    String keywords[] = info.keywords.split("\\|");
                    for (String keyword : keywords) {
                        if (uri.contains(keyword)) {
                            Log.e(TAG, "getVideoSource...[Success]..." + info.enName);
                            return info.enName;
                        }
                    }
                }
            }

            Log.e(TAG, "getVideoSource...[Fail]...unknown");
            return "unknown";
        }

        private void fetchSourceMapAsync() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getVideoSourceMap();
                }
            }).start();
        }

        /**
         * Downloads the table, keeps the "keyword" array under "data", and stores it with a
         * 24-hour expiry both in memory and on disk. Any non-200 status returns false. A missing
         * field or malformed JSON throws, is caught, and also returns false.
         */
        private boolean getVideoSourceMap() {
            Log.i(TAG, "getVideoSourceMap...");
            HttpURLConnection conn = null;
            try {
                URL url = new URL("http://data.vendor.example/api/uniform/cnf");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setDoOutput(false);
                conn.setDoInput(true);
                // 如果为true，URLConnection会使用一个缓存来提高速度
                conn.setUseCaches(false);
                conn.connect();
                int statusCode = conn.getResponseCode();
                Log.i(TAG, "getVideoSourceMap...responseCode=" + statusCode);

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    byte[] data = new byte[1024*10];
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    InputStream inStream = conn.getInputStream();
                    int len=0;
                    // Reads the body in 10 KB chunks into memory, then decodes it as UTF-8 in one
                    // step so multibyte characters are never split across chunk boundaries.
                    while ((len = inStream.read(data)) != -1) {
                        outStream.write(data, 0, len);
                    }

                    inStream.close();

                    String content = new String(outStream.toByteArray(), "UTF-8");//获取服务器响应内容
                    outStream.close();
                    Log.i(TAG, "getVideoSourceMap...content=" + content);

                    JsonParser parse = new JsonParser();  //创建json解析器
                    JsonObject json = parse.parse(content).getAsJsonObject();  //创建jsonObject对象
                    JsonObject jsonObject = json.getAsJsonObject("data");
                    JsonElement jsonElement = jsonObject.get("keyword");
                    JsonArray jsonArray = jsonElement.getAsJsonArray();
                    Log.i(TAG, "getVideoSourceMap...keyword=" + jsonArray);

                    Gson gson = new GsonBuilder()
                            .create();
                    List<VideoSourceInfo> result = gson.fromJson(jsonArray, new TypeToken<ArrayList<VideoSourceInfo>>() {
                    }.getType());
                    long now = System.currentTimeMillis();
                    Log.i(TAG, now + " getVideoSourceMap...result=" + result);
                    VideoSourceContent videoSourceContent;
                    // A clock below UTC_2019 is not trusted, so expiry is measured from uptime.
                    // checkValid converts it once the wall clock is plausible.
                    if (now < UTC_2019) {
                        videoSourceContent = new VideoSourceContent(false,
                                SystemClock.uptimeMillis() + EFFECTIVE_TIME,
                                result);
                    } else {
                        videoSourceContent = new VideoSourceContent(true,
                                now + EFFECTIVE_TIME,
                                result);
                    }

                    setContent(videoSourceContent);
                    saveContent(gson, videoSourceContent);
                    return true;
                } else {
                    Log.e(TAG, "getVideoSourceMap...[Fail]");
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "getVideoSourceMap...[Exception]");
                e.printStackTrace();
            } finally {
                // Also closes the response stream when reading it failed.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return false;
        }
    }

    public static String getVideoSource(String uri) {
        return mSourceHolder.getVideoSource(uri);
    }

    /**
     * Runs on service_state_thread, so every start, stop and retry is processed in order there and
     * never on the caller's thread.
     */
    private class ServiceStateHandler extends Handler {

        ServiceStateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // After clear() nulls mConfigInfo and mContextRef, messages still queued are ignored.
            if (mContextRef == null || mContextRef.get() == null || mConfigInfo == null) {
                Log.d(TAG, "handle message error:context == null");
                return;
            }
            Log.d(TAG, "handleMessage " + msgDescription(msg.what));
            switch (msg.what) {
                case MSG_START_SERVICE:
                    mSourceHolder.init(mContextRef);

                    // A fresh start supersedes any pending retry, so a previous shortfall cannot
                    // trigger an extra attempt.
                    removeMessages(MSG_RETRY_START);
                    startServiceInner();
                    // True only when every requested bit is live. Example: if the target holds
                    // QIMO_SERVICE and AIRPLAY_SERVICE but only the qimo module started, the AND
                    // yields QIMO_SERVICE alone and a retry is posted.
                    if ((mLivingService & mTargetService) == mTargetService) {
                        Log.d(TAG, "start success");
                    } else {
                        Log.d(TAG, "target:" + mTargetService + ", living:" + mLivingService);
                        // arg1 = 0 is the retry count. The retry is posted with no delay, so it
                        // runs right after this message.
                        Message retry = obtainMessage(MSG_RETRY_START, 0, -1);
                        sendMessage(retry);
                    }
                    break;
                case MSG_STOP_SERVICE:
                    mQimoModule.stop();
                    mAirplayModule.stop();
                    mLivingService = 0;
                    if (mServiceStateCallback != null) {
                        mServiceStateCallback.onServiceStopped();
                    }
                    Log.d(TAG, "StopService success!");
                    break;
                case MSG_RETRY_START:
                    int tryCount = msg.arg1;
                    if (tryCount < MAX_RETRY) {
                        startServiceInner();
                        if ((mLivingService & mTargetService) == mTargetService) {
                            Log.d(TAG, "retry success");
                        } else {
                            Log.d(TAG, "target:" + mTargetService + ", living:" + mLivingService);
                            // Clears any other queued retry, so only the one with the incremented
                            // count remains.
                            removeMessages(MSG_RETRY_START);
                            Message retry = obtainMessage(MSG_RETRY_START, tryCount + 1, -1);
                            sendMessage(retry);
                        }
                    }
                    break;
            }
        }
    }

    private PSServiceManager() {

    }

    /**
     * Lazily creates the single instance, using double-checked locking on the class.
     */
    public static PSServiceManager getInstance() {
        if (mInstance == null) {
            synchronized (PSServiceManager.class) {
                if (mInstance == null) {
                    mInstance = new PSServiceManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Can be called again. The config, callback and static CommonUtil values are replaced and both
     * modules are re-initialized, but the handler thread is created only once until clear()
     * removes it.
     */
    public void init(Context context,
                     PSConfigInfo configInfo,
                     ServiceStateCallback serviceStateCallback,
                     PSMessageListener messageListener) {

        Gson gson = new Gson();
        Log.d(TAG, "init service SDK[4e89a9f], QIMO[-1]\n configInfo: " + gson
                .toJson(configInfo));
        mContextRef = new WeakReference<>(context);

        // Normalizes the config before it is stored and copied into the static fields below.
        configInfo.fixConfigInfo();
        mConfigInfo = configInfo;

        CommonUtil.FEATURE_BITMAP = configInfo.featureBitmap;
        CommonUtil.APP_VERSION = mConfigInfo.appVersion;
        CommonUtil.DEVICE_VERSION = mConfigInfo.hardVersion;
        CommonUtil.DEVICE_ID = mConfigInfo.deviceId;
        CommonUtil.DEVICE_NAME = mConfigInfo.deviceName;
        HostManager.getInstance().setTvDomain(mConfigInfo.useTvDomain());
        LocalPingbackWrapper.setPartner(configInfo.user2String());
        mServiceStateCallback = serviceStateCallback;

        initPlugin(messageListener);
        initServiceHandler();

        Log.d(TAG, "init success! " + gson.toJson(configInfo));
    }

    private void initServiceHandler() {
        if (mServiceStateHandler != null) {
            Log.d(TAG, "service_state_thread running already");
            return;
        }

        HandlerThread handlerThread = new HandlerThread("service_state_thread");
        handlerThread.start();
        mServiceStateHandler = new ServiceStateHandler(handlerThread.getLooper());
    }

    private void initPlugin(PSMessageListener messageListener) {

        mQimoModule.init(messageListener, mConfigInfo);

        mAirplayModule.init(messageListener, mConfigInfo);
    }

    /**
     * mTargetService is set here on the calling thread before the message is posted. Returns false
     * only when init has not created the handler or clear() has removed it.
     */
    public synchronized boolean startService() {
        Log.d(TAG, "StartService " + mConfigInfo.targetService);
        mTargetService = mConfigInfo.getTargetService();
        if (mServiceStateHandler != null) {
            mServiceStateHandler.sendEmptyMessage(MSG_START_SERVICE);
            return true;
        } else {
            Log.d(TAG, "start service fail");
            return false;
        }
    }

    /**
     * Stopping runs on the handler thread; the callback's onServiceStopped fires from there.
     */
    public synchronized void stopService() {
        Log.d(TAG, "StopService");
        if (mServiceStateHandler != null) {
            mServiceStateHandler.sendEmptyMessage(MSG_STOP_SERVICE);
        }
    }

    /**
     * Drops pending messages and lets the looper finish the message it is handling. The handler is
     * nulled, so a later init starts a new thread; until then startService returns false.
     */
    public void clear() {
        Log.d(TAG, "clear");
        if (mServiceStateHandler != null) {
            mServiceStateHandler.removeCallbacksAndMessages(null);
            mServiceStateHandler.getLooper().quitSafely();
            mServiceStateHandler = null;
        }

        if (mServiceStateCallback != null) {
            mServiceStateCallback = null;
        }

        QimoHandler.getInstance().clear();

        if (mConfigInfo != null) {
            mConfigInfo = null;
        }

        if (mContextRef != null) {
            mContextRef.clear();
            mContextRef = null;
        }
    }

    public void onQimoServicePublished(String name) {
        if (mServiceStateCallback != null) {
            mServiceStateCallback.onQimoServicePublished(name);
        }
    }

    public void onAirplayServicePublished(String name) {
        if (mServiceStateCallback != null) {
            mServiceStateCallback.onAirplayServicePublished(name);
        }
    }

    /**
     * Rebuilds the live mask from scratch on each call, so a bit outside the current target is
     * cleared from mLivingService. Services already live are not restarted; each one that is
     * started reports its result through the callback.
     */
    private void startServiceInner() {
        Log.d(TAG, "startServiceInner state " + mTargetService + "===" + mLivingService);
        // Covers a zero target, for example when this runs without startService having set it.
        if (mTargetService == 0) {
            mTargetService = mConfigInfo.getTargetService();
        }

        int ret = 0;
        boolean startRes;

        // qimo service; DLNA_SERVICE is reported together with it when configured
        if ((mTargetService & PSConfigInfo.QIMO_SERVICE) == PSConfigInfo.QIMO_SERVICE) {
            if ((mLivingService & PSConfigInfo.QIMO_SERVICE) == PSConfigInfo.QIMO_SERVICE) {
                Log.d(TAG, "qimo is already living");
                ret |= PSConfigInfo.QIMO_SERVICE;
                // DLNA_SERVICE is never started on its own; it counts as live exactly when qimo is
                // live and the config includes it.
                if (mConfigInfo.includeService(PSConfigInfo.DLNA_SERVICE)) {
                    ret |= PSConfigInfo.DLNA_SERVICE;
                }
            } else {
                startRes = mQimoModule.start(mContextRef.get());
                if (startRes) {
                    ret |= PSConfigInfo.QIMO_SERVICE;
                    if (mConfigInfo.includeService(PSConfigInfo.DLNA_SERVICE)) {
                        ret |= PSConfigInfo.DLNA_SERVICE;
                    }
                }
                if (mServiceStateCallback != null) {
                    mServiceStateCallback.onQimoResult(startRes);
                }
            }
        }

        // airplay service
        if ((mTargetService & PSConfigInfo.AIRPLAY_SERVICE) == PSConfigInfo.AIRPLAY_SERVICE) {
            if ((mLivingService & PSConfigInfo.AIRPLAY_SERVICE) == PSConfigInfo.AIRPLAY_SERVICE) {
                Log.d(TAG, "airplay is already living");
                ret |= PSConfigInfo.AIRPLAY_SERVICE;
            } else {
                startRes = mAirplayModule.start(mContextRef.get());
                if (startRes) {
                    ret |= PSConfigInfo.AIRPLAY_SERVICE;
                }
                if (mServiceStateCallback != null) {
                    mServiceStateCallback.onAirplayResult(startRes);
                }
            }
        }

        Log.d(TAG, "startRes " + ret);
        if (ret != mLivingService) {
            mLivingService = ret;
        }
    }

    /**
     * Only used to label log lines; unknown codes give "".
     */
    private String msgDescription(int what) {
        switch (what) {
            case MSG_START_SERVICE:
                return "MSG_START_SERVICE";
            case MSG_STOP_SERVICE:
                return "MSG_STOP_SERVICE";
            case MSG_RETRY_START:
                return "MSG_RETRY_START";
            default:
                return "";
        }
    }


    public interface ServiceStateCallback {
        void onQimoResult(boolean success);

        void onAirplayResult(boolean success);

        void onPushServiceResult(boolean success);

        void onServiceStopped();

        void onQimoServicePublished(String name);

        void onAirplayServicePublished(String name);
    }
}
