// Stand-in for the native face-detection engine behind com.drabetec.so (a .so that can't be had):
// a plain Java detector written from this app's calls, working on the grey frame it is given.
package com.drabetec.so;

import com.drabetec.so.struct.OFRect;

/**
 * The face is taken to be the largest connected region clearly darker than the frame's mean; the
 * clarity score is the mean squared Laplacian (sharper edges score higher).
 */
public class InvokeSoLib {

    private static final InvokeSoLib INSTANCE = new InvokeSoLib();

    private boolean mInit;

    public static InvokeSoLib getInstance() {
        return INSTANCE;
    }

    public synchronized int Init() {
        mInit = true;
        return 0;
    }

    public synchronized int UnInit() {
        mInit = false;
        return 0;
    }

    public synchronized boolean IsInit() {
        return mInit;
    }

    /**
     * 0 with the face box in out, 1 when no face is found (a blank frame finds none), -1 for a
     * buffer that does not match the size.
     */
    public int getFacePosSyc(byte[] gray, int width, int height, OFRect out) {
        int n = width * height;
        if (gray == null || width <= 0 || height <= 0 || gray.length < n) {
            return -1;
        }
        long sum = 0;
        long sumSq = 0;
        for (int i = 0; i < n; i++) {
            int v = gray[i] & 0xff;
            sum += v;
            sumSq += v * v;
        }
        double mean = (double) sum / n;
        double std = Math.sqrt(Math.max(0, (double) sumSq / n - mean * mean));
        if (std < 8) {
            return 1;
        }
        double limit = mean - std;
        boolean[] seen = new boolean[n];
        int[] stack = new int[n];
        int bestArea = 0;
        for (int start = 0; start < n; start++) {
            if (seen[start] || (gray[start] & 0xff) >= limit) {
                continue;
            }
            int left = width, top = height, right = -1, bottom = -1, area = 0, sp = 0;
            stack[sp++] = start;
            seen[start] = true;
            while (sp > 0) {
                int p = stack[--sp];
                int x = p % width;
                int y = p / width;
                area++;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                int[] next = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1,
                        y > 0 ? p - width : -1, y < height - 1 ? p + width : -1};
                for (int q : next) {
                    if (q >= 0 && !seen[q] && (gray[q] & 0xff) < limit) {
                        seen[q] = true;
                        stack[sp++] = q;
                    }
                }
            }
            if (area > bestArea) {
                bestArea = area;
                out.iLeft = left;
                out.iTop = top;
                out.iRight = right + 1;
                out.iBottom = bottom + 1;
            }
        }
        return bestArea * 400 >= n ? 0 : 1;
    }

    public int getClarityScore(byte[] gray, int width, int height) {
        if (gray == null || width < 3 || height < 3 || gray.length < width * height) {
            return -1;
        }
        long sum = 0;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int p = y * width + x;
                int lap = 4 * (gray[p] & 0xff) - (gray[p - 1] & 0xff) - (gray[p + 1] & 0xff)
                        - (gray[p - width] & 0xff) - (gray[p + width] & 0xff);
                sum += lap * lap;
            }
        }
        return (int) (sum / ((long) (width - 2) * (height - 2)));
    }
}
