// Stand-in for Baidu map SDK's UiSettings (not on Maven Central): map gesture/compass switches.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }
}
