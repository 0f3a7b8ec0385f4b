// Stand-in for Baidu location SDK's LocationClientOption (not on Maven Central). The coordinate type
// is kept but fixes are passed on as the platform gives them (no datum shift).
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;
    boolean openGps;
    int scanSpan;
    String coorType = "gcj02";

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Below 1000 ms the client locates once; otherwise it repeats at this interval until stopped. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
