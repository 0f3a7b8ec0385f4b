// Stand-in for iFlytek MSC's InitListener (not on Maven Central).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
