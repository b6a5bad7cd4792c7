// Stand-in for the FloatWindow library (com.yhao.floatwindow, not served by the registry): only
// the members this app calls.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
