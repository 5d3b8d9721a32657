/*
 * Stand-in for the vendored printer library: bytes sent to the printer as they are.
 */
package com.gallato.benegold.print.data.printable;

public class RawPrintable implements Printable {

    private final byte[] bytes;

    private RawPrintable(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getPrintingBytes() {
        return bytes.clone();
    }

    public static class Builder {

        private final byte[] bytes;

        public Builder(byte[] bytes) {
            this.bytes = bytes;
        }

        public RawPrintable build() {
            return new RawPrintable(bytes);
        }
    }
}
