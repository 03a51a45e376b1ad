/*
 * Converts the NV21 bytes held by a YuvImage into RGB pixel by pixel and writes them with ImageIO
 * as JPEG, so compressToJpeg gives a real picture under Robolectric.
 */
package com.dravadex.xyhs.vision;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for YuvImage's native JPEG encoder, which Robolectric leaves out: the camera frames
 * (NV21) that the tests give become pictures as on a device.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] yuv = real.getYuvData();
        int w = real.getWidth();
        BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                // The interleaved V/U plane starts after the w x height luma bytes. One of its
                // rows covers two pixel rows, and each V,U pair covers two columns. For x=5, y=3
                // at 640x480 the pair is at 307200 + 640 + 4 = 307844.
                int uv = w * real.getHeight() + (y / 2) * w + (x & ~1);
                float lum = yuv[y * w + x] & 0xff;
                float v = (yuv[uv] & 0xff) - 128;
                float u = (yuv[uv + 1] & 0xff) - 128;
                // These are the full-range YCbCr-to-RGB factors. Red, green and blue are packed
                // into bits 16-23, 8-15 and 0-7.
                image.setRGB(x - rect.left, y - rect.top, (clamp(lum + 1.402f * v) << 16)
                        | (clamp(lum - 0.344f * u - 0.714f * v) << 8) | clamp(lum + 1.772f * u));
            }
        }
        try {
            return ImageIO.write(image, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(float value) {
        // Rounds each channel and holds it in 0..255. Otherwise a value past the range would spill
        // into the next channel's bits when shifted.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
