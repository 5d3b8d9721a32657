/*
 * Stand-in for the vendored printer library: a line of text with its alignment and code page.
 */
package com.gallato.benegold.print.data.printable;

import com.gallato.benegold.print.data.printer.DefaultPrinter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class TextPrintable implements Printable {

    private final String text;
    private final int alignment;
    private final int characterCode;
    private final int newLinesAfter;

    private TextPrintable(Builder builder) {
        text = builder.text;
        alignment = builder.alignment;
        characterCode = builder.characterCode;
        newLinesAfter = builder.newLinesAfter;
    }

    /**
     * ESC a (alignment), ESC t (code page), the text in that code page, then the line feeds.
     */
    @Override
    public byte[] getPrintingBytes() {
        Charset charset = characterCode == DefaultPrinter.CHARCODE_PC1252 ? Charset.forName("windows-1252") : StandardCharsets.US_ASCII;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{27, 97, (byte) alignment, 27, 116, (byte) characterCode});
        out.writeBytes(text.getBytes(charset));
        for (int i = 0; i < newLinesAfter; i++) {
            out.write(10);
        }
        return out.toByteArray();
    }

    public static class Builder {

        private String text = "";
        private int alignment;
        private int characterCode;
        private int newLinesAfter;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setAlignment(int alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setCharacterCode(int characterCode) {
            this.characterCode = characterCode;
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public TextPrintable build() {
            return new TextPrintable(this);
        }
    }
}
