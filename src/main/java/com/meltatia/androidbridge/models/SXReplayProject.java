package com.meltatia.androidbridge.models;

import android.os.Parcel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Adds rendering options. Its parcel is SXProject's data followed by these fields.
 */
public class SXReplayProject extends SXProject {

    /**
     * Video rendering pace mode.
     * You can use {@link #PACE_SUPERFAST}, {@link #PACE_FAST}, {@link #PACE_NORMAL}, {@link #PACE_SLOW} or {@link #PACE_SUPERSLOW})
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Pace {
    }

    public static final String PACE_SUPERFAST = "superfast";

    public static final String PACE_FAST = "fast";

    public static final String PACE_NORMAL = "normal";

    public static final String PACE_SLOW = "slow";

    public static final String PACE_SUPERSLOW = "superslow";

    /**
     * The filter variation to use for rendering
     */
    public int filter_variation = 0;

    /**
     * The video graphics variation to use for rendering
     */
    public int graphic_variation = 0;

    /**
     * The video text style variation to use for rendering
     */
    public int text_variation = 0;

    /**
     * Indicates the trim mode of the source video.
     */
    public String trim_mode = "";

    /**
     * Video pace mode.
     * You can use {@link #PACE_SUPERFAST}, {@link #PACE_FAST}, {@link #PACE_NORMAL}, {@link #PACE_SLOW} or {@link #PACE_SUPERSLOW})
     */
    @SXReplayProject.Pace
    public String pace = PACE_NORMAL;

    /**
     * The theme name that corresponds to the rendering setup you wish to use
     */
    public String theme = "";

    /**
     * Whether to show branding
     */
    public boolean branding = true;

    /**
     * SXDirectorInput(Class) needs this public no-argument constructor for reflection.
     */
    public SXReplayProject() {
    }

    /**
     * Add a title part
     */
    public void addTitlePart(String text) {
        // Title parts carry no media url. Their text goes in VideoPart.text, not in addons.
        getProjectContent().addVideoPart("0", null, SXProject.MEDIA_TYPE_TEXT, text);
    }

    /**
     * Add an asset
     *
     * @param filepath Source video path
     * @param addon    Text attached to video
     */
    public void addVideoAsset(String filepath, String addon) {
        // A null addon attaches no text. Otherwise the text becomes the part's first text addon.
        getProjectContent().addVideoPart("0", filepath, SXProject.MEDIA_TYPE_VIDEO, addon);
    }

    /**
     * Add an asset
     *
     * @param filepath Source image path
     * @param addon    Text attached to image
     */
    public void addImageAsset(String filepath, String addon) {
        getProjectContent().addVideoPart("0", filepath, SXProject.MEDIA_TYPE_IMAGE, addon);
    }

    /**
     * Clear all assets
     */
    public void clearAssets() {
        // Removes only the video parts; audio parts and the other settings are kept.
        getProjectContent().videoParts.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * After the parent fields the order is filter_variation, graphic_variation, text_variation,
     * trim_mode, pace, theme, then branding as one byte. SXReplayProject(Parcel) must read them
     * the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.filter_variation);
        dest.writeInt(this.graphic_variation);
        dest.writeInt(this.text_variation);
        dest.writeString(this.trim_mode);
        dest.writeString(this.pace);
        dest.writeString(this.theme);
        dest.writeByte(this.branding ? (byte) 1 : (byte) 0);
    }

    SXReplayProject(Parcel in) {
        super(in);
        this.filter_variation = in.readInt();
        this.graphic_variation = in.readInt();
        this.text_variation = in.readInt();
        this.trim_mode = in.readString();
        this.pace = in.readString();
        this.theme = in.readString();
        this.branding = in.readByte() != 0;
    }

    public static final Creator<SXReplayProject> CREATOR = new Creator<SXReplayProject>() {
        @Override
        public SXReplayProject createFromParcel(Parcel source) {
            return new SXReplayProject(source);
        }

        @Override
        public SXReplayProject[] newArray(int size) {
            return new SXReplayProject[size];
        }
    };
}
