// Stand-in for the host app's module framework: the base of a module that the host reaches with
// beans of type T.
package com.norlelor.video.module.icommunication;

public abstract class BaseCommunication<T> {

    public abstract <V> V getDataFromModule(T bean);

    public abstract <V> void sendDataToModule(T bean, Callback<V> callback);

    public abstract String getModuleName();
}
