/*
 * Defines the project tree the director consumes: a seed, a language and one ProjectContent
 * holding ordered lists of video and audio parts. Each part can carry a caption, either directly
 * or as text addons. Every level is a Parcelable whose Parcel constructor reads fields in the
 * order writeToParcel wrote them, and subclasses append their own fields after SXProject's. toJson
 * produces the JSON form through Gson, with SerializedName renaming the part lists to "video" and
 * "audio" and the addon list to "text". VideoPart's text helpers choose where the caption lives
 * from the part's type.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Locale;

public class SXProject implements Parcelable {

    /**
     * A video part can hold one of the following medias
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {}

    /**
     * isImage, isVideo and isText compare these strings with equals, and they are written as the
     * part's type in JSON, so they are case sensitive.
     */
    public static final String MEDIA_TYPE_IMAGE = "Image";
    public static final String MEDIA_TYPE_VIDEO = "Video";
    public static final String MEDIA_TYPE_TEXT = "Text";


    /**
     * The seed to give to the RNG for the project.
     */
    public int seed = 1;

    /**
     * The language to use for rendering text
     */
    public String language = Locale.getDefault().getLanguage();


    /**
     * The project content
     * Only the first entry is used (see {@link #getProjectContent()})
     */
    private ProjectContent[] content = new ProjectContent[]{new SXProject.ProjectContent()};


    public SXProject() {
    }


    public ProjectContent getProjectContent() {
        // Always index 0 of content, which starts as one empty ProjectContent; the array makes the
        // JSON "content" key a list, while callers can only reach its first entry.
        return this.content[0];
    }


    public String toJson() {
        // Field names become JSON keys; language holds the default locale's language code taken
        // when the object was built, e.g. "en".
        return new GsonBuilder().create().toJson(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Content comes first, then seed and language; SXProject(Parcel) and subclass
        // constructors, which call super(in) before reading their own fields, depend on this
        // order.
        dest.writeTypedArray(this.content, 0);
        dest.writeInt(this.seed);
        dest.writeString(this.language);
    }

    protected SXProject(Parcel in) {
        // Rebuilds each ProjectContent through its CREATOR, replacing the default entry made by
        // the field initializer.
        this.content = in.createTypedArray(ProjectContent.CREATOR);
        this.seed = in.readInt();
        this.language = in.readString();
    }

    public static final Parcelable.Creator<SXProject> CREATOR = new Parcelable.Creator<SXProject>() {
        @Override
        public SXProject createFromParcel(Parcel source) {
            return new SXProject(source);
        }

        @Override
        public SXProject[] newArray(int size) {
            return new SXProject[size];
        }
    };



    public static class ProjectContent implements Parcelable {

        /**
         * Holds the different medias to be displayed
         */
        @SerializedName(value = "video")
        public ArrayList<VideoPart> videoParts = new ArrayList<>();

        /**
         * Holds the audio parts
         */
        @SerializedName(value = "audio")
        public ArrayList<VideoPart> audioParts = new ArrayList<>();

        /**
         * An asset (media) to display.
         * See the helper methods {@link SXReplayProject#addImageAsset(String, String)},
         * {@link SXReplayProject#addVideoAsset(String, String)}, {@link SXReplayProject#addTitlePart(String)}
         */
        public static class VideoPart implements Parcelable {
            /**
             * Media duration
             */
            public String duration = "auto";

            /**
             * Media full (maximum) duration
             */
            public String full_duration = "auto";


            /**
             * Text attached to the media
             * Please use {@link #setText(String)}, {@link #getText()}, {@link #clearText()} to interact with the  attached text
             */
            public String text;

            /**
             * A unique ID for the asset
             */
            public String uid;

            /**
             * The url to the media.
             */

            public String url;

            /**
             * The media type
             * See {@link SXProject#MEDIA_TYPE_VIDEO}, {@link SXProject#MEDIA_TYPE_IMAGE} and {@link SXProject#MEDIA_TYPE_TEXT}
             */
            @SXProject.MediaType
            public String type;

            /**
             * Text addons attached to image and video medias
             */
            public Addons addons;

            /**
             * Point of interest in source media.
             */
            public double[] poi = new double[]{0.5, 0.5};

            /**
             * Reads follow writeToParcel's order, where addons sits between url and type rather
             * than in declaration order.
             */
            VideoPart(Parcel in) {
                this.duration = in.readString();
                this.full_duration = in.readString();
                this.text = in.readString();
                this.uid = in.readString();
                this.url = in.readString();
                this.addons = in.readParcelable(Addons.class.getClassLoader());
                this.type = in.readString();
                this.poi = in.createDoubleArray();
            }

            public VideoPart() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.duration);
                dest.writeString(this.full_duration);
                dest.writeString(this.text);
                dest.writeString(this.uid);
                dest.writeString(this.url);
                // Written with its class name so readParcelable can find Addons.CREATOR; a null
                // addons round-trips as null.
                dest.writeParcelable(this.addons, flags);
                dest.writeString(this.type);
                dest.writeDoubleArray(this.poi);
            }

            public static final Parcelable.Creator<VideoPart> CREATOR = new Parcelable.Creator<VideoPart>() {
                @Override
                public VideoPart createFromParcel(Parcel source) {
                    return new VideoPart(source);
                }

                @Override
                public VideoPart[] newArray(int size) {
                    return new VideoPart[size];
                }
            };

            public boolean isImage() {
                // type must be set before this, isVideo, isText, getText or setText is called,
                // since each calls equals on it and a null type throws NullPointerException.
                return this.type.equals(MEDIA_TYPE_IMAGE);
            }

            public boolean isVideo() {
                return this.type.equals(MEDIA_TYPE_VIDEO);
            }

            public boolean isText() {
                return this.type.equals(MEDIA_TYPE_TEXT);
            }

            /**
             * Get the text attached to this media (works for text,image and video medias)
             *
             */
            public String getText() {
                // For Image and Video the caption is the first text addon, e.g. after
                // setText("Hi") on an Image part this returns "Hi"; without addons such a part
                // falls through to null even if its text field is set.
                if ((isImage() || isVideo()) && addons != null && !addons.textAddons.isEmpty()) {
                    return addons.textAddons.get(0).text;
                }

                if (isText()) {
                    return this.text;
                }
                return null;
            }

            public void setText(String text) {
                // Null and "" are treated alike and clear both places a caption can live.
                if (text == null || text.isEmpty()) {
                    clearText();
                } else if (isImage() || isVideo()) {
                    // Replaces any existing addons with a single new TextAddon and nulls text, so
                    // the caption is held in one place; a type outside the three constants leaves
                    // the part unchanged.
                    addons = new VideoPart.Addons(text);
                    this.text = null;
                } else if (isText()) {
                    this.text = text;
                    addons = null;
                }
            }

            public void clearText() {
                this.text = null;
                this.addons = null;
            }

            public static class Addons implements Parcelable {
                /**
                 * A list of text addons to apply on the matching video
                 */
                @SerializedName(value = "text")
                public ArrayList<TextAddon> textAddons = new ArrayList<>();

                /**
                 * Always starts with exactly one addon, of type "TextAddon".
                 */
                public Addons(String text) {
                    TextAddon textAddon = new TextAddon(text);
                    textAddons.add(textAddon);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeTypedList(this.textAddons);
                }

                private Addons(Parcel in) {
                    // Fills the list created by the field initializer, which has already run when
                    // this body starts.
                    in.readTypedList(this.textAddons, SXProject.ProjectContent.VideoPart.Addons.TextAddon.CREATOR);
                }

                public static final Parcelable.Creator<Addons> CREATOR = new Parcelable.Creator<Addons>() {
                    @Override
                    public Addons createFromParcel(Parcel source) {
                        return new Addons(source);
                    }

                    @Override
                    public Addons[] newArray(int size) {
                        return new Addons[size];
                    }
                };

                public static class TextAddon implements Parcelable {
                    /**
                     * The text to write as addon
                     */
                    public String text;

                    /**
                     * The addon type. "TextAddon" by default
                     */
                    public String type = "TextAddon";

                    public TextAddon(String text) {
                        this.text = text;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(this.text);
                        // type is written after text and restored by TextAddon(Parcel), so a type
                        // changed from its default survives the round trip.
                        dest.writeString(this.type);
                    }

                    private TextAddon(Parcel in) {
                        this.text = in.readString();
                        this.type = in.readString();
                    }

                    public static final Parcelable.Creator<TextAddon> CREATOR = new Parcelable.Creator<TextAddon>() {
                        @Override
                        public TextAddon createFromParcel(Parcel source) {
                            return new TextAddon(source);
                        }

                        @Override
                        public TextAddon[] newArray(int size) {
                            return new TextAddon[size];
                        }
                    };
                }
            }
        }

        /**
         * Helper to create Asset for library
         * You can use addImageAsset, addVideoAsset and addTitlePart helper methods
         * Please see Information on VideoPart in SXProject.ProjectContent.VideoPart
         */
        public void addVideoPart(String uid, String url, @SXProject.MediaType String type, String text) {
            VideoPart asset = new VideoPart();
            asset.uid = uid;
            // type is set before setText because setText picks addons or the text field by type; a
            // null text skips setText, and the part is appended with no check for an existing uid.
            asset.type = type;
            asset.url = url;
            if (text != null) {
                asset.setText(text);
            }
            videoParts.add(asset);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Video parts before audio parts, matching ProjectContent(Parcel).
            dest.writeTypedList(this.videoParts);
            dest.writeTypedList(this.audioParts);
        }

        public ProjectContent() {
        }

        ProjectContent(Parcel in) {
            // readTypedList fills the lists made by the field initializers, building each element
            // through VideoPart.CREATOR.
            in.readTypedList(this.videoParts, SXProject.ProjectContent.VideoPart.CREATOR);
            in.readTypedList(this.audioParts, SXProject.ProjectContent.VideoPart.CREATOR);
        }

        public static final Parcelable.Creator<ProjectContent> CREATOR = new Parcelable.Creator<ProjectContent>() {
            @Override
            public ProjectContent createFromParcel(Parcel source) {
                return new ProjectContent(source);
            }

            @Override
            public ProjectContent[] newArray(int size) {
                return new ProjectContent[size];
            }
        };
    }
}
