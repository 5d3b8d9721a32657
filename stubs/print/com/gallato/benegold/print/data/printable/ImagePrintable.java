/*
 * Stand-in for the vendored printer library: a drawable printed as a black-and-white raster.
 */
package com.gallato.benegold.print.data.printable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class ImagePrintable implements Printable {

    private final Bitmap bitmap;
    private final int alignment;
    private final int newLinesAfter;

    private ImagePrintable(Builder builder) {
        bitmap = BitmapFactory.decodeResource(builder.resources, builder.resourceId);
        alignment = builder.alignment;
        newLinesAfter = builder.newLinesAfter;
    }

    /**
     * ESC a (alignment), then GS v 0: one bit per pixel, set where the pixel is dark.
     */
    @Override
    public byte[] getPrintingBytes() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{27, 97, (byte) alignment, 29, 118, 48, 0,
                (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) height, (byte) (height >> 8)});
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                int bits = 0;
                for (int x = b * 8; x < Math.min(width, b * 8 + 8); x++) {
                    int pixel = bitmap.getPixel(x, y);
                    boolean dark = Color.alpha(pixel) > 127
                            && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384;
                    if (dark) {
                        bits |= 0x80 >> (x - b * 8);
                    }
                }
                out.write(bits);
            }
        }
        for (int i = 0; i < newLinesAfter; i++) {
            out.write(10);
        }
        return out.toByteArray();
    }

    public static class Builder {

        private final int resourceId;
        private final Resources resources;
        private int alignment;
        private int newLinesAfter;

        public Builder(int resourceId, Resources resources) {
            this.resourceId = resourceId;
            this.resources = resources;
        }

        public Builder setAlignment(int alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public ImagePrintable build() {
            return new ImagePrintable(this);
        }
    }
}
