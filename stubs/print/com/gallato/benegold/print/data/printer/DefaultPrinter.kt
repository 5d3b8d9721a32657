/*
 * Stand-in for the vendored printer library: the ESC/POS values the receipts name.
 */
package com.gallato.benegold.print.data.printer

class DefaultPrinter {
    companion object {
        /** ESC a 1 */
        const val ALIGNMENT_CENTER = 1

        /** ESC t 16: WPC1252 */
        const val CHARCODE_PC1252 = 16
    }
}
