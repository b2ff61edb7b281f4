package com.meltatia.androidbridge.models;

public class LegendColor {
    public String name;
    public int fontColor;
    public int bgColor;

    public LegendColor(String name, int fontColor, int bgColor) {
        this.name = name;
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }

    // Two colors are equal when their names match
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LegendColor that = (LegendColor) o;

        // Null-safe name comparison: two null names are equal, and fontColor and bgColor are
        // ignored.
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    // Equal colors share a hash, so they match as set members and map keys.
    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns null when name is null.
        return name;
    }
}
