/*
 * Deduplicates commands that can reach the device over several channels. Per key, it remembers the
 * newest timestamp seen and lets a command through only when its timestamp is strictly greater.
 * Four static maps hold this state: short commands are keyed by their leading uuid field, long
 * JSON commands by the address inside CMD_ID, and notify and response commands by the address the
 * caller supplies. The add*CmdId helpers build the CMD_ID strings that racingLongMessage and
 * addImResponseCmdId later split on "#". Every public method is static synchronized, so all four
 * maps are guarded by the class lock, and clear empties them together.
 */
package com.norlelor.android.dlna.sdk.dlnahttpserver;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.util.Debug;

/** 指令精简选型 */
public class RacingStrategy {

    /**
     * The racing methods write these source codes only into log lines; they never affect the
     * accept or drop decision.
     */
    public static final int TCP_SHORT_CMD = 1;
    public static final int UDP_SHORT_CMD = 2;
    public static final int BLE_SHORT_CMD = 3;
    public static final int BLE_LONG_CMD = 4;
    public static final int TCP_LONG_CMD = 5;
    public static final int BLE_NOTIFY_CMD = 6;
    public static final int TCP_NOTIFY_CMD = 7;
    public static final int BLE_RESPONSE_CMD = 8;
    public static final int TCP_RESPONSE_CMD = 9;
    public static final int IM_NOTIFY_CMD = 10;

    /**
     * These are the type prefixes of CMD_ID strings; racingLongMessage accepts only CMD_REQUEST,
     * and addImResponseCmdId requires it in the request.
     */
    public static final String CMD_REQUEST = "REQUEST";
    public static final String CMD_RESPONSE = "RESPONSE";
    public static final String CMD_NOTIFY = "NOTIFY";
    public static final String CMD_RENAME = "RENAME";

    /**
     * Each map holds one MessageData per key, whose time is the newest accepted timestamp; entries
     * are only ever removed all at once by clear.
     */
    private static Map<String, MessageData> mShortCmdHashMap = new HashMap<>();
    private static Map<String, MessageData> mLongCmdHashMap = new HashMap<>();
    private static Map<String, MessageData> mNotifyCmdHashMap = new HashMap<>();
    private static Map<String, MessageData> mResponseCmdHashMap = new HashMap<>();

    public static synchronized void clear() {
        mShortCmdHashMap.clear();
        mLongCmdHashMap.clear();
        mResponseCmdHashMap.clear();
        mNotifyCmdHashMap.clear();
    }

    /**
     * Only checks that the second field parses as a long, after the caller has already required
     * exactly three fields; for example "abc#42#x" passes and "abc#now#x" fails.
     */
    private static boolean validityCheck(String[] ss) {
        try {
            Long.parseLong(ss[1]);
        } catch (NumberFormatException nfe) {
            // invalid message
            return false;
        }
        return true;
    }

    /**
     * 指令精简选型机制
     *
     * @param request HTTP请求
     * @param source 来源, 取值为 UDP_SHORT_CMD, TCP_SHORT_CMD, BLE_SHORT_CMD
     * @return true 此指令需要继续执行
     *         false 此指令被过滤
     */
    public static synchronized boolean racingShortMessage(HTTPRequest request, int source) {
        // The request body must have the form uuid#timestamp#command; any other field count or a
        // non-numeric timestamp drops it.
        String cmd = request.getTempContent();
        String[] ss = cmd.split("#");

        if (ss.length != 3 || !validityCheck(ss)) {
            Debug.message("[racingShortMessage] [Invalid] " + cmd);
            return false;
        }

        // The key is trimmed, but the log lines print the untrimmed field.
        String uuid = ss[0].trim();
        if (mShortCmdHashMap.containsKey(uuid)) {
            MessageData messageData = mShortCmdHashMap.get(uuid);
            long timestamp = Long.parseLong(ss[1]);
            // With "a1#100#P" stored, "a1#100#Q" is dropped because 100 is not greater than 100,
            // while "a1#101#Q" is accepted and raises the stored time to 101.
            if (timestamp <= messageData.getTime()) {
                Debug.message("[racingShortMessage] [Drop] source=" + source + " uuid=" + ss[0] + " ts=" + ss[1] + " cmd=" + ss[2]);
                return false;
            }
            Debug.message("[racingShortMessage] [Accept] source=" + source + " uuid=" + ss[0] + " ts=" + ss[1] + " cmd=" + ss[2] + " old=" + messageData.getTime());
            messageData.setTime(timestamp);
            return true;
        }

        Debug.message("[racingShortMessage] [New] source=" + source + " uuid=" + ss[0] + " ts=" + ss[1] + " cmd=" + ss[2]);
        // Only the first byte of the command field is kept in the new entry.
        MessageData messageData = new MessageData(uuid, Long.parseLong(ss[1]), ss[2].getBytes()[0]);
        mShortCmdHashMap.put(uuid, messageData);
        return true;
    }

