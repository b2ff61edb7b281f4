/*
 * Holds a replay project's settings on top of the parent project model: variation indices, trim
 * mode, pace, theme and a branding switch. Assets are added as parts of the project content. The
 * whole model travels through an Android Parcel, with the parent fields first and this class's
 * fields in a fixed order.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class SXReplayModel extends SXProjectModel {

    public int filter_variation;
    public int graphic_variation;
    public int text_variation;
    public String trim_mode;
    public String pace;
    public String theme;
    public boolean branding;

    /*
     * Constructor
     */
    public SXReplayModel() {
        this(Locale.getDefault());
    }

    public SXReplayModel(Locale locale) {
        super(locale);

        // init default properties
        this.filter_variation = 0;
        this.graphic_variation = 0;
        this.text_variation = 0;
        this.trim_mode = "";
        this.pace = "normal";
        this.theme = "blocky";
        this.branding = true;
    }

    private SXReplayModel(Parcel in) {
        super(in);

        // Reads follow writeToParcel field for field, and a change in either order would shift
        // every later value.
        this.filter_variation = in.readInt();
        this.graphic_variation = in.readInt();
        this.text_variation = in.readInt();
        this.trim_mode = in.readString();
        this.pace = in.readString();
        this.theme = in.readString();
        // Any nonzero byte counts as true, while writeToParcel only writes 1 or 0.
        this.branding = in.readByte() != 0;
    }

    /*
     * Methods
     */

    /**
     * Add an image asset to this project (specified by path).
     *
     */
    public void addImageAsset(String filePath, String text) {
        // The three add methods differ only in the type string and in whether a file path is
        // passed.
        this.getProjectContent().addVideoPart("0", filePath, "Image", text);
    }

    /**
     * Add a title part to this model.
     *
     * @param title legend text
     */
    public void addTitlePart(String title) {
        getProjectContent().addVideoPart("0", null, "Text", title);
    }

    /**
     * Add a video asset to this project (specified by path)
     *
     */
    public void addVideoAsset(String filePath, String text) {
        this.getProjectContent().addVideoPart("0", filePath, "Video", text);
    }

    /**
     * Clears all the asset parts from the model
     */
    public void clearAssets() {
        // Empties the list in place, so title parts are removed along with the image and video
        // parts.
        this.getProjectContent().videoParts.clear();
    }

    /*
     * Parcelable interface
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int f) {
        super.writeToParcel(p, f);

        p.writeInt(filter_variation);
        p.writeInt(graphic_variation);
        p.writeInt(text_variation);
        p.writeString(trim_mode);
        p.writeString(pace);
        p.writeString(theme);
        // Branding is stored as a single byte, 1 or 0.
        p.writeByte((byte)(branding ? 1 : 0));
    }

    public static final Parcelable.Creator<SXReplayModel> CREATOR = new Parcelable.Creator<SXReplayModel>() {
        @Override
        public SXReplayModel createFromParcel(Parcel in) {
            return new SXReplayModel(in);
        }

        @Override
        public SXReplayModel[] newArray(int size) {
            return new SXReplayModel[size];
        }
    };

}
