package com.km.autobackgroundremover_native;

// SKELETON: the eraser helper writes this class.
public class AutoBgRemoverNdkClass {
    public static int[] removerFromNdk(int[] pixels, int x, int y, int width, int height, float tolerance) { return pixels; }
    public static int[] removerFromNdkCleanUp(int[] pixels, int x, int y, int width, int height, int level) { return pixels; }
}
