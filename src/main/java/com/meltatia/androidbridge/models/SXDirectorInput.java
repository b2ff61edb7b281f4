/*
 * Bundles a project, output parameters and environment paths into one object for the director. It
 * is sent either as JSON through toJson or as a Parcelable. The project, Parameters and
 * Environment are written in a fixed order, and the parcel constructor reads them back in that
 * same order. Field initializers run before any constructor body, so every construction, parcel
 * restore included, builds an Environment and calls SXAndroidBridge.checkInitialization().
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.meltatia.androidbridge.SXAndroidBridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Main class for initialization of a libstupeflix Director.
 * It holds all information (environment, parameters and project) to create a Director engine.
 */
public class SXDirectorInput<T extends SXProject> implements Parcelable {

    /**
     * Aspect ratio
     * Use one of the constants defined in this class
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AspectRatio {
    }

    /**
     * These string values are what toJson writes for aspect_ratio and what isLarge and isSquare
     * compare against, so changing them changes the serialized output.
     */
    public static final String ASPECT_RATIO_1_1 = "square";

    public static final String ASPECT_RATIO_16_9 = "large";

    /**
     * The project
     * (either SXLegendProject or SXReplayProject)
     */
    public T project;

    /**
     * Hold directly application parameters for director
     */
    public Parameters parameters = new Parameters();

    /**
     * Hold environments variables for director
     */
    public Environment environment = new Environment();

    /**
     * newInstance needs T to have an accessible no-argument constructor; any failure, including
     * checked reflection exceptions, is rethrown wrapped in a RuntimeException.
     */
    public SXDirectorInput(Class<T> tClass) {
        try {
            project = tClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public SXDirectorInput(T project) {
        this.project = project;
    }

    /**
     * readParcelable looks up the CREATOR of the class name stored by writeParcelable, so an
     * SXLegendProject or SXReplayProject comes back as its own subclass. The Parameters and
     * Environment already built by the field initializers are replaced here.
     */
    protected SXDirectorInput(Parcel in) {
        this.project = in.readParcelable(SXProject.class.getClassLoader());
        this.parameters = in.readParcelable(Parameters.class.getClassLoader());
        this.environment = in.readParcelable(Environment.class.getClassLoader());
    }

    public String toJson() {
        // Gson reads instance fields reflectively, so field names such as aspect_ratio and
        // bundle_path become the JSON keys; static constants and CREATOR are skipped, and null
        // fields are omitted because serializeNulls is not enabled.
        return new GsonBuilder().create().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.project, flags);
        dest.writeParcelable(this.parameters, flags);
        dest.writeParcelable(this.environment, flags);
    }

    public static final Creator<SXDirectorInput> CREATOR = new Creator<SXDirectorInput>() {
        @Override
        public SXDirectorInput createFromParcel(Parcel in) {
            return new SXDirectorInput(in);
        }

        @Override
        public SXDirectorInput[] newArray(int size) {
            return new SXDirectorInput[size];
        }
    };

    public static class Parameters implements Parcelable {

        /**
         * Working framerate. It is 30 by default.
         */
        public int framerate = 30;

        /**
         * Output width (video)
         */
        public int width = 1;

        /**
         * Output height (video)
         */
        public int height = 1;

        /**
         * Aspect ratio (should match output width/height).
         * Use {@link SXDirectorInput#ASPECT_RATIO_1_1} or {@link SXDirectorInput#ASPECT_RATIO_16_9} constants.
         */
        @SXDirectorInput.AspectRatio
        public String aspect_ratio = ASPECT_RATIO_1_1;

        public double[] getRatio() {
            // Anything other than "large" gives 1:1, e.g. "square" returns {1, 1}, "large" returns
            // {16, 9}, and an unrecognised string also returns {1, 1}.
            return isLarge() ? new double[]{16, 9} : new double[]{1, 1};
        }

        public boolean isLarge() {
            // Calls equals on aspect_ratio, so a null value, for example one restored from a
            // parcel that held null, throws NullPointerException here and in isSquare.
            return aspect_ratio.equals(ASPECT_RATIO_16_9);
        }

        public boolean isSquare() {
            return aspect_ratio.equals(ASPECT_RATIO_1_1);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.framerate);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.aspect_ratio);
        }

        public Parameters() {
        }

        protected Parameters(Parcel in) {
            this.framerate = in.readInt();
            this.width = in.readInt();
            this.height = in.readInt();
            this.aspect_ratio = in.readString();
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    public static class Environment implements Parcelable {

        /**
         * The platform
         */
        public String platform = "android";

        /**
         * Whether we are in debug mode or not.
         */
        boolean debug = false;

        /**
         * Path where the libstupeflix resources are located.
         */
        String bundle_path;

        /**
         * Path where the data cache will be stored.
         */
        String cache_path;

        /**
         * Directories to look for rendering fonts.
         */
        String fonts_dir;

        public Environment() {
            // The paths are copied at this moment, so reassigning the SXAndroidBridge static paths
            // afterwards does not reach an existing Environment.
            SXAndroidBridge.checkInitialization();
            this.bundle_path = SXAndroidBridge.BUNDLE_PATH;
            this.cache_path = SXAndroidBridge.LIB_CACHE_PATH;
            this.fonts_dir = SXAndroidBridge.FONT_PATH;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order (platform, cache_path, fonts_dir, bundle_path, debug) differs from
            // declaration order but must match Environment(Parcel); debug travels as one byte,
            // where any nonzero value reads as true.
            dest.writeString(this.platform);
            dest.writeString(this.cache_path);
            dest.writeString(this.fonts_dir);
            dest.writeString(this.bundle_path);
            dest.writeByte(this.debug ? (byte) 1 : (byte) 0);
        }

        protected Environment(Parcel in) {
            this.platform = in.readString();
            this.cache_path = in.readString();
            this.fonts_dir = in.readString();
            this.bundle_path = in.readString();
            this.debug = in.readByte() != 0;
        }

        public static final Creator<Environment> CREATOR = new Creator<Environment>() {
            @Override
            public Environment createFromParcel(Parcel in) {
                return new Environment(in);
            }

            @Override
            public Environment[] newArray(int size) {
                return new Environment[size];
            }
        };
    }

}
