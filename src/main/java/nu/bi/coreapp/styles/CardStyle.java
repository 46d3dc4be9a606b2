/*
 * Reads card settings for one named style and applies them to cards and grid layout managers. The
 * constructor reads the column count and orientation from the "cards.<name>" attributes. It then
 * copies itself into an item style, which holds each card's corner radius and elevations. apply()
 * picks a branch by the runtime type: a CardView takes the item style's colour, padding,
 * elevation, radius and margins, and either grid manager takes the span count and orientation.
 */
package nu.bi.coreapp.styles;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import nu.bi.coreapp.Util;

public class CardStyle extends Style {

    /**
     * Span count for both grid manager types; stays 1 when the stylesheet has no attributes for
     * this style.
     */
    public int columns = 1;
    public int orientation = OrientationHelper.VERTICAL;
    /**
     * These three floats go to CardView as they are, with no dp conversion, unlike the padding and
     * margins.
     */
    public float elevation = 4;
    public float cornerRadius = 4;
    public float maxElevation = 4;

    /** @noinspection WeakerAccess*/
    public SimpleArrayMap<String, CardStyle> itemStyles;


    public CardStyle(String name) {
        super("cards." + name);

        // With no attributes for "cards.<name>" the fields keep their defaults and itemStyles
        // stays null, so cards take this style's own defaults.
        if (styleAttrs == null)
            return;

        columns = getInt("columns", styleAttrs, 1);

        String orientationStr = getString("orientation", styleAttrs, "vertical");
        // The match ignores case, so "Horizontal" selects HORIZONTAL. There is no default branch,
        // so any other string leaves orientation at VERTICAL.
        switch (orientationStr.toLowerCase())
        {
            case "horizontal":
                orientation = OrientationHelper.HORIZONTAL;
                break;
            case "vertical":
                orientation = OrientationHelper.VERTICAL;
                break;
        }

        // Create template style for items
        itemStyles = new SimpleArrayMap<>();
        try {
            // The copy starts from this style's values, including columns and orientation, before
            // parse is run on the ".item" path. The radius and elevations are then read from the
            // parent's attributes under "item." keys. For example, "item.corner-radius: 8" on the
            // card style gives every card a radius of 8. They are set after put, which is fine
            // because the map holds the same object.
            CardStyle itemStyle = (CardStyle) this.clone();
            itemStyle.parse("cards." + name + ".item");
            itemStyles.put("item", itemStyle);
            itemStyle.cornerRadius = getFloat("item.corner-radius", styleAttrs, 4);
            itemStyle.elevation = getFloat("item.elevation", styleAttrs, 4);
            itemStyle.maxElevation = getFloat("item.max-elevation", styleAttrs, 4);

        } catch (CloneNotSupportedException e) {
            // If the clone fails, itemStyles stays an empty map with no "item" entry.
            e.printStackTrace();
        }
    }


    @Override
    public void apply(Object view) {

        if (view instanceof CardView)
        {
            // This style's own fields are used only when the constructor returned early and left
            // itemStyles null.
            CardStyle itemStyle = itemStyles == null ? this : itemStyles.get("item");
            ((CardView)view).setBackgroundColor(itemStyle.mBGColor);
            ((CardView)view).setUseCompatPadding(true);

            ((CardView)view).setPadding(Util.dpToPixel(itemStyle.mPaddingLeft),
                    Util.dpToPixel(itemStyle.mPaddingTop),
                    Util.dpToPixel(itemStyle.mPaddingRight),
                    Util.dpToPixel(itemStyle.mPaddingBottom));
            ((CardView)view).setCardElevation(itemStyle.elevation);
            ((CardView)view).setMaxCardElevation(itemStyle.maxElevation);
            ((CardView)view).setRadius(itemStyle.cornerRadius);

            // Fresh LinearLayout params replace whatever params the card had: full width, content
            // height, and margins converted from dp.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins( Util.dpToPixel(itemStyle.mMarginLeft),
                    Util.dpToPixel(itemStyle.mMarginTop),
                    Util.dpToPixel(itemStyle.mMarginRight),
                    Util.dpToPixel(itemStyle.mMarginBottom));

            ((CardView)view).setLayoutParams(params);

        } else if (view instanceof GridLayoutManager) {
            ((GridLayoutManager)view).setSpanCount(columns);
            ((GridLayoutManager)view).setOrientation(orientation);
        } else if (view instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager)view).setSpanCount(columns);
            ((StaggeredGridLayoutManager)view).setOrientation(orientation);
        }
    }
}
