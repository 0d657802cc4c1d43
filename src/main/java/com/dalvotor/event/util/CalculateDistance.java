/*
 * Returns the great-circle distance in kilometres between two latitude/longitude points given in
 * degrees, using the haversine formula on a sphere of radius 6371 km.
 */
package com.dalvotor.event.util;

public class CalculateDistance {

    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2)
                * Math.sin(dLng / 2);
        // c is the central angle in radians; points one degree of latitude apart give about 111.2
        // km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return earthRadius * c;
    }


}
