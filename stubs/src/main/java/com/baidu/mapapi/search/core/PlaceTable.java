// Part of the Baidu map/location/search stand-ins (not on Maven Central): the small place table
// (places.csv next to this class on the class path) that place search, reverse geocoding and the
// location client's address lookup search instead of Baidu's servers.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaceTable {
    public static class Place {
        public String uid, name, address, province, city, district;
        public LatLng location;

        public PoiInfo toPoiInfo() {
            PoiInfo p = new PoiInfo();
            p.uid = uid;
            p.name = name;
            p.address = address;
            p.city = city;
            p.location = location;
            return p;
        }
    }

    private static List<Place> places;

    public static synchronized List<Place> all() {
        if (places != null) return places;
        List<Place> list = new ArrayList<>();
        try (InputStream in = PlaceTable.class.getResourceAsStream("places.csv")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                String[] f = line.split(",");
                if (f.length < 7 || line.startsWith("#")) continue;
                Place p = new Place();
                p.name = f[0];
                p.address = f[1];
                p.province = f[2];
                p.city = f[3];
                p.district = f[4];
                p.location = new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
                p.uid = Integer.toHexString((p.name + p.city).hashCode());
                list.add(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException("place table missing: " + e);
        }
        places = list;
        return places;
    }

    /** Places in the city (any city when blank) whose name or address contains the keyword. */
    public static List<Place> search(String city, String keyword) {
        String c = city == null ? "" : city.replace("市", "").trim();
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        List<Place> found = new ArrayList<>();
        for (Place p : all()) {
            if (!c.isEmpty() && !p.city.contains(c)) continue;
            if (k.isEmpty() || p.name.toLowerCase().contains(k) || p.address.toLowerCase().contains(k)) found.add(p);
        }
        return found;
    }

    /** Places within radius metres of the point, nearest first. */
    public static List<Place> nearby(final LatLng point, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place p : all()) if (LatLng.distance(point, p.location) <= radius) found.add(p);
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(LatLng.distance(point, a.location), LatLng.distance(point, b.location));
            }
        });
        return found;
    }
}
