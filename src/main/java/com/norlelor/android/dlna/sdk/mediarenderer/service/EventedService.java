package com.norlelor.android.dlna.sdk.mediarenderer.service;

import org.apache.commons.text.StringEscapeUtils;
import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;

/**
 * A service whose evented variables reach the subscribers: jUPnP's service manager listens on
 * getPropertyChangeSupport(), and fire(name) tells it that the variable changed.
 */
public abstract class EventedService {

    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public synchronized PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /**
     * Called when the service is bound to a new device: the managers of a former device stop
     * hearing its changes.
     */
    public synchronized void resetEvents() {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    protected void fire(String variable) {
        getPropertyChangeSupport().firePropertyChange(variable, null, null);
    }

    protected static String escape(String s) {
        return s == null ? "" : StringEscapeUtils.escapeXml10(s);
    }
}
