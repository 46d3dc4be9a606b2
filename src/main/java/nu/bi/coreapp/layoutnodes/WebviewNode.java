package nu.bi.coreapp.layoutnodes;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import nu.bi.coreapp.BinuWebView;
import nu.bi.coreapp.treebuilder.TagNode;

/**
 * A web view: the page at "url" (or the html text of the tag), how it is reached ("proxy", a
 * BinuWebView.ProxyMode, and "target": app or browser), "js", the hosts it may load ("acl"), the
 * hosts that open outside the app ("ext"), both comma-separated patterns, "content" and
 * "internal".
 */
public class WebviewNode extends ElementNode {

  public enum TargetView {
    APP,
    BROWSER
  }

  public WebviewNode(TagNode tag) {
    super(tag);
  }

  private String attr(String name, String defaultValue) {
    String value = getAttr(name);
    return value == null ? defaultValue : value;
  }

  private ArrayList<Pattern> patterns(String name) {
    String value = getAttr(name);
    if (value == null) {
      return null;
    }
    ArrayList<Pattern> patterns = new ArrayList<>();
    for (String p : value.split(",")) {
      patterns.add(Pattern.compile(p.trim(), Pattern.CASE_INSENSITIVE));
    }
    return patterns;
  }

  public String getClickUrl() {
    return getAttr("url");
  }

  public String getBaseUrl() {
    return attr("base", getClickUrl());
  }

  public boolean IsEnableJS() {
    return !attr("js", "true").equalsIgnoreCase("false");
  }

  public TargetView getTargetView() {
    return TargetView.valueOf(attr("target", "app").toUpperCase(Locale.ROOT));
  }

  public BinuWebView.ProxyMode getProxyMode() {
    return BinuWebView.ProxyMode.valueOf(attr("proxy", "native").toUpperCase(Locale.ROOT));
  }

  public BinuWebView.ContentMode getContentMode() {
    return BinuWebView.ContentMode.valueOf(attr("content", "limited").toUpperCase(Locale.ROOT));
  }

  public ArrayList<Pattern> getACL() {
    return patterns("acl");
  }

  public ArrayList<Pattern> getExtDomains() {
    return patterns("ext");
  }

  public boolean isInternalSite() {
    return attr("internal", "false").equalsIgnoreCase("true");
  }
}
