/*
 * Stand-in for the vendored Bluetooth receipt-printer library, which can't be had: written from
 * the app's calls only. Keeps the paired printer in preferences.
 */
package com.gallato.benegold.print;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallato.benegold.print.utilities.Printing;

public class Printooth {

    private static SharedPreferences preferences;

    /**
     * Called once from the Application, before any screen asks about the printer.
     */
    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("printooth", Context.MODE_PRIVATE);
    }

    public static boolean hasPairedPrinter() {
        return preferences.getString("address", null) != null;
    }

    public static PairedPrinter getPairedPrinter() {
        if (!hasPairedPrinter()) {
            return null;
        }
        return new PairedPrinter(preferences.getString("name", null), preferences.getString("address", null));
    }

    public static void setPrinter(String name, String address) {
        preferences.edit().putString("name", name).putString("address", address).apply();
    }

    public static void removeCurrentPrinter() {
        preferences.edit().remove("name").remove("address").apply();
    }

    /**
     * A printing session with the paired printer.
     */
    public static Printing printer() {
        return new Printing(getPairedPrinter());
    }
}
