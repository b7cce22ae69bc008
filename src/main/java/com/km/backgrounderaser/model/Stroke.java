package com.km.backgrounderaser.model;

import android.graphics.Path;

/** One freehand stroke: its path in screen coordinates, its on-screen width and its type. */
public class Stroke {

    private final Path path;
    private final int strokeWidth;
    private final int strokeType;

    public Stroke(Path path, int strokeWidth, int strokeType) {
        this.path = path;
        this.strokeWidth = strokeWidth;
        this.strokeType = strokeType;
    }

    public Path getPath() {
        return path;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
