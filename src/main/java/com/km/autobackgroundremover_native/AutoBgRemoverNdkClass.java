package com.km.autobackgroundremover_native;

/**
 * The automatic background remover, in plain Java: a flood fill and a cleanup of small islands
 * over an ARGB pixel array of width x height. Both walk the pixels iteratively, without recursion.
 */
public class AutoBgRemoverNdkClass {

    /**
     * Clears (to 0, transparent) the 4-connected region around (x, y) whose red, green and blue
     * each lie within tolerance of the colour at (x, y). A seed outside the array changes nothing.
     */
    public static int[] removerFromNdk(int[] pixels, int x, int y, int width, int height, float tolerance) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            return pixels;
        int[] queue = new int[width * height];
        int count = collect(pixels, y * width + x, width, height, tolerance, new boolean[width * height], queue);
        for (int i = 0; i < count; i++)
            pixels[queue[i]] = 0;
        return pixels;
    }

    /**
     * Clears every 4-connected island of non-transparent pixels smaller than level x level pixels,
     * except the island that holds (x, y).
     */
    public static int[] removerFromNdkCleanUp(int[] pixels, int x, int y, int width, int height, int level) {
        boolean[] seen = new boolean[width * height];
        int[] queue = new int[width * height];
        // Marking the seed's island first keeps it whatever its size.
        if (x >= 0 && y >= 0 && x < width && y < height && pixels[y * width + x] >>> 24 != 0)
            collect(pixels, y * width + x, width, height, -1, seen, queue);
        for (int start = 0; start < width * height; start++) {
            if (seen[start] || pixels[start] >>> 24 == 0)
                continue;
            int count = collect(pixels, start, width, height, -1, seen, queue);
            if (count < level * level)
                for (int i = 0; i < count; i++)
                    pixels[queue[i]] = 0;
        }
        return pixels;
    }

    /**
     * Walks breadth first from start over unseen 4-connected pixels that match the start pixel:
     * red, green and blue within tolerance of it, or, for a negative tolerance, any non-transparent
     * pixel. Marks them seen, puts them in queue and returns how many there are.
     */
    private static int collect(int[] pixels, int start, int width, int height, float tolerance, boolean[] seen, int[] queue) {
        int colour = pixels[start], count = 0;
        queue[count++] = start;
        seen[start] = true;
        for (int head = 0; head < count; head++) {
            int i = queue[head], column = i % width;
            int[] next = {column > 0 ? i - 1 : -1, column < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : next) {
                if (n >= 0 && n < width * height && !seen[n] && matches(pixels[n], colour, tolerance)) {
                    seen[n] = true;
                    queue[count++] = n;
                }
            }
        }
        return count;
    }

    private static boolean matches(int pixel, int colour, float tolerance) {
        if (tolerance < 0)
            return pixel >>> 24 != 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (colour >> shift & 0xFF)) > tolerance)
                return false;
        }
        return true;
    }
}
