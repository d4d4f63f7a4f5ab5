/*
 * Pairs a tab title with a factory whose create() builds that tab's fragment, so a fragment exists
 * only once create() is called.
 */
package com.lordarel.clock.ui.device;

import android.app.Fragment;

class TabItem
{
    public interface FragmentCreator
    {
        Fragment create();
    }

    private final String title;
    private final FragmentCreator fragmentCreator;

    TabItem(String title, FragmentCreator fragmentCreator)
    {
        this.title = title;
        this.fragmentCreator = fragmentCreator;
    }

    public String getTitle()
    {
        return title;
    }

    public FragmentCreator getFragmentCreator()
    {
        return fragmentCreator;
    }
}
