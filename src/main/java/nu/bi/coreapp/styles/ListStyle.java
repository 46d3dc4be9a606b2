/*
 * Styles a RecyclerView list and its rows from the "list.<name>" attributes. The constructor reads
 * the divider colour and height, then copies itself into an item style for rows. apply() picks a
 * branch by type: the RecyclerView gets a background, padding and a new divider decoration; a
 * LinearLayoutManager gets the fixed vertical orientation; any other ViewGroup is treated as a row
 * and takes the item style's background, padding and height. The nested decoration draws a strip
 * below each visible child.
 */
package nu.bi.coreapp.styles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nu.bi.coreapp.Util;

public class ListStyle extends Style {

    /**
     * Holds the decoration added by the latest apply on a RecyclerView. Each such call adds one
     * more decoration to the view.
     */
    public SimpleDividerItemDecoration mItemDecoration;

    public int dividerColor = Color.parseColor("lightgray");
    /**
     * Used as a pixel count in the decoration's bounds, with no dp conversion.
     */
    public int dividerHeight = 1;
    /**
     * Fixed as vertical and never read from the stylesheet.
     */
    public final int orientation = RecyclerView.VERTICAL;

    /** @noinspection WeakerAccess*/
    public SimpleArrayMap<String, ListStyle> itemStyles;


    public ListStyle(String name) {
        super("list." + name);

        // Without attributes the defaults stay and itemStyles stays null, so rows take this
        // style's own defaults.
        if (styleAttrs == null)
            return;

        // The "divider" key gives the colour; a missing key falls back to light grey.
        dividerColor = getColor("divider", styleAttrs, Color.parseColor("lightgray"));
        dividerHeight = getInt("divider-height", styleAttrs, 1);

        // Create template style for items
        itemStyles = new SimpleArrayMap<>();
        try {
            // The row style starts as a copy of this list style's values before parse reads the
            // ".item" path.
            ListStyle itemStyle = (ListStyle) this.clone();
            itemStyle.parse("list." + name + ".item");
            itemStyles.put("item", itemStyle);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void apply(Object view) {

        // RecyclerView is itself a ViewGroup, so this branch must come before the ViewGroup
        // branch; otherwise the list would be styled as a row.
        if (view instanceof RecyclerView)
            {
                ((RecyclerView)view).setBackgroundColor(mBGColor);
                ((RecyclerView)view).setPadding(Util.dpToPixel(mPaddingLeft),
                            Util.dpToPixel(mPaddingTop),
                            Util.dpToPixel(mPaddingRight),
                            Util.dpToPixel(mPaddingBottom));

            ((RecyclerView)view).addItemDecoration(mItemDecoration = new SimpleDividerItemDecoration(((RecyclerView)view).getContext(), 
            		orientation,
                    new ColorDrawable(dividerColor), dividerHeight));
            ((RecyclerView)view).getLayoutParams();
        }
        else if (view instanceof LinearLayoutManager)
            {
                ((LinearLayoutManager) view).setOrientation(orientation);
            }
        else if (view instanceof ViewGroup)
            {
            ListStyle itemStyle = itemStyles == null ? this : itemStyles.get("item");
            ((ViewGroup)view).setBackgroundColor(itemStyle.mBGColor);
            ((ViewGroup)view).setPadding(Util.dpToPixel(itemStyle.mPaddingLeft),
                    Util.dpToPixel(itemStyle.mPaddingTop),
                    Util.dpToPixel(itemStyle.mPaddingRight),
                    Util.dpToPixel(itemStyle.mPaddingBottom));
            // A negative height is passed as it is, as a layout constant; any other value is dp
            // and is converted to pixels.
            if (itemStyle.mHeight < 0)
                ((ViewGroup)view).getLayoutParams().height = itemStyle.mHeight;
            else
                ((ViewGroup)view).getLayoutParams().height = Util.dpToPixel(itemStyle.mHeight);
        }
    }

    public static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        public final Drawable divider;
        public final int dividerHeight;

        /**
         * The context is not used here; the divider is always light grey.
         */
        public SimpleDividerItemDecoration(Context context, int dividerHeight) {
            divider = new ColorDrawable(Color.LTGRAY);
            this.dividerHeight = dividerHeight;
        }

        /**
         * Only the drawable and the height are kept; the context and orientation arguments are not
         * stored.
         */
        public SimpleDividerItemDecoration(Context context, int orientation, Drawable color, int dividerHeight) {
            this.divider = color;
            this.dividerHeight = dividerHeight;
        }

        /**
         * Runs after the children are drawn, so each divider paints over the content. It spans the
         * parent's width between its left and right padding.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just below the child's bottom margin. For example, a child
                // bottom of 200 with a bottomMargin of 4 and a height of 1 gives bounds 204 to
                // 205. The last visible child gets a divider too.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerHeight;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
