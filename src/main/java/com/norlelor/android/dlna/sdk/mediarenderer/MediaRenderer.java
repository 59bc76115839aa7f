/*
 * Collects description values, then builds a jUPnP LocalDevice from the annotated service objects
 * (QPlay only while a software capability is set) and runs it on one IP address. Every description
 * and vendor setter clears the cached XML under mDescriptionLock, so the next getDescriptionXml
 * rebuilds it. DescriptionBinder serves that cached text to jUPnP and appends the vendor elements
 * while building it. Call setServerIP, optionally initialize(uuid), then start; start initializes
 * with a derived UDN if no device exists. The icons, service list and UDN stay as built until
 * initialize runs again.
 */
package com.norlelor.android.dlna.sdk.mediarenderer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.service.AVTransport;
import com.norlelor.android.dlna.sdk.mediarenderer.service.ConnectionManager;
import com.norlelor.android.dlna.sdk.mediarenderer.service.EventedService;
import com.norlelor.android.dlna.sdk.mediarenderer.service.PrivateServer;
import com.norlelor.android.dlna.sdk.mediarenderer.service.QPlay;
import com.norlelor.android.dlna.sdk.mediarenderer.service.RenderingControl;

import org.cybergarage.upnp.IconList;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.binding.xml.DescriptorBindingException;
import org.jupnp.binding.xml.DeviceDescriptorBinder;
import org.jupnp.binding.xml.UDA10DeviceDescriptorBinderImpl;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.Namespace;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.meta.UDAVersion;
import org.jupnp.model.profile.DeviceDetailsProvider;
import org.jupnp.model.profile.RemoteClientInfo;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.lang.annotation.Annotation;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * The UPnP MediaRenderer on one address (setServerIP): SSDP, description, SOAP and GENA are
 * jUPnP's, with Jetty serving HTTP. The services hand what control points send to the listeners.
 */
public class MediaRenderer {

    private static final String TAG = "MediaRenderer";
    /** The HTTP port of the description, control and event URLs (below the ephemeral range). */
    private static final int HTTP_PORT = 28520;
    /**
     * The namespace URI bound to the qq prefix of the capability element.
     */
    private static final String QPLAY_NAMESPACE = "http://www.tencent.com";

    /**
     * Public and not final, and part of the name hashed into the default UDN, so changing it
     * changes the derived uuid.
     */
    public static String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

    /**
     * Each service object lives as long as the renderer, and bind hands this same instance to
     * jUPnP, so listeners set on them survive a rebuild of the device.
     */
    private final AVTransport mAVTransport = new AVTransport();
    private final RenderingControl mRenderingControl = new RenderingControl();
    private final ConnectionManager mConnectionManager = new ConnectionManager();
    private final QPlay mQPlay = new QPlay();
    private final PrivateServer mPrivateServer = new PrivateServer();
    /**
     * Also installed as jUPnP's UDA 1.0 descriptor binder through Configuration.
     */
    private final DescriptionBinder mDescriptionBinder = new DescriptionBinder();
    /**
     * Guards mDescriptionXmlContent, mVendorElements and mQPlaySoftwareCapability; the binder also
     * takes it while it appends vendor elements.
     */
    private final Object mDescriptionLock = new Object();

    /**
     * The details provider reads these whenever a description is generated, outside this object's
     * locks.
     */
    private volatile String mFriendlyName = "MediaRenderer";
    private volatile String mManufacture = "";
    private volatile String mManufactureURL = "";
    private volatile String mModelDescription = "";
    private volatile String mModelName = "";
    private volatile String mModelURL = "";
    /**
     * Icon sizes, depths and URLs; the image bytes for all of them come from mIconPath.
     */
    private IconList mIconList = new IconList();
    private String mIconPath;
    /** The vendor elements inside <device>, by element name. */
    private final Map<String, String> mVendorElements = new LinkedHashMap<>();
    /**
     * Null or empty leaves out both the QPlay service and its description element.
     */
    private String mQPlaySoftwareCapability;
    /**
     * Empty means stale, and getDescriptionXml fills it.
     */
    private String mDescriptionXmlContent = "";

