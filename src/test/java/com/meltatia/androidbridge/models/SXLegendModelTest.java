/*
 * Checks the JSON that the legend, replay and director-input models produce for the renderer. It
 * also checks that copy and a Parcel round trip keep the fields, and that colours compare by name
 * alone. part reaches the first video part of the first content entry, which holds the legend's
 * media and text.
 */
package com.meltatia.androidbridge.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatia.androidbridge.Bridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SXLegendModelTest {

    @Before
    public void setUp() throws Exception {
        Bridge.awaitInstall();
    }

    private static JsonObject part(JsonObject json) {
        return json.getAsJsonArray("content").get(0).getAsJsonObject()
                .getAsJsonArray("video").get(0).getAsJsonObject();
    }

    @Test
    public void legendBecomesTheRenderersJson() {
        SXLegendModel model = new SXLegendModel();
        model.setLegendText("Hello");
        model.setupLegendForImage("/photos/sea.jpg");
        model.color = "purple";
        model.effect = 7;
        model.aspect_ratio = SXProjectModel.ASPECT_RATIO_16_9;

        // The 16:9 ratio is written as the profile name "large", the same name that
        // RendererProfileUtils gives 1280 × 720.
        JsonObject json = JsonParser.parseString(model.toJson()).getAsJsonObject();
        assertEquals("purple", json.get("color").getAsString());
        assertEquals(7, json.get("effect").getAsInt());
        assertEquals("large", json.get("aspect_ratio").getAsString());
        JsonObject part = part(json);
        assertEquals("Image", part.get("type").getAsString());
        assertEquals("/photos/sea.jpg", part.get("url").getAsString());
        // The legend text is stored as the first text addon of the part, the part has no text
        // field of its own, and getLegendText still returns the text.
        assertEquals("Hello", part.getAsJsonObject("addons").getAsJsonArray("text").get(0)
                .getAsJsonObject().get("text").getAsString());
        assertNull(part.get("text"));
        assertEquals("Hello", model.getLegendText());
    }

    @Test
    public void widthAndHeightSendTheirProfile() {
        SXLegendModel model = new SXLegendModel();
        // Width and height decide the profile here: 910 × 512 gives "large512". Meanwhile
        // aspect_ratio stays at the 1:1 it started with and is not changed by toJson.
        model.width = 910;
        model.height = 512;
        JsonObject json = JsonParser.parseString(model.toJson()).getAsJsonObject();
        assertEquals("large512", json.get("aspect_ratio").getAsString());
        assertEquals(SXProjectModel.ASPECT_RATIO_1_1, model.aspect_ratio);
    }

    @Test
    public void copyIsEqualAndSeparate() {
        SXLegendModel model = new SXLegendModel();
        model.setLegendText("Hi");
        model.setupLegendForVideo("/clips/a.mp4");
        model.color = "pink";
        model.effect = 3;
        SXProjectModel.ProjectContent.VideoPart audio = new SXProjectModel.ProjectContent.VideoPart();
        audio.url = "/sounds/a.mp3";
        // An audio part is added so that the copy has more than the video part to carry over.
        model.getProjectContent().audioParts.add(audio);

        SXLegendModel copy = model.copy();
        assertNotSame(model, copy);
        assertEquals(model.toJson(), copy.toJson());

        // Changing the copy's text must leave the original's text as it was, so the copy cannot
        // share the objects that hold it.
        copy.setLegendText("Other");
        assertEquals("Hi", model.getLegendText());
        assertEquals("/clips/a.mp4", copy.getMediaFilePath());
    }

    @Test
    public void replayModelKeepsItsPartsAndSettings() {
        SXReplayModel model = new SXReplayModel();
        model.addTitlePart("Title");
        model.addImageAsset("/photos/a.jpg", "Caption");

        JsonObject json = JsonParser.parseString(model.toJson()).getAsJsonObject();
        // Neither theme nor pace is set, so these are the model's defaults. The title and image
        // parts make the two video entries, with the caption on the second.
        assertEquals("blocky", json.get("theme").getAsString());
        assertEquals("normal", json.get("pace").getAsString());
        assertEquals(2, json.getAsJsonArray("content").get(0).getAsJsonObject().getAsJsonArray("video").size());
        assertEquals("Caption", model.getProjectContent().videoParts.get(1).getText());
    }

    @Test
    public void directorInputOfALegendProjectSurvivesAParcel() {
        SXDirectorInput<SXLegendProject> input = new SXDirectorInput<>(SXLegendProject.class);
        input.project.setLegendText("Hey");
        input.project.setupLegendForImage("/photos/b.jpg");
        input.parameters.aspect_ratio = SXDirectorInput.ASPECT_RATIO_16_9;
        SXProject.ProjectContent.VideoPart audio = new SXProject.ProjectContent.VideoPart();
        audio.url = "/sounds/b.mp3";
        input.project.getProjectContent().audioParts.add(audio);

        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeParcelable(input, 0);
        // Rewinding to 0 lets readParcelable read back what was just written into the same parcel.
        parcel.setDataPosition(0);
        SXDirectorInput<?> copy = parcel.readParcelable(SXDirectorInput.class.getClassLoader());
        parcel.recycle();

        // The project comes back as an SXLegendProject, so the parcel kept its concrete class and
        // not only its base type.
        SXLegendProject project = (SXLegendProject) copy.project;
        assertEquals("Hey", project.getLegendText());
        assertEquals("/photos/b.jpg", project.getMediaFilePath());
        // The first ratio term coming back as 16 shows that the parameters' aspect ratio survived
        // the parcel.
        assertEquals(16.0, copy.parameters.getRatio()[0], 0);
        assertEquals(input.toJson(), copy.toJson());
    }

    @Test
    public void coloursOfOneNameAreOneKey() {
        // Each of the three LegendColor classes treats two colours with the same name as one set
        // key, whatever their two numbers are.
        assertEquals(1, new HashSet<>(Arrays.asList(
                new LegendColor("pink", 0, 1), new LegendColor("pink", 2, 3))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(
                new SXLegendModel.LegendColor("pink", 0, 1), new SXLegendModel.LegendColor("pink", 2, 3))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(
                new SXLegendProject.LegendColor("pink", 0, 1), new SXLegendProject.LegendColor("pink", 2, 3))).size());
    }
}
