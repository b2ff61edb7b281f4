package com.meltatia.androidbridge.models;

public class SXLegendModel$LegendColor {
    public String name;
    public int bgColor;
    public int fontColor;

    /**
     * Argument order is font color, then background, which differs from the field order.
     */
    public SXLegendModel$LegendColor(String name, int fontColor, int bgColor) {
        this.name = name;
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }

    /**
     * Equality compares name only. Entries with the same name but different colors are equal.
     */
    public boolean equals(Object obj) {
        boolean result = true;
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass())
                return false;
            SXLegendModel$LegendColor legendColor = (SXLegendModel$LegendColor) obj;
            if (name != null ? !name.equals(legendColor.name) : legendColor.name != null)
                result = false;
        }
        return result;
    }

    public String toString() {
        return this.name;
    }
}
