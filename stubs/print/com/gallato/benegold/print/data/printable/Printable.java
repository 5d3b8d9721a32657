/*
 * Stand-in for the vendored printer library: one piece of a receipt.
 */
package com.gallato.benegold.print.data.printable;

public interface Printable {

    /**
     * The ESC/POS bytes that print this piece.
     */
    byte[] getPrintingBytes();
}
