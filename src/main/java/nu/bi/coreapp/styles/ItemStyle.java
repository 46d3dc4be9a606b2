package nu.bi.coreapp.styles;

import android.view.ViewGroup;

import nu.bi.coreapp.Util;

public class ItemStyle extends Style {

    public ItemStyle(String name) {
        super("item." + name);
    }

    @Override
    public void apply(Object view) {
        // Only ViewGroups are styled, and they must already have layout params since the height is
        // written into them.
        if (view instanceof ViewGroup)
        {
            // Negative heights are layout constants, others are dp and get converted to pixels
            if (mHeight < 0)
                ((ViewGroup)view).getLayoutParams().height = mHeight;
            else
                ((ViewGroup)view).getLayoutParams().height = Util.dpToPixel(mHeight);

            ((ViewGroup)view).setBackgroundColor(mBGColor);
        }
    }
}