    private String mServerIP;
    /**
     * Null when initialize got no uuid, so that buildDevice derives one.
     */
    private UDN mUdn;
    /**
     * Set by initialize; it stays unset if building failed, in which case start builds once more.
     */
    private LocalDevice mDevice;
    /**
     * Non-null only while started. start returns early when it is set, and stop acts only when it
     * is set.
     */
    private UpnpServiceImpl mUpnpService;
    /**
     * Kept here as well as in PrivateServer so that dispatchBleCommand can reach it.
     */
    private GalaDLNAListener mGalaDLNAListener;
    private BleControllerServer mBleServer;

    /**
     * The arguments are the SDK's type and mode numbers (QimoHelper passes 1, 0); this renderer
     * has only the one kind.
     */
    public MediaRenderer(int type, int mode) {
    }

    /**
     * Each description setter clears the cache, so the next served description uses the new value.
     * The friendly name also seeds the default UDN, but only for a device built after the change.
     */
    public void setFriendlyName(String name) {
        mFriendlyName = name;
        setDescriptionXmlContent("");
    }

    public void setManufacture(String manufacture) {
        mManufacture = manufacture;
        setDescriptionXmlContent("");
    }

    public void setManufactureURL(String url) {
        mManufactureURL = url;
        setDescriptionXmlContent("");
    }

    public void setModelDescription(String description) {
        mModelDescription = description;
        setDescriptionXmlContent("");
    }

    public void setModelName(String name) {
        mModelName = name;
        setDescriptionXmlContent("");
    }

    public void setModelURL(String url) {
        mModelURL = url;
        setDescriptionXmlContent("");
    }

    public IconList getIconList() {
        return mIconList;
    }

    /**
     * The icons are listed and served once the device is built (initialize).
     */
    public void setIconList(IconList iconList) {
        // Only an initialize after this call picks the list up; the current device keeps its
        // icons.
        mIconList = iconList;
    }

    /**
     * The PNG file that every listed icon serves.
     */
    public void setIconPath(String path) {
        mIconPath = path;
    }

    public void setTVGUOSN(String sn) {
        setVendorElement("TVGUOSN", sn);
    }

    public void setTVGUOPCBA(String pcba) {
        setVendorElement("TVGUOPCBA", pcba);
    }

    /**
     * Vendor values are stored as decimal text; for example, channel 7 becomes
     * <TVGUOMARKETCHANNEL>7</TVGUOMARKETCHANNEL>.
     */
    public void setTVGUOMARKETCHANNEL(long channel) {
        setVendorElement("TVGUOMARKETCHANNEL", String.valueOf(channel));
    }

    public void setDONGLEVERSION(int version) {
        setVendorElement("DONGLEVERSION", String.valueOf(version));
    }

    public void setTVGUOFEATUREBITMAP(int bitmap) {
        setVendorElement("TVGUOFEATUREBITMAP", String.valueOf(bitmap));
    }

    /**
     * The linked IP and the System.nanoTime() stamp of its link.
     */
    public void setLINKEDIP(String ip, long nanoTime) {
        // Writes two elements per call. Setting an existing name replaces its value but keeps its
        // first position in the description.
        setVendorElement("LINKEDIP", ip);
        setVendorElement("LINKEDIPTIME", String.valueOf(nanoTime));
    }

    public void setGalaVersion(int version) {
        setVendorElement("GalaVersion", String.valueOf(version));
    }

    public void setGalaDevice(int device) {
        setVendorElement("GalaDevice", String.valueOf(device));
    }

    public void setDescriptionXmlMd5(String md5) {
        setVendorElement("DescriptionXmlMd5", md5);
    }

