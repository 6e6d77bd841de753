/*
 * Holds a latitude and longitude as public Double fields, 0.0 unless the constructor sets them.
 */
package com.renritor.asia.global;

public class LocationEx {

    public LocationEx(){}
    public LocationEx(Double latitude, Double longitude){
        LatitudeData = latitude;
        LongitudeData = longitude;
    }

    public Double LatitudeData = 0.0;
    public Double LongitudeData = 0.0d;
}
