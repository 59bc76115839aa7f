package com.norlelor.libble.common;

/**
 * Settings holder for the BLE library. Every setter returns this so calls can be chained, and no
 * setter checks its argument.
 */
public class BleConfig {

    private static volatile BleConfig instance = null;

    /**
     * Separate bitmaps for the client role (type 1) and the server role (type 0); both start at 0.
     */
    private int clientBitmap = 0;
    private int serverBitmap = 0;
    private int scanTimeout = 30000;
    private int connectTimeout = 35000;
    private int discoverServicesTimeout = 5000;
    private int operateTimeout = 5000;
    private int connectRetryCount = 3;
    private int connectRetryInterval = 1000;
    private int discoverServicesRetryCount = 3;
    private int discoverServicesRetryInterval = 1000;
    private int operateRetryCount = 3;
    private int operateRetryInterval = 1000;
    private int maxConnectNum = 1;
    private int gattTransport = 2; //TRANSPORT_LE = 2
    private int connectionPriority = 1; //CONNECTION_PRIORITY_HIGH = 1
    /**
     * The default threshold is 5 * 1024 = 5120.
     */
    private int dynamicConnectionPriorityThreshold = 5 * 1024;
    private int dynamicConnectionPriorityInterval = 2000;
    private boolean isHandshakeSupport = true;
    private String advertiseName = "DSG";
    private int advertiseMode = 2; //ADVERTISE_MODE_LOW_LATENCY = 2
    private boolean isAdvertiseConnectable = true;
    private int advertiseTimeout = 0;
    private int advertiseTxPower = 3; //advertise transmission power to ADVERTISE_TX_POWER_HIGH = 3
    /**
     * Must be positive, because with a length of 0 BlePacket.splitData never advances past the
     * first byte. Each BlePacket copies this value when it is built, so a later change reaches
     * only packets created afterwards.
     */
    private int splitLength = 20;

    // type 1 selects the client bitmap, type 0 the server bitmap
    public int getBitmap(int type) {
        // Any type other than 1 or 0 yields 0.
        if (type == 1) {
            return clientBitmap;
        } else if (type == 0) {
            return serverBitmap;
        }
        return 0;
    }

    /**
     * Any type other than 1 or 0 leaves both bitmaps unchanged but still returns this.
     */
    public BleConfig setBitmap(int type, int bitmap) {
        if (type == 1) {
            clientBitmap = bitmap;
        } else if (type == 0) {
            serverBitmap = bitmap;
        }
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public BleConfig setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public BleConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public int getDiscoverServicesTimeout() {
        return discoverServicesTimeout;
    }

    public BleConfig setDiscoverServicesTimeout(int discoverServicesTimeout) {
        this.discoverServicesTimeout = discoverServicesTimeout;
        return this;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public BleConfig setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public BleConfig setConnectRetryCount(int retryCount) {
        this.connectRetryCount = retryCount;
        return this;
    }

    public int getDiscoverServicesRetryCount() {
        return discoverServicesRetryCount;
    }

    public BleConfig setDiscoverServicesRetryCount(int discoverServicesRetryCount) {
        this.discoverServicesRetryCount = discoverServicesRetryCount;
        return this;
    }

    public int getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public BleConfig setConnectRetryInterval(int retryInterval) {
        this.connectRetryInterval = retryInterval;
        return this;
    }

    public int getDiscoverServicesRetryInterval() {
        return discoverServicesRetryInterval;
    }

    public BleConfig setDiscoverServicesRetryInterval(int discoverServicesRetryInterval) {
        this.discoverServicesRetryInterval = discoverServicesRetryInterval;
        return this;
    }

    public int getMaxConnectNum() {
        return maxConnectNum;
    }

    /**
     * Sets the value that getMaxConnectNum returns, although the two names differ.
     */
    public BleConfig setMaxConnectCount(int count) {
        this.maxConnectNum = count;
        return this;
    }

    public int getOperateRetryCount() {
        return operateRetryCount;
    }

    public BleConfig setOperateRetryCount(int retryCount) {
        this.operateRetryCount = retryCount;
        return this;
    }

    public int getOperateRetryInterval() {
        return operateRetryInterval;
    }

    public BleConfig setOperateRetryInterval(int retryInterval) {
        this.operateRetryInterval = retryInterval;
        return this;
    }

    public int getGattTransport() {
        return gattTransport;
    }

    public BleConfig setGattTransport(int transport) {
        this.gattTransport = transport;
        return this;
    }

    public String getAdvertiseName() {
        return advertiseName;
    }

    public BleConfig setAdvertiseName(String advertiseName) {
        this.advertiseName = advertiseName;
        return this;
    }

    public int getAdvertiseMode() {
        return advertiseMode;
    }

    public BleConfig setAdvertiseMode(int advertiseMode) {
        this.advertiseMode = advertiseMode;
        return this;
    }

    public boolean isAdvertiseConnectable() {
        return isAdvertiseConnectable;
    }

    public BleConfig setAdvertiseConnectable(boolean advertiseConnectable) {
        isAdvertiseConnectable = advertiseConnectable;
        return this;
    }

    public int getAdvertiseTimeout() {
        return advertiseTimeout;
    }

    public BleConfig setAdvertiseTimeout(int advertiseTimeout) {
        this.advertiseTimeout = advertiseTimeout;
        return this;
    }

    public int getAdvertiseTxPower() {
        return advertiseTxPower;
    }

    public BleConfig setAdvertiseTxPower(int advertiseTxPower) {
        this.advertiseTxPower = advertiseTxPower;
        return this;
    }

    public int getSplitLength() {
        return splitLength;
    }

    public BleConfig setSplitLength(int splitLength) {
        this.splitLength = splitLength;
        return this;
    }

    public int getConnectionPriority() {
        return connectionPriority;
    }

    public BleConfig setConnectionPriority(int connectionPriority) {
        this.connectionPriority = connectionPriority;
        return this;
    }

    public int getDynamicConnectionPriorityThreshold() {
        return dynamicConnectionPriorityThreshold;
    }

    public BleConfig setDynamicConnectionPriorityThreshold(int dynamicConnectionPriorityThreshold) {
        this.dynamicConnectionPriorityThreshold = dynamicConnectionPriorityThreshold;
        return this;
    }

    public int getDynamicConnectionPriorityInterval() {
        return dynamicConnectionPriorityInterval;
    }

    public BleConfig setDynamicConnectionPriorityInterval(int dynamicConnectionPriorityInterval) {
        this.dynamicConnectionPriorityInterval = dynamicConnectionPriorityInterval;
        return this;
    }

    /**
     * No setter exists in this class, so this stays at its initial true.
     */
    public boolean getIsHandshakeSupport() {
        return isHandshakeSupport;
    }

}
