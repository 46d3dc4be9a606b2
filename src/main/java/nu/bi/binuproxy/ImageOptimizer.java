/*
 * Rewrites an image URL so that it is fetched through the deployment's image server with a
 * transformation suffix such as "w_150,h_100". Options come from a tag, a param and the URL's
 * binuImgOpt query, merged in that order, and widths and heights are then divided by the screen
 * density. dw and dh are reported through out and are never sent. It relies on BinuProxy's
 * constructor having already set displayMetrics, imageServerUrl and the settings.
 */
package nu.bi.binuproxy;

import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageOptimizer {

  public static DisplayMetrics displayMetrics;

	public static String imageServerUrl;

	/**
	 * Options look like key_value, as in "c_crop,g_face", and separators are otherwise ignored.
	 * Values may also contain '|', ':' and '.'.
	 */
	public final static Pattern optionPattern = Pattern.compile("([\\w]+)\\s*_\\s*([\\w|:.]+)[;]?");

	public static String optimize(final int w, final int h, String url, HashMap<String, Integer> out) {


		return optimize(w, h, url, null, null, out);
	}


	public static String optimize(final int w, final int h, String url, String tag, String param,
                                           HashMap<String, Integer> out) {

    String suffix = "";
    float dpr = displayMetrics.density;

    // A URL already on the image server is returned as is, so nothing is wrapped twice; out is
    // left untouched in that case.
    if (url.startsWith("http://" + BinuProxy.getSettings().mDeployment.mImageServer)) {
			return url;
		}

    HashMap<String, String> dim = new HashMap<String, String>();
    Uri u = Uri.parse(url);
    String optimizeQuery = u.getQueryParameter("binuImgOpt");

    String options = tag;

    if (tag == null) {
      options = "";
    }

    // On duplicate keys the later source wins, because each match is put into dim in order: the
    // query beats the param, which beats the tag. The leading comma left when tag is null is
    // skipped by find().
    if (param != null) {
      options += "," + param;
    }

    if (optimizeQuery != null) {
      options += "," + optimizeQuery;
    }

    Matcher m = optionPattern.matcher(options.trim());

    while (m.find()) {
      String key = m.group(1);
      String value = m.group(2);

      dim.put(key, value);
    }

    // Remove gravity property if not "crop" cropping mode selected
    String crop = dim.get("c");
    if (crop == null || !crop.equalsIgnoreCase("crop")) {
      dim.remove("g");
    }

    // Set default property width and height if not set by user
    if (!dim.containsKey("w") && !dim.containsKey("h")) {
      // A zero size is left out of the request.
      if (w != 0) {
        dim.put("w", Integer.toString(w));
      }
      if (h != 0) {
        dim.put("h", Integer.toString(h));
      }
    }

    // Set real image size regarding DPR
    if (dim.containsKey("w")) {
      // Values are divided by the density and truncated, so w=301 at density 2.0 becomes 150. They
      // must be integers here; "w_0.5" makes Integer.parseInt throw.
      int realW = (int) (Integer.parseInt(dim.get("w")) / dpr);
      dim.put("w", Integer.toString(realW));
    }
    if (dim.containsKey("h")) {
      int realH = (int) (Integer.parseInt(dim.get("h")) / dpr);
      dim.put("h", Integer.toString(realH));
    }

    // Set default display width and height
    if (!dim.containsKey("dw")) {
      dim.put("dw", Integer.toString(w));
    }
    if (out != null) {
      String dw = dim.get("dw");
      int displayWidth;
      try {
        // dw may be a pixel count or a factor of w: "dw_0.5" with w=300 falls back to Double and
        // gives 150. A display width of 0 drops w from the request.
        displayWidth = Integer.parseInt(dw);
      } catch (NumberFormatException e) {
        displayWidth = (int) (w * Double.parseDouble(dw));
      }
      out.put("dw", displayWidth);

      // Remove impossible properties
      if (displayWidth == 0) {
        dim.remove("w");
      }
    }
    dim.remove("dw");

    if (!dim.containsKey("dh")) {
      dim.put("dh", Integer.toString(h));
    }
    if (out != null) {
      String dh = dim.get("dh");
      int displayHeight;
      try {
        displayHeight = Integer.parseInt(dh);
      } catch (NumberFormatException e) {
        displayHeight = (int) (h * Double.parseDouble(dh));
      }
      out.put("dh", displayHeight);
    }
    dim.remove("dh");

    // If the tag, the param or the query equals "false" (ignoring case), rewriting is skipped and
    // url is returned unchanged, although out has already been filled.
    if ((param == null || !param.equalsIgnoreCase("false"))
      && (tag == null || !tag.equalsIgnoreCase("false")) &&
      (optimizeQuery == null || !optimizeQuery.equalsIgnoreCase("false"))) {

      // HashMap iteration order is unspecified, so the order of keys in the suffix can vary.
      for (String key : dim.keySet()) {
        suffix += key + "_" + dim.get(key) + ",";
      }

      int len = suffix.length();

      if (len > 1 && suffix.charAt(len - 1) == ',') {
        suffix = suffix.substring(0, len - 1);
      }

      // SVG paths always get the fixed suffix "w_1", which replaces every option.
      if (u.getPath().matches(".+\\.(svg)")) {
        suffix = "w_1";
      }

      // With w=300, h=200, density 2.0 and no options, this yields imageServerUrl + "w_150,h_100/"
      // + url (key order may differ), with dw=300 and dh=200 in out.
      url = String.format(imageServerUrl + "%s/%s", suffix, url);

      if (u.getPath().matches(".+\\.(svg)")) {
        url = url.replaceAll("f_webp,", "f_svg,");
      }
    }

		return url;
	}
}
