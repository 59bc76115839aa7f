/*
 * Holds the tunable settings of the BLE library. These are timeouts for scanning, connecting,
 * service discovery and single operations, plus a retry count and interval for each of the last
 * three phases. It also keeps connection limits, transport and priority, advertising options, a
 * packet split length, and separate client and server bitmaps. Every field starts from a
 * BleConstant default, and each setter returns this so settings chain in one expression. BlePacket
 * reads the split length through LibBle.getInstance().getBleConfig() when it is constructed, so a
 * later change reaches only packets created afterwards.
 */
package com.norlelor.libble.common;

public class BleConfig {

    private static volatile BleConfig instance = null;

    /**
     * Separate bitmaps for the client role (GATT_CLIENT) and the server role (GATT_SERVER).
     */
    private int clientBitmap = BleConstant.DEFAULT_CLIENT_BITMAP;
    private int serverBitmap = BleConstant.DEFAULT_SERVER_BITMAP;
    /**
     * Each timeout is read back unchanged by its getter; this class performs no unit conversion on
     * any of them.
     */
    private int scanTimeout = BleConstant.DEFAULT_SCAN_TIMEOUT;
    private int connectTimeout = BleConstant.DEFAULT_CONN_TIMEOUT;
    private int discoverServicesTimeout = BleConstant.DEFAULT_DISCOVER_SERVICES_TIMEOUT;
    private int operateTimeout = BleConstant.DEFAULT_OPERATE_TIMEOUT;
    /**
     * Connect, service discovery and operations each keep their own retry count and interval. They
     * start from the same two defaults, but a setter changes only its own phase, so
     * setConnectRetryCount leaves the other two counts as they were.
     */
    private int connectRetryCount = BleConstant.DEFAULT_RETRY_COUNT;
    private int connectRetryInterval = BleConstant.DEFAULT_RETRY_INTERVAL;
    private int discoverServicesRetryCount = BleConstant.DEFAULT_RETRY_COUNT;
    private int discoverServicesRetryInterval = BleConstant.DEFAULT_RETRY_INTERVAL;
    private int operateRetryCount = BleConstant.DEFAULT_RETRY_COUNT;
    private int operateRetryInterval = BleConstant.DEFAULT_RETRY_INTERVAL;
    private int maxConnectNum = BleConstant.DEFAULT_MAX_CONNECT_NUM;
    /**
     * Kept as a plain int; nothing here checks it against particular transport values.
     */
    private int gattTransport = BleConstant.DEFAULT_GATT_TRANSPORT;
    private int connectionPriority = BleConstant.DEFAULT_CONNECTION_PRIORITY;
    /**
     * Threshold and interval for dynamic connection priority are only stored and returned here;
     * this class does not act on them itself.
     */
    private int dynamicConnectionPriorityThreshold = BleConstant.DEFAULT_DYNAMIC_CONNECTION_PRIORITY_THRESHOLD;
    private int dynamicConnectionPriorityInterval = BleConstant.DEFAULT_DYNAMIC_CONNECTION_PRIORITY_INTERVAL;
    private boolean isHandshakeSupport = BleConstant.DEFAULT_IS_HANDSHAKE_SUPPORT;
    private String advertiseName = BleConstant.DEFAULT_ADVERTISE_NAME;
    private int advertiseMode = BleConstant.DEFAULT_ADVERTISE_MODE;
    private boolean isAdvertiseConnectable = BleConstant.DEFAULT_IS_ADVERTISE_CONNECTABLE;
    private int advertiseTimeout = BleConstant.DEFAULT_ADVERTISE_TIMEOUT;
    private int advertiseTxPower = BleConstant.DEFAULT_ADVERTISE_TX_POWER;
    /**
     * Size of one slice in BlePacket. splitData cuts outgoing data into slices of at most this
     * many bytes. reassembleData uses it for the first receive buffer and for the capacity limit
     * of slice count times this length.
     */
    private int splitLength = BleConstant.DEFAULT_SPLIT_LENGTH;

    /**
     * Reads whichever role bitmap matches type; the client and server values are kept apart, so
     * setting one never changes the other.
     */
    public int getBitmap(int type) {
        // Any other type yields 0.
        if (type == BleConstant.GATT_CLIENT) {
            return clientBitmap;
        } else if (type == BleConstant.GATT_SERVER) {
            return serverBitmap;
        }
        return 0;
    }

    /**
     * Any other type leaves both bitmaps unchanged but still returns this.
     */
    public BleConfig setBitmap(int type, int bitmap) {
        if (type == BleConstant.GATT_CLIENT) {
            clientBitmap = bitmap;
        } else if (type == BleConstant.GATT_SERVER) {
            serverBitmap = bitmap;
        }
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    /**
     * Like every setter below, this stores the argument without range checks and returns this, so
     * calls chain: setOperateTimeout(t).setOperateRetryCount(n).setOperateRetryInterval(i) sets
     * all three operation values in one statement.
     */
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
     * The count is written to maxConnectNum, which getMaxConnectNum returns; the setter and getter
     * names differ.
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
        // Stored as given, null included; getAdvertiseName hands back the same reference.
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
        // BlePacket copies this value into its own field when constructed, so an existing instance
        // keeps the old length. Sender and receiver need the same value, because reassembleData
        // treats a slice shorter than this length as the end of a message.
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

    public boolean getIsHandshakeSupport() {
        // Only the field initializer assigns isHandshakeSupport, so this returns
        // BleConstant.DEFAULT_IS_HANDSHAKE_SUPPORT.
        return isHandshakeSupport;
    }

}
