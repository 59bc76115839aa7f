// Stand-in for the host app's module framework: the callback a host hands to a module.
package com.norlelor.video.module.icommunication;

public interface Callback<T> {
}
