/*
 * Stand-in for the vendored printer library: the paired printer's name and Bluetooth address.
 */
package com.gallato.benegold.print;

public class PairedPrinter {

    private final String name;
    private final String address;

    public PairedPrinter(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
