/*
 * Describes a video project that is serialized to JSON through one shared Gson instance and passed
 * between Android components as a Parcelable. The top-level model holds global settings such as
 * platform, language, ratio, size, point of interest and directory paths, plus an array of content
 * entries that starts with one entry. Each entry lists video and audio parts, and a part keeps its
 * text either in its own field or in a single text addon, depending on its type. Every Parcel
 * constructor here reads fields in exactly the order its writeToParcel writes them, so the two
 * must change together.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.utils.RendererProfileUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings( {"deprecation", "unused", "SpellCheckingInspection", "FieldCanBeLocal"})
public class SXProjectModel implements Parcelable {

    // Media type values that isText, isImage and isVideo compare against exactly and
    // case-sensitively.
    public final static String MEDIA_TYPE_IMAGE = "Image";
    public final static String MEDIA_TYPE_TEXT = "Text";
    public final static String MEDIA_TYPE_VIDEO = "Video";
    // These strings are the values of aspect_ratio, and isLarge and isSquare match them exactly.
    public final static String ASPECT_RATIO_1_1 = "square";
    public final static String ASPECT_RATIO_16_9 = "large";

    // With SOURCE retention the string set is checked only by lint, so addVideoPart still accepts
    // any string at runtime.
    @StringDef( {MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO, MEDIA_TYPE_TEXT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
    }
    @StringDef( {ASPECT_RATIO_1_1, ASPECT_RATIO_16_9})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AspectRatio {
    }


    // Gson built with default settings omits null fields from its output, so an unset bundle_path
    // or a cleared text does not appear in the JSON.
    public final static Gson GSON_INSTANCE;

    static {
        GSON_INSTANCE = new GsonBuilder().create();
    }


    /** Mandatory. Platform name */
    public String    platform           = "android";
    /** Model version */
    public int       version;
    /** Mandatory. Debug mode : ON or OFF */
    public boolean   debug              = false;
    /** Mandatory. Two-letters language code (ISO-639-1) */
    public String    language           = "en";
    public int       seed               = 1;
    /** Mandatory. Ratio : large or square */
    public String aspect_ratio = ASPECT_RATIO_1_1;
    // When both stay 0, toJson sends aspect_ratio as set. A nonzero width or height makes toJson
    // replace it with a renderer profile.
    public int width                               = 0;
    public int height                              = 0;
    /** Mandatory. Point of interest : relative normalized Coordinates (x, y), from top left corner */
    public double[]  poi                = {0.5, 0.5};
    /** Mandatory. Export quality */
    public int       export_quality     = 720;
    /** Optional. Absolute path of the assets bundle file. */
    public String    bundle_path;
    /** Mandatory. Absolute path of a writable cache directory */
    public String    cache_path;
    /** Mandatory. Absolute path of the directory stocking the fonts. */
    public String    fonts_dir;
    /** Mandatory. Project content holding the video parts of the project */
    @SerializedName(value = "content")
    private ProjectContent[] projectContents = {new ProjectContent()};

    // Takes the language from the device's default locale.
    public SXProjectModel() {
        this(Locale.getDefault());
    }

    // Initialization is checked before the bridge's static paths are copied, so every model built
    // here carries the library's bundle, cache and font locations. The language is the locale's
    // bare code, for example "fr" for Locale.FRANCE.
    public SXProjectModel(Locale locale) {
        SXAndroidBridge.checkInitialization();
        bundle_path = SXAndroidBridge.BUNDLE_PATH;
        cache_path = SXAndroidBridge.LIB_CACHE_PATH;
        fonts_dir = SXAndroidBridge.FONT_PATH;
        language = locale.getLanguage();
    }

    // Skips the bridge check and takes every path from the parcel. The reads follow the order of
    // writeToParcel exactly, with the content array placed right after debug.
    protected SXProjectModel(Parcel in) {
        platform = in.readString();
        version = in.readInt();
        debug = in.readByte() != 0;
        projectContents = in.createTypedArray(ProjectContent.CREATOR);
        width = in.readInt();
        height = in.readInt();
        poi = in.createDoubleArray();
        aspect_ratio = in.readString();
        export_quality = in.readInt();
        cache_path = in.readString();
        fonts_dir = in.readString();
        seed = in.readInt();
        language = in.readString();
        bundle_path = in.readString();
    }

    // For SXProjectModel itself, Gson calls the no-argument constructor, so the bridge must be
    // initialized and field defaults apply until JSON values overwrite them.
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON_INSTANCE.fromJson(json, classOfT);
    }

    /**
     * @return The first ProjectContent instance of this model
     */
    @NonNull
    public ProjectContent getProjectContent() {
        // An empty content array, as from a parcel or from JSON with no entries, throws
        // ArrayIndexOutOfBoundsException here.
        return projectContents[0];
    }

    // The ratio is taken as is only when both dimensions are 0. For width 1080 and height 0 the
    // condition fails, so getProfile receives {1080, 0}.
    public String toJson() {
        // When using width and height, the aspect ratio is replaced by the profile matching them
        final String arRequest = width == 0 && height == 0 ? aspect_ratio : RendererProfileUtils.getProfile(new int[] { width, height });
        // The tree still holds the field's own aspect_ratio, which the next steps overwrite. The
        // model itself is not modified.
        final JsonElement rootElem = GSON_INSTANCE.toJsonTree(this);
        // We replace the "aspect_ratio" value by the one we compute
        JsonObject obj = rootElem.getAsJsonObject();
        obj.remove("aspect_ratio");
        obj.addProperty("aspect_ratio", arRequest);
        return GSON_INSTANCE.toJson(rootElem);
    }

    /**
     * Returns the aspect ratio as numeric width and height values.
     *
     * @see SXProjectModel#ASPECT_RATIO_1_1
     * @see SXProjectModel#ASPECT_RATIO_16_9
     */
    public double[] getRatioAsNumeric() {
        // Any value other than "large", including an unknown string, yields {1, 1}.
        return isLarge() ? new double[] {16., 9.} : new double[] {1., 1.};
    }

    public boolean isLarge() {
        // Throws NullPointerException if aspect_ratio was nulled, for example by a parcel or JSON.
        // A value that is neither constant makes both isLarge and isSquare false.
        return aspect_ratio.equals(ASPECT_RATIO_16_9);
    }

    public boolean isSquare() {
        return aspect_ratio.equals(ASPECT_RATIO_1_1);
    }

    // The video and audio lists both hold VideoPart items and appear in JSON under the keys
    // "video" and "audio".
    public static class ProjectContent implements Parcelable {
        @SerializedName(value = "video")
        public  ArrayList<VideoPart> videoParts = new ArrayList<>();
        @SerializedName(value = "audio")
        public  ArrayList<VideoPart> audioParts = new ArrayList<>();

        public ProjectContent() {
        }

        /**
         * Fills the lists already created by the field initializers, video first and then audio,
         * matching writeToParcel.
         */
        ProjectContent(Parcel in) {
            in.readTypedList(videoParts, VideoPart.CREATOR);
            in.readTypedList(audioParts, VideoPart.CREATOR);
        }

        /**
         * The type is set before setText because setText branches on it. Null text is skipped. The
         * new part always goes into videoParts and never into audioParts.
         */
        public void addVideoPart( String uid, String url, @MediaType String type, String optionalText) {
            VideoPart videoPart = new VideoPart();
            videoPart.uid = uid;
            videoPart.type = type;
            videoPart.url = url;

            if (optionalText != null) {
                videoPart.setText(optionalText);
            }
            videoParts.add(videoPart);
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(videoParts);
            dest.writeTypedList(audioParts);
        }

        /**
         * Lets Android rebuild a content entry, which createTypedArray in the model's Parcel
         * constructor relies on.
         */
        public static final Creator<ProjectContent> CREATOR = new Creator<ProjectContent>() {
            @Override
            public ProjectContent createFromParcel(Parcel in) {
                return new ProjectContent(in);
            }

            @Override
            public ProjectContent[] newArray(int size) {
                return new ProjectContent[size];
            }
        };

        /**
         * A single media item. Gson serializes the private addons field like the public ones.
         */
        static public class VideoPart implements Parcelable {
            public String url;
            public String type;
            /**
             * Both durations default to "auto" unless they are overwritten.
             */
            public String duration     = "auto";
            public String full_duration     = "auto";
            public String uid;
            private Addons addons;
            public String text;

            /**
             * These type checks throw NullPointerException when type is null.
             */
            public boolean isText() {
                return type.equals(MEDIA_TYPE_TEXT);
            }

            public boolean isImage() {
                return type.equals(MEDIA_TYPE_IMAGE);
            }

            public boolean isVideo() {
                return type.equals(MEDIA_TYPE_VIDEO);
            }

            /**
             * Image and video parts keep the text as a single text addon, while text parts keep it
             * in text. The other slot is nulled, so the text is held in one place only. A type
             * outside the three constants changes nothing. A null candidate clears it too.
             */
            public void setText(String candidate) {
                if ( candidate == null || candidate.isEmpty() ) {
                    clearText();
                } else if ( isImage() || isVideo() ) {
                    addons = new Addons(candidate);
                    text = null;
                } else if ( isText() ) {
                    text = candidate;
                    addons = null;
                }
            }

            public void clearText() {
                addons = null;
                text = null;
            }

            /**
             * Example: a Video part given setText("Hi") stores one addon holding "Hi", so this
             * returns "Hi". If its type then changes to Text, this returns the text field, which
             * is null. A null type throws NullPointerException, while an unknown type returns
             * null.
             */
            public String getText() {
                String textContent = null;
                // We want to retrieve text associated with this candidate only
                if ( (isImage() || isVideo()) && addons != null && !addons.textAddons.isEmpty() ) {
                    textContent = addons.textAddons.get(0).text;
                } else if ( isText() ) {
                    textContent = text;
                }
                return textContent;
            }

            public VideoPart() {
            }

            public static class Addons implements Parcelable {
                /**
                 * The addon list is written under the JSON key "text" inside "addons".
                 */
                @SerializedName(value = "text")
                ArrayList<TextAddon> textAddons = new ArrayList<>();

                /**
                 * Used only by CREATOR. It fills the list already created by the field
                 * initializer.
                 */
                private Addons(Parcel in) {
                    in.readTypedList(textAddons, TextAddon.CREATOR);
                }

                /**
                 * Wraps the candidate in exactly one text addon, which is the only shape setText
                 * creates.
                 */
                public Addons(String content) {
                    TextAddon textAddon = new TextAddon(content);
                    textAddons.add(textAddon);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeTypedList(textAddons);
                }

                public static final Creator<Addons> CREATOR = new Creator<Addons>() {
                    @Override
                    public Addons createFromParcel(Parcel in) {
                        return new Addons(in);
                    }

                    @Override
                    public Addons[] newArray(int size) {
                        return new Addons[size];
                    }
                };

                static public class TextAddon implements Parcelable {
                    String text;
                    /**
                     * A constant tag written next to the text into both JSON and parcels.
                     */
                    private String type = "TextAddon";

                    public TextAddon(String text) {
                        this.text = text;
                    }

                    private TextAddon(Parcel in) {
                        text = in.readString();
                        type = in.readString();
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(text);
                        dest.writeString(type);
                    }

                    public static final Creator<TextAddon> CREATOR = new Creator<TextAddon>() {
                        @Override
                        public TextAddon createFromParcel(Parcel in) {
                            return new TextAddon(in);
                        }

                        @Override
                        public TextAddon[] newArray(int size) {
                            return new TextAddon[size];
                        }
                    };
                }
            }

            /**
             * Reads in the order writeToParcel writes. When addons was null, writeParcelable
             * records a null marker and readParcelable returns null here.
             */
            VideoPart(Parcel in) {
                duration = in.readString();
                full_duration = in.readString();
                text = in.readString();
                uid = in.readString();
                url = in.readString();
                addons = in.readParcelable(Addons.class.getClassLoader());
                type = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(duration);
                dest.writeString(full_duration);
                dest.writeString(text);
                dest.writeString(uid);
                dest.writeString(url);
                dest.writeParcelable(addons, flags);
                dest.writeString(type);
            }

            public static final Creator<VideoPart> CREATOR = new Creator<VideoPart>() {
                @Override
                public VideoPart createFromParcel(Parcel in) {
                    return new VideoPart(in);
                }

                @Override
                public VideoPart[] newArray(int size) {
                    return new VideoPart[size];
                }
            };
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor field for field, or every later value is
        // read into the wrong field.
        dest.writeString(platform);
        dest.writeInt(version);
        dest.writeByte((byte) (debug ? 1 : 0));
        dest.writeTypedArray(projectContents, 0);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeDoubleArray(poi);
        dest.writeString(aspect_ratio);
        dest.writeInt(export_quality);
        dest.writeString(cache_path);
        dest.writeString(fonts_dir);
        dest.writeInt(seed);
        dest.writeString(language);
        dest.writeString(bundle_path);
    }

    // Lets Android rebuild the model from a parcel, for example when it is passed in an Intent or
    // a Bundle.
    public static final Parcelable.Creator<SXProjectModel> CREATOR = new Parcelable.Creator<SXProjectModel>() {
        @Override
        public SXProjectModel createFromParcel(Parcel source) {
            return new SXProjectModel(source);
        }

        @Override
        public SXProjectModel[] newArray(int size) {
            return new SXProjectModel[size];
        }
    };
}
