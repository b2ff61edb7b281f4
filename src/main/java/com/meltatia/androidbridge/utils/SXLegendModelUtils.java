/*
 * Static helpers that read and rewrite a legend model's media and caption, always through the
 * first project content and its first video part. getProjectContent adds an empty project content
 * when the list is empty, so even the getters can change the model. The setupLegendFor* methods
 * replace the single video part; the image and video variants read the current caption first and
 * write it back, so the text survives a media change. Where the caption is stored depends on the
 * part type: "Image" and "Video" parts keep it in the first text addon, "Text" parts in the part's
 * own text field.
 */
package com.meltatia.androidbridge.utils;

import com.meltatia.androidbridge.models.SXLegendModel;
import com.meltatia.androidbridge.models.SXProjectModel;

import java.util.ArrayList;
import java.util.Random;

public class SXLegendModelUtils {
  /**
   * Puts item in slot 0: appends to an empty list, otherwise overwrites index 0, leaving any later
   * elements untouched.
   */
  private static <T> void addOnlyItemInArray(ArrayList<T> array, T item) {
    if (array.size() == 0) {
      array.add(item);
    } else {
      array.set(0, item);
    }
  }

  public static SXLegendModel copy(SXLegendModel model) {
    // Copies through a JSON round trip: the model is serialized with toJson and parsed back into a
    // new SXLegendModel.
    return SXProjectModel.fromJson(model.toJson(), SXLegendModel.class);
  }

  public static String getLegendText(SXLegendModel model) {
    SXProjectModel.ProjectContent projectContent = getProjectContent(model);
    String text = null;

    // Returns null when there is no video part, or when the first part's type is none of "Image",
    // "Video" or "Text".
    if (projectContent.videoParts.size() != 0) {
      SXProjectModel.ProjectContent.VideoPart videoPart = projectContent.videoParts.get(0);

      if (isImageOrVideoMediaType(videoPart)) {
        // Image and video parts must already hold at least one text addon, or get(0) throws.
        text = videoPart.addons.textAddons.get(0).text;
      } else if (isTextMediaType(videoPart)) {
        text = videoPart.text;
      }
    }

    return text;
  }

  public static String getMediaFilePath(SXLegendModel model) {
    SXProjectModel.ProjectContent projectContent = getProjectContent(model);
    // Text parts built by setupLegendForText have a null url, so they also yield null here.
    return projectContent.videoParts.size() == 0 ? null : projectContent.videoParts.get(0).url;
  }

  /**
   * Creates and stores an empty project content on first use, so callers can always work on
   * element 0.
   */
  private static SXProjectModel.ProjectContent getProjectContent(SXLegendModel model) {
    if (model.projectContents.size() == 0) {
      model.projectContents.add(new SXProjectModel.ProjectContent());
    }

    return model.projectContents.get(0);
  }

  private static boolean isImageOrVideoMediaType(SXProjectModel.ProjectContent.VideoPart videoPart) {
    // type must be non-null, since equals is called on it.
    return videoPart.type.equals("Image") || videoPart.type.equals("Video");
  }

  private static boolean isTextMediaType(SXProjectModel.ProjectContent.VideoPart videoPart) {
    return videoPart.type.equals("Text");
  }

  public static void randomizeColor(SXLegendModel model) {
    Random random = new Random();
    SXLegendModel.Color color
            = SXLegendModel.COLORS[random.nextInt(SXLegendModel.COLORS.length)];
    // Stores the chosen color's name, not the Color object; each entry of COLORS is equally
    // likely.
    model.color = color.name;
  }

  public static void randomizeEffect(SXLegendModel model) {
    Random random = new Random();
    // nextInt(18) yields an effect index from 0 to 17 inclusive.
    model.effect = random.nextInt(18);
  }

  public static void setLegendText(SXLegendModel model, String legendText) {
    SXProjectModel.ProjectContent projectContent = getProjectContent(model);

    // With no part yet, the legend becomes a Text part, so the caption always has a place to go.
    if (projectContent.videoParts.size() == 0) {
      setupLegendForText(model);
    }

    // Same object that setupLegendForText filled, because getProjectContent returns element 0 both
    // times.
    SXProjectModel.ProjectContent.VideoPart videoPart = projectContent.videoParts.get(0);

    if (isImageOrVideoMediaType(videoPart)) {
      setTextAddonForImageOrVideoType(legendText, videoPart);
    } else if (isTextMediaType(videoPart)) {
      videoPart.text = legendText;
    }
  }

  private static void setTextAddonForImageOrVideoType(String legendText,
                                                      SXProjectModel.ProjectContent.VideoPart videoPart) {
    SXProjectModel.ProjectContent.VideoPart.Addons.TextAddon textAddon
            = new SXProjectModel.ProjectContent.VideoPart.Addons.TextAddon();
    textAddon.text = legendText;
    addOnlyItemInArray(videoPart.addons.textAddons, textAddon);
  }

  private static void setVideoPartNode(SXLegendModel model, String videoPartType, String path) {
    SXProjectModel.ProjectContent projectContent = getProjectContent(model);
    // A new part replaces the first one wholesale, dropping its addons and text; this is why the
    // image and video setups save the caption first.
    SXProjectModel.ProjectContent.VideoPart part = new SXProjectModel.ProjectContent.VideoPart();
    part.type = videoPartType;
    part.url = path;
    addOnlyItemInArray(projectContent.videoParts, part);
  }

  public static void setupLegendForImage(SXLegendModel model, String path) {
    // Example: a Text legend with "Hi" gives "Hi" here, the part becomes an Image at path, and
    // setLegendText puts "Hi" into a new text addon. With no part before, null is read and an
    // addon with null text is written.
    String legendText = getLegendText(model);
    setVideoPartNode(model, "Image", path);
    setLegendText(model, legendText);
  }

  public static void setupLegendForText(SXLegendModel model) {
    // Replaces any image or video part; the url is left null.
    setVideoPartNode(model, "Text", null);
  }

  public static void setupLegendForVideo(SXLegendModel model, String path) {
    // Same caption-preserving order as setupLegendForImage, with a "Video" part.
    String legendText = getLegendText(model);
    setVideoPartNode(model, "Video", path);
    setLegendText(model, legendText);
  }
}
