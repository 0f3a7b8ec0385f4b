// Stand-in for Baidu location SDK's Address (not on Maven Central): the address parts of a fix.
package com.baidu.location;

public class Address {
    public final String address;
    public final String province;
    public final String city;
    public final String district;
    public final String street;

    public Address(String address, String province, String city, String district, String street) {
        this.address = address;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }
}
