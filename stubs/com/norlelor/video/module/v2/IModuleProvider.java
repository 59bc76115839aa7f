// Stand-in for the host app's module framework (v2): gives the module when it is first asked for.
package com.norlelor.video.module.v2;

public interface IModuleProvider {
    Object get(String action);
}
