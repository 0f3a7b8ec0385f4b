// Stand-in for Baidu location SDK's BDLocation (not on Maven Central): a fix from the platform
// LocationManager, with the address found by the location client (null when not asked or not found).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float direction;
    private final float radius;
    private final int locType;
    private final Address address;

    BDLocation(double latitude, double longitude, float direction, float radius, int locType, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.direction = direction;
        this.radius = radius;
        this.locType = locType;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDirection() {
        return direction;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address == null ? null : address.address;
    }

    public String getProvince() {
        return address == null ? null : address.province;
    }

    public String getCity() {
        return address == null ? null : address.city;
    }

    public String getDistrict() {
        return address == null ? null : address.district;
    }
}