    /**
     * Listed as qq:X_QPlay_SoftwareCapability; the QPlay service is offered while it is set.
     */
    public void setQPlaySoftwareCapability(String capability) {
        // The element changes at once, but the QPlay service is added or dropped only at the next
        // initialize.
        synchronized (mDescriptionLock) {
            mQPlaySoftwareCapability = capability;
            mDescriptionXmlContent = "";
        }
    }

    private void setVendorElement(String name, String value) {
        synchronized (mDescriptionLock) {
            // The LinkedHashMap keeps elements in first-set order. A null value keeps its slot,
            // but the binder writes no element for it.
            mVendorElements.put(name, value);
            mDescriptionXmlContent = "";
        }
    }

    /**
     * The cached description; "" makes the next getDescriptionXml() build it anew.
     */
    public void setDescriptionXmlContent(String content) {
        synchronized (mDescriptionLock) {
            mDescriptionXmlContent = content;
        }
    }

    /**
     * The description exactly as served. Before initialize it describes the device as set so far.
     */
    public String getDescriptionXml() {
        synchronized (mDescriptionLock) {
            // TextUtils.isEmpty treats null like "", so passing null to setDescriptionXmlContent
            // also forces a rebuild.
            if (TextUtils.isEmpty(mDescriptionXmlContent)) {
                try {
                    // Before initialize, a throwaway device is built just for the text. It is not
                    // kept, but the text is cached like any other.
                    LocalDevice device = mDevice != null ? mDevice : buildDevice();
                    // build calls the superclass generate directly, so the override of generate
                    // does not call back into this method; generateDevice still appends the vendor
                    // elements.
                    mDescriptionXmlContent = mDescriptionBinder.build(device);
                } catch (Exception e) {
                    Log.e(TAG, "getDescriptionXml failed", e);
                    // A failure is not cached: the field stays empty, so the next call tries
                    // again.
                    return "";
                }
            }
            return mDescriptionXmlContent;
        }
    }

    /**
     * The one address the renderer binds, advertises and serves on.
     */
    public void setServerIP(String ip) {
        // Read only by start, so changing it while started has no effect until stop and start.
        mServerIP = ip;
    }

    public String getInterfaceAddress() {
        return mServerIP;
    }

    /**
     * Builds the device as uuid:uuid; an empty uuid gives one derived from the friendly name.
     */
    public synchronized void initialize(String uuid) {
        // A null or empty uuid leaves mUdn null, so buildDevice derives one.
        mUdn = TextUtils.isEmpty(uuid) ? null : new UDN(uuid);
        try {
            // On failure mDevice keeps whatever it held before.
            mDevice = buildDevice();
        } catch (Exception e) {
            Log.e(TAG, "initialize failed", e);
        }
        // The served text depends on the device, so the cache is cleared even when building
        // failed.
        setDescriptionXmlContent("");
    }

    /**
     * Up on the server IP, advertised as alive. False when it cannot be brought up.
     */
    public synchronized boolean start() {
        // Already started: a second call neither rebinds nor re-adds the device.
        if (mUpnpService != null) {
            return true;
        }
        if (mDevice == null) {
            // initialize(null) sets mUdn to null, so this device gets the UDN derived from
            // DEVICE_TYPE and the friendly name.
            initialize(null);
        }
        UpnpServiceImpl upnpService = null;
        try {
            // A null server IP makes getByName give the loopback address. An address on no local
            // interface makes getByInetAddress return null, and start then fails.
            InetAddress address = InetAddress.getByName(mServerIP);
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
            if (networkInterface == null || mDevice == null) {
                Log.e(TAG, "start: no interface for " + mServerIP);
                return false;
            }
            // The configuration limits jUPnP to this interface and address, on HTTP_PORT.
            upnpService = new UpnpServiceImpl(new Configuration(address, networkInterface));
            // With initialSearchEnabled false, activation sends no search for other devices.
            upnpService.activate(new UpnpServiceImpl.Config() {
                @Override
                public boolean initialSearchEnabled() {
                    return false;
                }

                @Override
                public Class<? extends Annotation> annotationType() {
                    return UpnpServiceImpl.Config.class;
                }
            });
            // A disabled router or one with no active stream server means nothing serves the
            // description and control URLs, so the activation is undone and start reports failure.
            if (!upnpService.getRouter().isEnabled()
                    || upnpService.getRouter().getActiveStreamServers(null).isEmpty()) {
                Log.e(TAG, "start: cannot bind " + mServerIP + ":" + HTTP_PORT);
                upnpService.deactivate();
                return false;
            }
            // Registering the local device is what makes jUPnP advertise it as alive.
            upnpService.getRegistry().addDevice(mDevice);
            // Stored only after success, so a failed start leaves the renderer stopped and start
            // can be called again.
            mUpnpService = upnpService;
            Log.i(TAG, "started on " + mServerIP + ":" + HTTP_PORT);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            if (upnpService != null) {
                upnpService.deactivate();
            }
            return false;
        }
    }

