/*
 * Holds the common pingback fields as nullable strings and turns an instance into a key-value map
 * by reflection. Setters return this so calls can be chained. getMembersMap walks the fields of
 * the runtime class and every superclass below Object, keeping only non-null values under their
 * Java field names. Callers fill the fields they need and then call getMembersMap; unset fields
 * stay null and are left out of the map.
 */
package com.landerel.gala.pingback;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础的 pingback 定义
 *
 */
public abstract class BasePingbackInfo {

    /*
	 * device id
	 */
    private String u = null;

    /*
     * user id
     */
    private String pu = null;

    /*
     * page id
     */
    private String p1 = null;

    /*
     * app version
     */
    private String v = null;

    /*
     * 操作类别
     */
    private String type = null;

    /**
     * 投射会话
     */
    private String r = null;

    /*
     * 合作伙伴标识
     */
    private String partner = null;

    /**
     * 连接唯一标识
     */
    private String pshtp = null;

    /*
     * 操作类型
     */
    private String a = null;

    /*
     * 错误码
     */
    private String ec = null;

    /*
     * tv 型号
     */
    private String tv_model = null;

    /*
     * 是否推送成功
     */
    private String issuc = null;

    /**
     * 进度条拖拽之前记录的时间
     */
    private String drgfr = null;

    /**
     * 进度条拖拽之后到达的时间
     */
    private String drgto = null;

    /**
     * 视频清晰度
     */
    private String ra = null;

    /**
     * 播放倍数
     */
    private String vratio = null;

    /**
     * 字幕语言id
     */
    private String duby = null;

    /**
     * 是否打开弹幕
     */
    private String isdm = null;

    /*
     * earphone information
     */
    private String earphone = null;

    /*
     * enter yb source
     */
    private String yb_src = null;

    public String getU() {
        return u;
    }

    /**
     * Each setter returns this for chaining; a null argument clears the field, so getMembersMap
     * drops its key.
     */
    public BasePingbackInfo setU(String u) {
        this.u = u;
        return this;
    }

    public String getPu() {
        return pu;
    }

    public BasePingbackInfo setPu(String pu) {
        this.pu = pu;
        return this;
    }

    public String getP1() {
        return p1;
    }

    public BasePingbackInfo setP1(String p1) {
        this.p1 = p1;
        return this;
    }

    public String getV() {
        return v;
    }

    public BasePingbackInfo setV(String v) {
        this.v = v;
        return this;
    }

    public String getType() {
        return type;
    }

    public BasePingbackInfo setType(String type) {
        this.type = type;
        return this;
    }

    public String getR() {
        return r;
    }

    public BasePingbackInfo setR(String r) {
        this.r = r;
        return this;
    }

    public String getPartner() {
        return partner;
    }

    public BasePingbackInfo setPartner(String partner) {
        this.partner = partner;
        return this;
    }

    public String getPshtp() {
        return pshtp;
    }

    public BasePingbackInfo setPshtp(String pshtp) {
        this.pshtp = pshtp;
        return this;
    }

    public String getA() {
        return a;
    }

    public BasePingbackInfo setA(String a) {
        this.a = a;
        return this;
    }

    public String getEc() {
        return ec;
    }

    public BasePingbackInfo setEc(String ec) {
        this.ec = ec;
        return this;
    }

    /**
     * The map key comes from the field name, so this value appears as tv_model, not as the
     * accessor name suggests.
     */
    public String getTvModel(){
        return tv_model;
    }

    public BasePingbackInfo setTvModel(String model){
        this.tv_model = model;
        return this;
    }

    public String getIssuc() {
        return issuc;
    }

    public BasePingbackInfo setIssuc(String issuc) {
        this.issuc = issuc;
        return this;
    }

    public String getDrgfr() {
        return drgfr;
    }

    public BasePingbackInfo setDrgfr(String drgfr) {
        this.drgfr = drgfr;
        return this;
    }

    public String getDrgto() {
        return drgto;
    }

    public BasePingbackInfo setDrgto(String drgto) {
        this.drgto = drgto;
        return this;
    }

    public String getRa() {
        return ra;
    }

    public BasePingbackInfo setRa(String ra) {
        this.ra = ra;
        return this;
    }

    public String getVratio() {
        return vratio;
    }

    public BasePingbackInfo setVratio(String vratio) {
        this.vratio = vratio;
        return this;
    }

    public String getDuby() {
        return duby;
    }

    public BasePingbackInfo setDuby(String duby) {
        this.duby = duby;
        return this;
    }

    public String getIsdm() {
        return isdm;
    }

    public BasePingbackInfo setIsdm(String isdm) {
        this.isdm = isdm;
        return this;
    }

    public String getEarphone() {
        return earphone;
    }

    public BasePingbackInfo setEarphone(String earphone) {
        this.earphone = earphone;
        return this;
    }

    /**
     * Stored in yb_src, which is also the key getMembersMap emits for it.
     */
    public String getYbsrc() {
        return yb_src;
    }

    public BasePingbackInfo setYbsrc(String src) {
        this.yb_src = src;
        return this;
    }


    /**
     * 遍历各成员，生成 map
     * @return map
     */
    public Map<String, Object> getMembersMap() {
        // A HashMap keeps no order, so the serialized key order is not fixed.
        Map<String, Object> infoMap = new HashMap<>();
        try {
            // Fields are gathered fresh on each call, subclass fields first, then those of each
            // superclass.
            List<Field> fields = getAllFields(new ArrayList<>(), getClass());
            for (Field field : fields) {
                if (!field.isAccessible()){
                    // Private fields, such as every field of this class, can only be read after
                    // this.
                    field.setAccessible(true);
                }
                // Null values are skipped, so an unset field leaves no key. If a subclass declares
                // a field with the same name as one here, the superclass field is read later and,
                // when non-null, overwrites that entry.
                if (field.get(this) != null) {
                    infoMap.put(field.getName(), field.get(this));
                }
            }
        } catch (Exception e) {
            // Any reflection failure is only logged; the map built up to that point is still
            // returned, possibly partial or empty.
            Log.d("Pingback", "serialize pingback failed", e);
        }
        return infoMap;
    }

    /**
     * Appends the declared fields of aClass, static ones included, to the given list and recurses
     * into the superclass, returning that same list.
     */
    public List<Field> getAllFields(List<Field> fields, Class<?> aClass) {
        fields.addAll(Arrays.asList(aClass.getDeclaredFields()));
        // isAssignableFrom(Object.class) is true only when the superclass is Object itself, so
        // recursion stops there; for a class extending this one directly, the walk covers that
        // class and then this one.
        if (aClass.getSuperclass() != null
                && !aClass.getSuperclass().isAssignableFrom(Object.class)) {
            fields = getAllFields(fields, aClass.getSuperclass());
        }
        return fields;
    }
}