    /**
     * 指令精简选型机制
     *
     * @param cmd 原始指令
     * @param source 来源, 取值为 UDP_SHORT_CMD, TCP_SHORT_CMD, BLE_SHORT_CMD
     * @return true 此指令需要继续执行
     *         false 此指令被过滤
     */
    public static synchronized boolean racingShortMessage(String cmd, int source) {
        // Applies the same filtering as the HTTPRequest overload to a raw string and shares
        // mShortCmdHashMap with it, so a command already seen over one channel suppresses its
        // duplicate from another.
        String[] ss = cmd.split("#");

        if (ss.length != 3 || !validityCheck(ss)) {
            Debug.message("[racingShortMessage] [Invalid] " + cmd);
            return false;
        }

        String uuid = ss[0].trim();
        if (mShortCmdHashMap.containsKey(uuid)) {
            MessageData messageData = mShortCmdHashMap.get(uuid);
            long timestamp = Long.parseLong(ss[1]);
            if (timestamp <= messageData.getTime()) {
                Debug.message("[racingShortMessage] [Drop] source=" + source + " uuid=" + ss[0] + " ts=" + ss[1] + " cmd=" + ss[2]);
                return false;
            }
            Debug.message("[racingShortMessage] [Accept] source=" + source + " uuid=" + ss[0] + " ts=" + ss[1] + " cmd=" + ss[2] + " old=" + messageData.getTime());
            messageData.setTime(timestamp);
            return true;
        }

        Debug.message("[racingShortMessage] [New] source=" + source + " uuid=" + ss[0] + " ts=" + ss[1] + " cmd=" + ss[2]);
        MessageData messageData = new MessageData(uuid, Long.parseLong(ss[1]), ss[2].getBytes()[0]);
        mShortCmdHashMap.put(uuid, messageData);
        return true;
    }

