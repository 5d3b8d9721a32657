/*
 * Stand-in for the vendored printer library: what Printing reports, always on the main thread.
 */
package com.gallato.benegold.print.utilities;

public interface PrintingCallback {

    void connectingWithPrinter();

    void printingOrderSentSuccessfully();

    void connectionFailed(String error);

    void onError(String error);

    void onMessage(String message);
}
