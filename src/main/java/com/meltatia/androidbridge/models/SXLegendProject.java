/*
 * Models a one-legend project with a single media part, which is a video, an image or text, plus a
 * color name and an effect number. The setupLegendFor methods rebuild that part and carry the
 * earlier caption across the change. They do this through setLegendText, which relies on
 * VideoPart.getText and setText to store the caption either as a text addon or in the part's own
 * text field. copy clones the whole project by writing it to a Parcel and reading it back.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Random;

public class SXLegendProject extends SXProject {

    /**
     * Colors are Android ARGB ints with full alpha; equals and hashCode use only name, so entries
     * sharing a name compare equal whatever their colors.
     */
    public static class LegendColor {
        public String name;
        public int fontColor;
        public int bgColor;

        public LegendColor(String name, int fontColor, int bgColor) {
            this.name = name;
            this.fontColor = fontColor;
            this.bgColor = bgColor;
        }

        @Override
        public String toString() {
            return this.name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LegendColor that = (LegendColor) o;

            return name != null ? name.equals(that.name) : that.name == null;
        }

        @Override
        public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }
    }

    public static final LegendColor[] COLORS = new LegendColor[]{
            new LegendColor("messenger", 0xFF252525, 0xFFFFFFFF),
            new LegendColor("darkgray", 0xFFFFFFFF, 0xFF212121),
            new LegendColor("offwhite", 0xFFFF33AD, 0xFFEAE8D2),
            new LegendColor("mustard", 0xFF000000, 0xFFF7DE5F),
            new LegendColor("purple", 0xFFF7DE5F, 0xFF741EDD),
            new LegendColor("pink", 0xFF000000, 0xFFFF33AD),
            new LegendColor("bluesky", 0xFFFFFFFF, 0xFF10B3F9),
            new LegendColor("white", 0xFF000000, 0xFFFFFFFF),
            new LegendColor("redpeach", 0xFFFFFFFF, 0xFFFA424D),
            new LegendColor("gray", 0xFFF7DE5F, 0xFF333333),
            new LegendColor("sand", 0xFF1E283D, 0xFFD9BFA0),
            new LegendColor("green", 0xFF000000, 0xFF06E59B),
            new LegendColor("orange", 0xFFFFFFFF, 0xFFFF6847),
            new LegendColor("blue", 0xFFFFFFFF, 0xFF003FE0),
            new LegendColor("red", 0xFFFFFFFF, 0xFFE82C42),
            new LegendColor("lightgray", 0xFFF2EEE7, 0xFF565157),
            new LegendColor("beige", 0xFF2B1A11, 0xFFF5EABF),
            new LegendColor("seagreen", 0xFFF5EABF, 0xFF09CEB6),
            new LegendColor("white", 0xFF000000, 0xFFFFFFFF),
            new LegendColor("midgray", 0xFFFFFFFF, 0xFF333333)
    };
    public static final int MAX_EFFECTS = 22;

    public int effect;
    public String color;

    public SXLegendProject() {
        this.effect = 0;
        this.color = "darkgray";
    }

    /**
     * Setup legend struct (project for director) for a video, filled with the complete legendText string
     *
     * @param filepath
     */
    public void setupLegendForVideo(String filepath) {
        // The caption has to be read before setVideoPartNode replaces the part list, or it is
        // lost; setLegendText then stores it as an addon on the new part, and a null or empty
        // caption leaves that part without text.
        String oldLegend = getLegendText();
        setVideoPartNode("Video", filepath);
        setLegendText(oldLegend);
    }

    /**
     * Setup legend struct (project for director) for a image, filled with the complete legendText string
     *
     * @param filepath
     */
    public void setupLegendForImage(String filepath) {
        String oldLegend = getLegendText();
        setVideoPartNode("Image", filepath);
        setLegendText(oldLegend);
    }

    /**
     * Unlike the video and image variants, this does not keep the current caption.
     */
    public void setupLegendForText() {
        setVideoPartNode("Text", null);
    }

    private void setVideoPartNode(String type, String filepath) {
        //Recreate node
        ProjectContent.VideoPart video = new ProjectContent.VideoPart();
        video.type = type;
        video.url = filepath;
        ArrayList<ProjectContent.VideoPart> videos = new ArrayList<>();
        videos.add(video);
        // Replaces the whole list, so earlier parts are dropped and exactly one part remains.
        getProjectContent().videoParts = videos;
    }

    public String getLegendText() {
        ProjectContent content = getProjectContent();
        // Only the first part counts; an empty list yields null instead of an exception.
        return (content.videoParts.size() == 0) ? null : content.videoParts.get(0).getText();
    }

    /**
     * Set text node on video part
     *
     * @param legendString
     */
    public void setLegendText(String legendString) {
        ProjectContent content = getProjectContent();
        // With no part yet, a Text part is created; content is still the same ProjectContent whose
        // list was just replaced, so the next line sees the new part.
        if (content.videoParts.size() == 0) {
            // No video part yet
            setupLegendForText();
        }
        content.videoParts.get(0).setText(legendString);
    }

    public void randomizeColor() {
        this.color = COLORS[new Random().nextInt(COLORS.length)].name;
    }

    public void randomizeEffect() {
        // nextInt(MAX_EFFECTS - 1) is nextInt(21), giving an effect from 0 to 20.
        this.effect = new Random().nextInt(MAX_EFFECTS - 1);
    }

    public String getMediaFilePath() {
        ProjectContent content = this.getProjectContent();
        if (content.videoParts.size() != 0) {
            // A Text part from setupLegendForText has a null url, so this can return null even
            // when a part exists.
            return content.videoParts.get(0).url;
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // color and effect follow SXProject's data, and SXLegendProject(Parcel) reads them in this
        // order after super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(this.color);
        dest.writeInt(this.effect);
    }

    SXLegendProject(Parcel in) {
        super(in);
        this.color = in.readString();
        this.effect = in.readInt();
    }

    /**
     * Creates a deep copy of this object
     * @return the copy
     */
    public SXLegendProject copy() {
        final Parcel parcel = Parcel.obtain();
        // writeValue records the class name, so readValue uses SXLegendProject.CREATOR and every
        // nested object is rebuilt from bytes instead of shared; the parcel is recycled only after
        // the copy exists.
        parcel.writeValue(this);
        parcel.setDataPosition(0);
        SXLegendProject copy = (SXLegendProject) parcel.readValue(SXLegendProject.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    public static final Creator<SXLegendProject> CREATOR = new Creator<SXLegendProject>() {
        @Override
        public SXLegendProject createFromParcel(Parcel source) {
            return new SXLegendProject(source);
        }

        @Override
        public SXLegendProject[] newArray(int size) {
            return new SXLegendProject[size];
        }
    };
}
