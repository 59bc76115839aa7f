/*
 * Builds one pingback per casting or playback event and hands it to the sending queue. Each public
 * method creates an OperationPingbackInfo and sets type, the TV model from CommonUtil, the pshtp
 * value and an action or result. It then calls sendPingbackInfo, which stamps the shared fields,
 * converts the object to a map with getMembersMap, serializes it with Gson and passes the JSON to
 * PingbackControl. PARTNER, R and YB_SRC are static and shared by every event; their setters
 * affect only pingbacks sent after the call.
 */
package com.landerel.gala.pingback;

import com.google.gson.Gson;
import com.landerel.gala.util.CommonUtil;

import java.util.Map;

/**
 * local pingback info and data pack
 *
 */
public class LocalPingbackWrapper {

    /**
     * 合作伙伴标识，其他厂商指定，未指定使用默认值
     * 奇异果的 partner ： qiyiguo_01
     */
    private static String PARTNER = "qiyiguo_01";

    /**
     * Starts empty rather than null, so the r key is present even before setR is called.
     */
    private static String R = "";

    /*
     * enter yb source
     */
    private static String YB_SRC = "";


    /**
     * Static setters replace the value for all later events; nothing in this class resets them.
     */
    public static void setYbsrc(String ybsrc){
        YB_SRC = ybsrc;
    }

    public static void setR(String r){
        R = r;
    }

    public static void setPartner(String partner){
        PARTNER = partner;
    }


    /**
     * 根据反射机制生成 OperationPingbackInfo 对象所定义的成员及 key
     * @param info 需要发送的 pingback 信息
     */
    private static void sendPingbackInfo(OperationPingbackInfo info){
        // Common fields are filled here so every public method gets them the same way. pu is set
        // to a non-null empty value, so its key is always sent, while u and v drop out of the map
        // if CommonUtil holds null.
        info.setU(CommonUtil.DEVICE_ID);
        info.setPu("");
        // The page id is the same fixed value for every event sent from this class.
        info.setP1("9_72_002");
        info.setV(CommonUtil.APP_VERSION);


        // The static values are read at send time, so a setPartner, setYbsrc or setR call takes
        // effect from the next event on.
        info.setPartner(PARTNER);
        info.setYbsrc(YB_SRC);

        info.setR(R);

        // Keys are the Java field names, for example tv_model and yb_src, and null fields are left
        // out.
        Map<String, Object> infoMap = info.getMembersMap();

        // Example: pingbackPause("abc") yields an object with type "remote", a "pause", pshtp
        // "abc" and tv_model, plus the common keys whose values are non-null.
        String sendInfo = new Gson().toJson(infoMap);
        // Queues the JSON and wakes the sender thread; the upload happens later on that thread, so
        // this returns without waiting for the result.
        PingbackControl.getInstance().sendPingbackInfo(sendInfo);

    }

    /**
     * 推送成功
     * @param pshtp : String 投屏唯一标识
     */
    public static void pingbackPushSuccess(String pshtp){
        // Success and failure share type push_rslt and differ by issuc: "1" here, and "0" with an
        // ec in pingbackPushFailure.
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("push_rslt");
        info.setIssuc("1");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);

        sendPingbackInfo(info);
    }

    /**
     * 推送失败
      * @param ec 失败的错误码
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackPushFailure(String ec, String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("push_rslt");
        info.setIssuc("0");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        // A null ec is dropped from the map, so the failure then carries no error code.
        info.setEc(ec);
        info.setPshtp(pshtp);

        sendPingbackInfo(info);
    }

    /**
     * 暂停
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackPause(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        // Every remote event uses type remote; only the a value and any extra field tell the
        // actions apart.
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("pause");

        sendPingbackInfo(info);
    }

    /*
     * resume play
     */
    public static void pingbackResume(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("resumeply");

        sendPingbackInfo(info);
    }

    /**
     * drag seek bar
     * @param pshtp 投屏唯一标识
     * @param drgfr : 进度条拖拽之前记录的时间
     * @param drgto : 进度条拖拽之后到达的时间
     */
    public static void pingbackSeek(String pshtp, String drgfr, String drgto){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("drag");
        // drgfr and drgto are passed through unchanged as strings; a null one is simply omitted.
        info.setDrgfr(drgfr);
        info.setDrgto(drgto);

        sendPingbackInfo(info);
    }

    /**
     * 切换清晰度
     * @param pshtp 投屏唯一标识
     * @param ra  视频清晰度
     */
    public static void pingbackQuality(String pshtp, String ra){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("switchra");
        // ra holds whatever quality value the caller passes; a null leaves only the action.
        info.setRa(ra);

        sendPingbackInfo(info);
    }

    /**
     * push next
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackNext(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("next");

        sendPingbackInfo(info);
    }

    /*
     * mute
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackMute(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("mute");

        sendPingbackInfo(info);
    }

    /**
     * adjust volume
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackVolumeUp(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("volumeup");

        sendPingbackInfo(info);
    }

    /**
     * adjust volume
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackVolumeDown(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("volumedown");

        sendPingbackInfo(info);
    }

    /**
     * set volume
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackSetVolume(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("setvolume");

        sendPingbackInfo(info);
    }

    /**
     * stop playing
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackStop(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("stop");

        sendPingbackInfo(info);
    }

    /**
     * play prev
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackPrevious(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("previous");

        sendPingbackInfo(info);
    }

    /**
     *  change play speed
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackRate(String pshtp, String vratio){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("speed");
        // vratio is sent as given, with no check on its format.
        info.setVratio(vratio);

        sendPingbackInfo(info);
    }

    /**
     *  change language
     * @param pshtp 投屏唯一标识
     */
    public static void pingbackSwitchtrack(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        // Carries only the action; no track id is attached.
        info.setA("switchtrack");

        sendPingbackInfo(info);
    }

    /**
     *  enable or disable subtitle
     */
    public static void pingbackDb(String pshtp, String duby){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("db");
        // duby goes under the key duby alongside action db.
        info.setDuby(duby);

        sendPingbackInfo(info);
    }

    /**
     *  enable or disable dm
     */
    public static void pingbackDm(String pshtp, String isdm){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("dm");
        // isdm is sent under key isdm with action dm.
        info.setIsdm(isdm);

        sendPingbackInfo(info);
    }

    /**
     *  enable or disable earphone
     */
    public static void pingbackEarphone(String pshtp, String earphone){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("earphone");
        // earphone is sent with action earphone, under a key of the same name.
        info.setEarphone(earphone);

        sendPingbackInfo(info);
    }

    /*
     * seek left
     */
    public static void pingbackSeekLeft(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        // Left, right and click differ only in the a value.
        info.setA("left");

        sendPingbackInfo(info);
    }

    /*
     * seek right
     */
    public static void pingbackSeekRight(String pshtp){
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("right");

        sendPingbackInfo(info);
    }

    /*
     * click
     */
    public static void pingbackClick(String pshtp){
        // As with the other remote events, a null pshtp leaves the event without a pshtp key.
        OperationPingbackInfo info = new OperationPingbackInfo();
        info.setType("remote");
        info.setTvModel(CommonUtil.DEVICE_NAME);
        info.setPshtp(pshtp);
        info.setA("click");

        sendPingbackInfo(info);
    }

}