    /**
     * 指令精简选型机制
     *
     * @param cmd 原始指令
     * @param source 来源
     * @return true 此指令需要继续执行
     *         false 此指令被过滤
     */
    public static synchronized boolean racingLongMessage(String cmd, int source, StringBuffer cmdid) {
        // Parses cmd as a JSON object and reads CMD_ID; a command without CMD_ID is always passed
        // through, while an empty or malformed one is dropped.
        try {
            JsonElement element = new JsonParser().parse(cmd).getAsJsonObject().get("CMD_ID");
            if (element == null) {
                Debug.message("[racingLongMessage] [Accept] [No CMD_ID]");
                return true;
            }
            String tmp = element.getAsString().trim();

            if (TextUtils.isEmpty(tmp)) {
                Debug.message("[racingLongMessage] [Drop] [Empty CMD_ID]");
                return false;
            }

            // Expects REQUEST#addr#flag#timestamp, the form built by addRequestCmdId; for example
            // "REQUEST#A#f1#200" gives key A and time 200.
            String[] ss = tmp.split("#");

            if (ss.length != 4) {
                Debug.message("[racingLongMessage] [Drop] [Invalid CMD_ID] " + tmp);
                return false;
            }

            String type = ss[0];
            String addr = ss[1];
            String field = ss[2];
            // A non-numeric timestamp throws here and ends in the catch below, which drops the
            // command.
            long timestamp = Long.parseLong(ss[3]);

            if (!TextUtils.equals(type, CMD_REQUEST)) {
                Debug.message("[racingLongMessage] [Drop] [Invalid CMD_ID] " + tmp);
                return false;
            }

            // cmdid receives the CMD_ID before the duplicate check, so the caller gets it even
            // when the command is then dropped as stale.
            cmdid.append(tmp);

            // The key is the address, not the flag, so a newer request from the same address with
            // any flag replaces the stored time, and an older one arriving later is dropped.
            if (mLongCmdHashMap.containsKey(addr)) {
                MessageData messageData = mLongCmdHashMap.get(addr);
                if (timestamp <= messageData.getTime()) {
                    Debug.message("[racingLongMessage] [Drop] source=" + source + " type=" + type + " addr=" + addr + " flag=" + field + " ts=" + timestamp);
                    return false;
                }
                Debug.message("[racingLongMessage] [Accept] source=" + source + " type=" + type + " addr=" + addr + " flag=" + field + " ts=" + timestamp + " old=" + messageData.getTime());
                messageData.setTime(timestamp);
                return true;
            }

            Debug.message("[racingLongMessage] [New] source=" + source + " type=" + type + " addr=" + addr + " flag=" + field + " ts=" + timestamp);
            MessageData messageData = new MessageData(addr, timestamp);
            mLongCmdHashMap.put(addr, messageData);
            return true;
        } catch (Exception e) {
            Debug.message("[racingLongMessage] [Drop] [Error]");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 指令精简选型机制
     *
     * @param source 来源, 取值为 TCP_NOTIFY_CMD, BLE_NOTIFY_CMD
     * @param addr 来源, TCP模式取源IP, BLE模式取源MAC
     * @param timestamp Notify指令发送时间戳
     * @return true 此指令需要继续执行
     *         false 此指令被过滤
     */
    public static synchronized boolean racingNotifyMessage(int source, String addr, long timestamp) {
        // The caller supplies the key and timestamp directly, so nothing is parsed. This map is
        // separate from the response map, so one address is tracked independently for notifies and
        // responses.
        String uuid = addr;
        if (mNotifyCmdHashMap.containsKey(uuid)) {
            MessageData messageData= mNotifyCmdHashMap.get(uuid);
            if (timestamp <= messageData.getTime()) {
                Debug.message("[racingNotifyMessage] [Drop] source=" + source + " key=" + addr + " ts=" + timestamp);
                return false;
            }
            Debug.message("[racingNotifyMessage] [Accept] source=" + source + " key=" + addr + " ts=" + timestamp + " old=" + messageData.getTime());
            messageData.setTime(timestamp);
            return true;
        }

        Debug.message("[racingNotifyMessage] [New] source=" + source + " key=" + addr + " ts=" + timestamp);
        MessageData messageData = new MessageData(uuid, timestamp);
        mNotifyCmdHashMap.put(uuid, messageData);
        return true;
    }

    /**
     * 指令精简选型机制
     *
     * @param source 来源, 取值为 TCP_RESPONSE_CMD, BLE_RESPONSE_CMD或IM_NOTIFY_CMD
     * @param addr 来源, TCP模式取源IP, BLE模式取源MAC
     * @param timestamp 指令发送时间戳
     * @return true 此指令需要继续执行
     *         false 此指令被过滤
     */
    public static synchronized boolean racingResponseMessage(int source, String addr, long timestamp) {
        // Applies the same strictly-newer rule as racingNotifyMessage, but against
        // mResponseCmdHashMap; for example, with 50 stored, 49 and 50 are dropped and 51 is
        // accepted.
        String uuid = addr;
        if (mResponseCmdHashMap.containsKey(uuid)) {
            MessageData messageData= mResponseCmdHashMap.get(uuid);
            if (timestamp <= messageData.getTime()) {
                Debug.message("[racingResponseMessage] [Drop] source=" + source + " key=" + addr + " ts=" + timestamp);
                return false;
            }
            Debug.message("[racingResponseMessage] [Accept] source=" + source + " key=" + addr + " ts=" + timestamp + " old=" + messageData.getTime());
            messageData.setTime(timestamp);
            return true;
        }

        Debug.message("[racingResponseMessage] [New] source=" + source + " key=" + addr + " ts=" + timestamp);
        MessageData messageData = new MessageData(uuid, timestamp);
        mResponseCmdHashMap.put(uuid, messageData);
        return true;
    }

    /**
     * An empty addr leaves the JSON untouched. Otherwise CMD_ID becomes
     * NOTIFY#addr#currentTimeMillis, replacing any existing CMD_ID, and a parse failure returns
     * null instead of the input.
     */
    public static synchronized String addNotifyCmdId(String json, String addr) {
        Debug.message("[addNotifyCmdId] before=" + json);
        if (TextUtils.isEmpty(addr)) {
            Debug.message("[addNotifyCmdId] after=" + json);
            return json;
        }
        try {
            JsonElement element = new JsonParser().parse(json);
            JsonObject object = element.getAsJsonObject();
            object.addProperty("CMD_ID", CMD_NOTIFY + "#" + addr + "#" + System.currentTimeMillis());
            String result = object.toString();
            Debug.message("[addNotifyCmdId] after=" + result);
            return result;
        } catch (Exception e) {
            Debug.message("[addNotifyCmdId] [Error]");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 为json请求添加命令ID
     *
     * @param json json请求
     * @param addr 源地址
     * @return 添加命令ID后的请求
     */
    public static synchronized String addRequestCmdId(String json, String addr, String flag) {
        // Builds the four-field REQUEST#addr#flag#millis form that racingLongMessage parses, using
        // the sender's clock as the ordering timestamp; unlike addNotifyCmdId, an empty addr is
        // not skipped, and a parse failure returns null.
        Debug.message("[addRequestCmdId] before=" + json);
        try {
            JsonElement element = new JsonParser().parse(json);
            JsonObject object = element.getAsJsonObject();
            object.addProperty("CMD_ID", CMD_REQUEST + "#" + addr + "#" + flag + "#" + System.currentTimeMillis());
            String result = object.toString();
            Debug.message("[addRequestCmdId] after=" + result);
            return result;
        } catch (Exception e) {
            Debug.message("[addRequestCmdId] [Error]");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 为json回复添加命令ID
     *
     * @param json 收到的json请求指令
     * @return 添加命令ID后的回复指令
     */
    public static synchronized String addResponseCmdId(String json, String addr, String flag, String timestamp) {
        Debug.message("[addResponseCmdId] before=" + json);
        try {
            // A missing flag or timestamp returns the JSON unchanged rather than writing a partial
            // CMD_ID.
            if (TextUtils.isEmpty(flag) || TextUtils.isEmpty(timestamp)) {
                Debug.message("[addResponseCmdId] [Skip]");
                return json;
            }

            JsonElement element = new JsonParser().parse(json);
            JsonObject object = element.getAsJsonObject();
            // Unlike requests and notifies, the timestamp here comes from the caller instead of
            // the clock.
            object.addProperty("CMD_ID", CMD_RESPONSE + "#" + addr + "#" + flag + "#" + timestamp);
            String result = object.toString();
            Debug.message("[addResponseCmdId] after=" + result);
            return result;
        } catch (Exception e) {
            Debug.message("[addResponseCmdId] [Error]");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 为Im json请求添加命令ID
     *
     * @param json json请求
     * @param addr 源地址
     * @return 添加命令ID后的请求
     */
    public static synchronized String addImRequestCmdId(String json, String addr, String flag) {
        Debug.message("[addImRequestCmdId] before=" + json);
        try {
            JsonElement element = new JsonParser().parse(json);
            JsonObject object = element.getAsJsonObject();
            // The IM form has three fields and no timestamp, so racingLongMessage, which requires
            // four fields, would drop it as invalid.
            object.addProperty("CMD_ID", CMD_REQUEST + "#" + addr + "#" + flag);
            String result = object.toString();
            Debug.message("[addImRequestCmdId] after=" + result);
            return result;
        } catch (Exception e) {
            Debug.message("[addImRequestCmdId] [Error]");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 为Im json回复添加命令ID
     *
     * @param request 收到的json请求指令
     * @param response 收到的json回复指令
     *
     * @return 添加命令ID后的回复指令
     */
    public static synchronized String addImResponseCmdId(String request, String response, String addr) {
        Debug.message("[addImResponseCmdId] before=" + response);
        try {
            // Reads CMD_ID from the request; a request without CMD_ID throws inside the try, and
            // the response is returned unchanged.
            JsonElement element = new JsonParser().parse(request);
            JsonObject object = element.getAsJsonObject();
            String json_str = object.get("CMD_ID").getAsString();
            Debug.message("[addResponseCmdId] CMD_ID=" + json_str);

            if (!TextUtils.isEmpty(json_str)) {
                String[] ss = json_str.split("#");
                // Only a three-field REQUEST id, as built by addImRequestCmdId, is answered; for
                // example "REQUEST#A#f1" puts "RESPONSE#addr#f1" on the response, with the
                // caller's addr in place of A.
                if (ss.length == 3 && ss[0].equals(CMD_REQUEST)) {
                    String field = ss[2];

                    element = new JsonParser().parse(response);
                    object = element.getAsJsonObject();
                    object.addProperty("CMD_ID", CMD_RESPONSE + "#" + addr + "#" + field);
                    String result = object.toString();
                    Debug.message("[addImResponseCmdId] after=" + result);
                    return result;
                }
            }
        } catch (Exception e) {
            Debug.message("[addImResponseCmdId] [Error]");
            e.printStackTrace();
        }
        // Every path that does not build a new id, including errors, falls through to return the
        // original response.
        Debug.message("[addImResponseCmdId] after=" + response);
        return response;
    }
}
