/*
 * Stand-in for the vendored printer library: sends printables as ESC/POS bytes to the paired
 * printer's RFCOMM serial-port socket, off the main thread.
 */
package com.gallato.benegold.print.utilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.gallato.benegold.print.PairedPrinter;
import com.gallato.benegold.print.data.printable.Printable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Consumer;

public class Printing {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final PairedPrinter printer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PrintingCallback printingCallback;

    public Printing(PairedPrinter printer) {
        this.printer = printer;
    }

    public PrintingCallback getPrintingCallback() {
        return printingCallback;
    }

    public void setPrintingCallback(PrintingCallback printingCallback) {
        this.printingCallback = printingCallback;
    }

    public void print(ArrayList<Printable> printables) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Printable printable : printables) {
            bytes.writeBytes(printable.getPrintingBytes());
        }
        new Thread(() -> send(bytes.toByteArray())).start();
    }

    private void send(byte[] bytes) {
        report(PrintingCallback::connectingWithPrinter);
        BluetoothSocket socket;
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(printer.getAddress())
                    .createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
        } catch (IOException | RuntimeException e) {
            report(callback -> callback.connectionFailed(String.valueOf(e.getMessage())));
            return;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
            socket.close();
            report(PrintingCallback::printingOrderSentSuccessfully);
        } catch (IOException e) {
            report(callback -> callback.onError(String.valueOf(e.getMessage())));
        }
    }

    private void report(Consumer<PrintingCallback> event) {
        mainHandler.post(() -> {
            if (printingCallback != null) {
                event.accept(printingCallback);
            }
        });
    }
}
