/*
 * Styles a material TabLayout from the "tabs.<name>" attributes. The constructor reads the
 * selected-text colour and the indicator's colour and height. apply() sets text colours,
 * background, indicator, padding and height on the layout. It then walks the tab strip and sets
 * the inherited font size on every TextView inside each tab.
 */
package nu.bi.coreapp.styles;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.google.android.material.tabs.TabLayout;

import nu.bi.coreapp.Util;

public class TabStyle extends Style {
    /**
     * Text colour of the selected tab; the inherited text colour is used for the other tabs.
     */
    public int selectedColor = Color.parseColor("red");

    public int indicatorColor = Color.parseColor("green");
    /**
     * In dp; converted to pixels in apply().
     */
    public int indicatorHeight = 8;


    public TabStyle(String name) {
        super("tabs." + name);

        int dividerColor = Color.parseColor("green");
        int dividerThickness = 8;
        boolean fixedTabs = true;

        if (styleAttrs == null)
            return;

        selectedColor = getColor("selected-color", styleAttrs, Color.parseColor("red"));
        fixedTabs = getString("visible", styleAttrs, "true").equalsIgnoreCase("true");

        indicatorColor = getColor("indicator-color", styleAttrs, Color.parseColor("green"));
        // Stays at the red and green defaults unless the attributes override them.
        indicatorHeight = getInt("indicator-height", styleAttrs, 8);
        dividerColor = getColor("divider-color", styleAttrs, Color.parseColor("green"));
        dividerThickness = getInt("divider-thickness", styleAttrs, 8);

        // Create template style for items
        SimpleArrayMap<String, TabStyle> itemStyles = new SimpleArrayMap<>();
        try {
            TabStyle itemStyle = (TabStyle) this.clone();
            itemStyle.parse("tabs." + name + ".item");
            itemStyles.put("item", itemStyle);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void apply(Object view) {

        if (view instanceof TabLayout)
        {
            ((TabLayout)view).setTabTextColors(mColor, selectedColor);
            ((TabLayout)view).setBackgroundColor(mBGColor);
            ((TabLayout)view).setSelectedTabIndicatorColor(indicatorColor);
            ((TabLayout)view).setSelectedTabIndicatorHeight(Util.dpToPixel(indicatorHeight));

            ((TabLayout)view).setPadding(Util.dpToPixel(mPaddingLeft),
                    Util.dpToPixel(mPaddingTop),
                    Util.dpToPixel(mPaddingRight),
                    Util.dpToPixel(mPaddingBottom));

            // Negative heights are layout constants, others are dp and get converted to pixels
            if (mHeight < 0)
                ((TabLayout)view).getLayoutParams().height = mHeight;
            else
                ((TabLayout)view).getLayoutParams().height = Util.dpToPixel(mHeight);

            // loop all tabs with tabview and set value onto textview(s)
            ViewGroup tabStrip = (ViewGroup) ((TabLayout)view).getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                ViewGroup tab = (ViewGroup) tabStrip.getChildAt(i);
                for (int j = 0; j < tab.getChildCount(); j++) {
                    View tabChild = tab.getChildAt(j);
                    if (tabChild instanceof TextView) {
                        ((TextView) tabChild).setTextSize(mFontSize);
                    }
                }
            }
        }
    }
}