    /**
     * Down, with byebye; the phones in the client list are told they are disconnected.
     */
    public synchronized boolean stop() {
        // Runs before the started check, so clients are disconnected even when the renderer is not
        // up; the result is then still false.
        mPrivateServer.disconnectClients();
        if (mUpnpService == null) {
            return false;
        }
        UpnpServiceImpl upnpService = mUpnpService;
        // Cleared before deactivate, so a deactivate that throws still leaves the renderer marked
        // stopped and start can run again.
        mUpnpService = null;
        try {
            upnpService.deactivate();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "stop failed", e);
            return false;
        }
    }

    public Vector<String> getClientList() {
        return mPrivateServer.getClientList();
    }

    /**
     * toApp false: MobileNotify, true: LandeRelNotify; every PrivateServer subscriber gets it.
     */
    public void NotifyMessage(String message, boolean toApp) {
        mPrivateServer.notifyMessage(message, toApp);
    }

    public AVTransport getAVTransport() {
        return mAVTransport;
    }

    public RenderingControl getRenderingControl() {
        return mRenderingControl;
    }

    public void setStandardDLNAListener(StandardDLNAListener listener) {
        // One listener serves both AVTransport and RenderingControl.
        mAVTransport.setStandardDLNAListener(listener);
        mRenderingControl.setStandardDLNAListener(listener);
    }

    public void setAVTransportListener(AVTransportListener listener) {
        mAVTransport.setAVTransportListener(listener);
    }

    public void setQPlayListener(QPlayListener listener) {
        mQPlay.setQPlayListener(listener);
    }

    public void setGalaDLNAListener(GalaDLNAListener listener) {
        mGalaDLNAListener = listener;
        mPrivateServer.setGalaDLNAListener(listener);
    }

    public void setQuicklySendMessageListener(QuicklySendMessageListener listener) {
        mPrivateServer.setQuicklySendMessageListener(listener);
    }

    public void setControlPointConnectRendererListener(ControlPointConnectRendererListener listener) {
        mPrivateServer.setControlPointConnectRendererListener(listener);
    }

    /**
     * QuicklySendMessage is answered only while this is true.
     */
    public void setQuicklySend(boolean enable) {
        mPrivateServer.setQuicklySend(enable);
    }

    /**
     * Advertises over BLE and takes the phone's messages there (see BleControllerServer).
     */
    public boolean startBleModule(Context context, int mode, int ver, int fea, String name) {
        // Replaces the reference to any earlier BLE server; only stopBleModule deinits one.
        mBleServer = new BleControllerServer(this, context);
        return mBleServer.init(mode, ver, fea, name);
    }

    public boolean stopBleModule() {
        if (mBleServer == null) {
            return false;
        }
        // The reference is dropped whatever deinit returns, so a second call returns false.
        boolean result = mBleServer.deinit();
        mBleServer = null;
        return result;
    }

    /**
     * A message from the BLE phone: to GalaDLNAListener with what 4; a non-empty reply goes back
     * over BLE.
     */
    public void dispatchBleCommand(String message) {
        Log.i(TAG, "dispatchBleCommand: " + message);
        // The fields are copied to locals once, so a listener or BLE server swapped during the
        // dispatch is not mixed with the old one.
        GalaDLNAListener listener = mGalaDLNAListener;
        BleControllerServer bleServer = mBleServer;
        if (listener == null) {
            return;
        }
        StringBuffer outArg = new StringBuffer();
        // 4 marks the BLE origin, and the listener writes its reply into outArg.
        listener.onReceiveSendMessage(4, message, outArg);
        if (outArg.length() > 0 && bleServer != null) {
            // An empty reply sends nothing, and the reply is dropped if BLE was stopped in the
            // meantime.
            bleServer.send(null, outArg.toString());
        }
    }

    private LocalDevice buildDevice() throws Exception {
        List<LocalService> services = new ArrayList<>();
        services.add(bind(mAVTransport));
        services.add(bind(mRenderingControl));
        services.add(bind(mConnectionManager));
        services.add(bind(mPrivateServer));
        if (!TextUtils.isEmpty(mQPlaySoftwareCapability)) {
            services.add(bind(mQPlay));
        }
        // The default is a name-based (MD5, version 3) UUID of DEVICE_TYPE followed by the
        // friendly name. The same name gives the same uuid across restarts, and a renamed device
        // gets a new one.
        UDN udn = mUdn != null ? mUdn
                : new UDN(UUID.nameUUIDFromBytes((DEVICE_TYPE + mFriendlyName).getBytes(StandardCharsets.UTF_8)));
        // The provider reads the fields when it is asked, not now, so later setter values reach
        // the device details.
        DeviceDetailsProvider details = new DeviceDetailsProvider() {
            @Override
            public DeviceDetails provide(RemoteClientInfo info) {
                return new DeviceDetails(mFriendlyName,
                        new ManufacturerDetails(mManufacture, toUri(mManufactureURL)),
                        new ModelDetails(mModelName, mModelDescription, null, toUri(mModelURL)));
            }
        };
        // The final null is the embedded-device list: this device has none.
        return new LocalDevice(new DeviceIdentity(udn), new UDAVersion(), DeviceType.valueOf(DEVICE_TYPE), details,
                createIcons(), services.toArray(new LocalService[0]), null);
    }

    @SuppressWarnings("unchecked")
    private LocalService bind(final Object implementation) {
        // Reset before binding, because the same object is bound again on every build.
        if (implementation instanceof EventedService) {
            ((EventedService) implementation).resetEvents();
        }
        // The class annotations define the actions and state variables, and the binder reads the
        // class, not the instance.
        LocalService service = new AnnotationLocalServiceBinder().read(implementation.getClass());
        // The manager returns this existing object instead of creating one, so jUPnP calls the
        // same instance whose listeners were set.
        service.setManager(new DefaultServiceManager<Object>(service, null) {
            @Override
            protected Object createServiceInstance() {
                return implementation;
            }
        });
        return service;
    }

    private Icon[] createIcons() throws Exception {
        // A missing path or file, or a null list, gives no icons rather than failing the build.
        if (TextUtils.isEmpty(mIconPath) || !new File(mIconPath).isFile() || mIconList == null) {
            return new Icon[0];
        }
        // The file is read once and its bytes are shared by every icon; an unreadable file makes
        // the build throw.
        byte[] png = Files.readAllBytes(new File(mIconPath).toPath());
        // One icon per URL: jUPnP refuses a device with two resources at one path.
        Map<String, Icon> icons = new LinkedHashMap<>();
        for (org.cybergarage.upnp.Icon icon : mIconList) {
            // The depth is text in the list, so a non-numeric depth makes the build throw. A later
            // icon with the same URL replaces the earlier one but keeps its position.
            icons.put(icon.getURL(), new Icon("image/png", icon.getWidth(), icon.getHeight(),
                    Integer.parseInt(icon.getDepth()), icon.getURL(), png));
        }
        return icons.values().toArray(new Icon[0]);
    }

    private static URI toUri(String s) {
        // Null or empty gives a null URI; malformed text makes URI.create throw
        // IllegalArgumentException.
        return TextUtils.isEmpty(s) ? null : URI.create(s);
    }

    /**
     * jUPnP's configuration for this renderer: only the server IP's interface and address, a
     * fixed HTTP port, no discovery of other devices, and this renderer's description.
     */
    private class Configuration extends DefaultUpnpServiceConfiguration {

        private final InetAddress mAddress;
        private final NetworkInterface mInterface;

        Configuration(InetAddress address, NetworkInterface networkInterface) {
            // Listens for HTTP on the fixed HTTP_PORT.
            super(HTTP_PORT, 0, false);
            mAddress = address;
            mInterface = networkInterface;
        }

        @Override
        protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
            return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
                @Override
                protected boolean isUsableNetworkInterface(NetworkInterface networkInterface) {
                    // Only the interface holding the server IP is used.
                    return networkInterface.equals(mInterface);
                }

                @Override
                protected boolean isUsableAddress(NetworkInterface networkInterface, InetAddress address) {
                    // Other addresses on that interface, IPv6 ones included, are skipped.
                    return address.equals(mAddress);
                }
            };
        }

        @Override
        public ServiceType[] getExclusiveServiceTypes() {
            return null;
        }

        @Override
        protected DeviceDescriptorBinder createDeviceDescriptorBinderUDA10() {
            // jUPnP uses this binder for the descriptions it serves, so the cached text and the
            // vendor elements apply there.
            return mDescriptionBinder;
        }
    }

    /**
     * The UDA 1.0 description with the vendor elements, served from the cached copy.
     */
    private class DescriptionBinder extends UDA10DeviceDescriptorBinderImpl {

        /**
         * Goes straight to the superclass generate and skips the cache lookup below; it is what
         * fills the cache.
         */
        String build(Device device) throws DescriptorBindingException {
            return super.generate(device, new RemoteClientInfo(), new Namespace());
        }

        @Override
        public String generate(Device device, RemoteClientInfo info, Namespace namespace)
                throws DescriptorBindingException {
            // This renderer's device gets the cached text, so the served bytes match
            // getDescriptionXml. Building it re-enters mDescriptionLock in generateDevice on the
            // same thread, which Java's reentrant locks allow.
            return device == mDevice ? getDescriptionXml() : super.generate(device, info, namespace);
        }

        @Override
        protected void generateDevice(Namespace namespace, Device deviceModel, Document descriptor,
                                      Element rootElement, RemoteClientInfo info) {
            super.generateDevice(namespace, deviceModel, descriptor, rootElement, info);
            // Relies on the <device> element being the root's last child once the superclass has
            // run.
            Element device = (Element) rootElement.getLastChild();
            synchronized (mDescriptionLock) {
                for (Map.Entry<String, String> entry : mVendorElements.entrySet()) {
                    // Null values are skipped, while an empty string still gives an empty element.
                    if (entry.getValue() != null) {
                        Element element = descriptor.createElement(entry.getKey());
                        element.setTextContent(entry.getValue());
                        device.appendChild(element);
                    }
                }
                if (!TextUtils.isEmpty(mQPlaySoftwareCapability)) {
                    // The element declares xmlns:qq on itself, so the qq prefix resolves in the
                    // output.
                    Element element = descriptor.createElementNS(QPLAY_NAMESPACE, "qq:X_QPlay_SoftwareCapability");
                    element.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:qq", QPLAY_NAMESPACE);
                    element.setTextContent(mQPlaySoftwareCapability);
                    device.appendChild(element);
                }
            }
        }
    }
}
