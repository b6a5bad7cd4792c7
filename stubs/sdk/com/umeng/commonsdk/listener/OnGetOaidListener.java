// Stand-in for the Umeng common SDK (not served by the registry): only the members this app calls.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
