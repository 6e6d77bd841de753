/*
 * Orders Temple objects by the natural ascending order of their distance fields; a null first
 * distance throws.
 */
package com.renritor.asia.global;

import com.renritor.asia.Models.Temple;

import java.util.Comparator;

public class ToSort implements Comparator<Temple> {
    @Override
    public int compare(Temple temple, Temple other) {
        return temple.distance.compareTo(other.distance);
    }
}
