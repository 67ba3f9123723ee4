/*
 * Computes the haversine great-circle distance between two coordinates on a sphere of radius
 * 6,367,000 metres and returns it in kilometres.
 */
package com.brirorel.android.Util;

/**
 * This class is used to calculate distance by kilometers based on two latitudes and two longitudes
 */

public class CalculateDistance {
    /**
     * Longitude comes before latitude for each point, and swapping them gives a wrong distance
     * without any error. Example: two points one degree of latitude apart on one meridian give a
     * central angle of 0.0174533 radians, 111,125 metres after rounding, returned as 111.125.
     */
    public static double calDistance(double longitude1, double latitude1,
                                     double longitude2, double latitude2) {
        double earthRadius = 6367000d;
        double delta = Math.PI / 180;
        double detalLongitude = (longitude2 - longitude1) * delta;
        double detalLatitude = (latitude2 - latitude1) * delta;
        double equationOne = Math.pow(Math.sin(detalLatitude / 2), 2) +
                Math.cos(latitude1 * delta) * Math.cos(latitude2 * delta) *
                        Math.pow(Math.sin(detalLongitude / 2), 2);
        double equationTwo = 2 * Math.atan2(Math.sqrt(equationOne), Math.sqrt(1 - equationOne));
        double equationThree = earthRadius * equationTwo;
        // Rounding to whole metres before scaling leaves at most three decimals in the kilometre
        // result.
        equationThree = Math.round(equationThree);
        return equationThree * 0.001;
    }
}
