/*
 * Holds one popup menu row: a title and an icon resource id, with the title given directly or read
 * from a string resource.
 */
package com.lannovan.cmzc.widget.titlemenu;

import android.content.Context;

/**
 * A popup menu item
 */
public class TitleMenuItem {
    public int iconRes;
    public CharSequence title;

    public TitleMenuItem(final int icon, final CharSequence title) {
        this.iconRes = icon;
        this.title = title;
    }

    public TitleMenuItem(final Context context, final int titleRes, final int iconRes) {
        // The text is read from resources once here, not each time the row is shown.
        this.title = context.getResources().getText(titleRes);
        this.iconRes = iconRes;
    }

    public TitleMenuItem(final Context context, final CharSequence title, final int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
