/*
 * Describes a legend video project made of a color name, an effect index and a single content part
 * that holds the legend text and an optional image or video. The setup methods replace the project
 * content's part list with one Image, Video or Text part and carry the current text across the
 * switch. State travels through an Android Parcel, with the superclass fields written before color
 * and effect, and copy relies on that round trip.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class SXLegendModel extends SXProjectModel {

    public static final int MAX_EFFECTS = 21;
    /**
     * Each entry gives a name, then a font color, then a background color, as ARGB ints. The name
     * white appears twice among the 20 entries, so randomizeColor picks it with odds of 2 in 20.
     */
    public static final LegendColor[] COLORS = {
        new LegendColor("messenger", 0XFF252525, 0XFFFFFFFF),
        new LegendColor("darkgray", 0XFFFFFFFF, 0XFF212121),
        new LegendColor("offwhite", 0XFFFF33AD, 0XFFEAE8D2),
        new LegendColor("mustard",  0XFF000000, 0XFFF7DE5F),
        new LegendColor("purple",   0XFFF7DE5F, 0XFF741EDD),
        new LegendColor("pink",     0XFF000000, 0XFFFF33AD),
        new LegendColor("bluesky",  0XFFFFFFFF, 0XFF10B3F9),
        new LegendColor("white",    0XFF000000, 0XFFFFFFFF),
        new LegendColor("redpeach", 0XFFFFFFFF, 0XFFFA424D),
        new LegendColor("gray",     0XFFF7DE5F, 0XFF333333),
        new LegendColor("sand",     0XFF1E283D, 0XFFD9BFA0),
        new LegendColor("green",    0XFF000000, 0XFF06E59B),
        new LegendColor("orange",   0XFFFFFFFF, 0XFFFF6847),
        new LegendColor("blue",     0XFFFFFFFF, 0XFF003FE0),
        new LegendColor("red",      0XFFFFFFFF, 0XFFE82C42),
        new LegendColor("lightgray",0XFFF2EEE7, 0XFF565157),
        new LegendColor("beige",    0XFF2B1A11, 0XFFF5EABF),
        new LegendColor("seagreen", 0XFFF5EABF, 0XFF09CEB6),
        new LegendColor("white",    0XFF000000, 0XFFFFFFFF),
        new LegendColor("midgray",  0XFFFFFFFF, 0XFF333333),
    };

    public String color;
    public int effect;

    /*
     * Constructors
     */
    public SXLegendModel() {
        this(Locale.getDefault());
    }

    public SXLegendModel(Locale locale) {
        super(locale);
        this.effect = 0;
        this.color = "darkgray";
        this.version = 2;
    }

    private SXLegendModel(Parcel in) {
        super(in);
        // Reads must follow the order of writeToParcel: parent fields, then color, then effect.
        this.color = in.readString();
        this.effect = in.readInt();
    }

    /*
     * Methods
     */
    private void setVideoPartNode(String type, String url) {
        // Builds a fresh one-element list instead of editing the old one, so any earlier part is
        // dropped along with its text.
        ProjectContent.VideoPart videoPart = new ProjectContent.VideoPart();
        videoPart.type = type;
        videoPart.url = url;
        ArrayList<ProjectContent.VideoPart> videoParts = new ArrayList<>();
        videoParts.add(videoPart);
        getProjectContent().videoParts = videoParts;
    }

    public SXLegendModel copy() {
        Parcel p = Parcel.obtain();
        // writeValue records the class so that readValue can find CREATOR, and rewinding to
        // position 0 lets the same Parcel be read back. The result is a new object built from the
        // written fields.
        p.writeValue(this);
        p.setDataPosition(0);
        SXLegendModel legendModel = (SXLegendModel)p.readValue(SXLegendModel.class.getClassLoader());
        p.recycle();
        return legendModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLegendText() {
        ProjectContent projectContent = getProjectContent();
        String legendText = null;
        // Returns null when there are no parts, and only the first part is consulted.
        if (projectContent.videoParts.size() != 0)
            legendText = projectContent.videoParts.get(0).getText();
        return legendText;
    }

    public String getMediaFilePath() {
        ProjectContent projectContent = getProjectContent();
        if (projectContent.videoParts.size() != 0)
            return projectContent.videoParts.get(0).url;
        return null;
    }

    public void randomizeColor() {
        Random random = new Random();
        // nextInt returns 0 to length - 1, so every entry can be picked.
        int colorIndex = random.nextInt(COLORS.length);
        this.color = COLORS[colorIndex].name;
    }

    public void randomizeEffect() {
        Random random = new Random();
        // nextInt(20) yields an index from 0 through 19.
        this.effect = random.nextInt(MAX_EFFECTS - 1);
    }

    public void setLegendText(String text) {
        ProjectContent projectContent = getProjectContent();
        // When there are no parts yet, a Text part is created first so the write has a target.
        if (projectContent.videoParts.size() == 0)
            setupLegendForText();
        projectContent.videoParts.get(0).setText(text);
    }

    public void setupLegendForImage(String imagePath) {
        // The text is read before the part is replaced and written back afterwards, so switching a
        // Text legend reading Hello to an Image keeps Hello. With no earlier parts, the text
        // passed on is null.
        String text = getLegendText();
        setVideoPartNode("Image", imagePath);
        setLegendText(text);
    }

    public void setupLegendForText() {
        // The Text part is created with a null url.
        setVideoPartNode("Text", null);
    }

    public void setupLegendForVideo(String videoPath) {
        String text = getLegendText();
        setVideoPartNode("Video", videoPath);
        setLegendText(text);
    }

    @Override
    public void writeToParcel(Parcel p, int f) {
        super.writeToParcel(p, f);
        // Must match the read order in the Parcel constructor.
        p.writeString(color); // Color String
        p.writeInt(effect);
    }

    public static final Parcelable.Creator<SXLegendModel> CREATOR = new Parcelable.Creator<SXLegendModel>() {
        @Override
        public SXLegendModel createFromParcel(Parcel in) {
            return new SXLegendModel(in);
        }

        @Override
        public SXLegendModel[] newArray(int size) {
            return new SXLegendModel[size];
        }
    };

    public static class LegendColor {
        public String name;
        public int bgColor;
        public int fontColor;

        public LegendColor(String name, int fontColor, int bgColor) {
            this.name = name;
            this.fontColor = fontColor;
            this.bgColor = bgColor;
        }

        /**
         * Two colors are equal when their names match, and two null names count as equal. Font and
         * background values are ignored, so the two white entries are equal.
         */
        public boolean equals(Object obj) {
            boolean result = true;
            if (this != obj) {
                if (obj == null || getClass() != obj.getClass())
                    return false;
                LegendColor legendColor = (LegendColor) obj;
                if (name != null ? !name.equals(legendColor.name) : legendColor.name != null)
                    result = false;
            }
            return result;
        }

        public int hashCode() {
            // Hashes the name only, which keeps it consistent with equals.
            return name != null ? name.hashCode() : 0;
        }

        public String toString() {
            return this.name;
        }
    }
}
