/*
 * Mutable holder pairing an int instNo with a latefine kept as a String; the fields are
 * package-private, so other model classes can set them directly.
 */
package com.gallato.benegold.model;

public class RenewalLatefineSetGet {

    int instNo;
    String latefine;

    public int getInstNo() {
        return instNo;
    }

    public void setInstNo(int instNo) {
        this.instNo = instNo;
    }

    public String getLatefine() {
        return latefine;
    }

    public void setLatefine(String latefine) {
        this.latefine = latefine;
    }

}
