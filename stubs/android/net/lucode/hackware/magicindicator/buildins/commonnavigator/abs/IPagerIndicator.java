package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * Stand-in for MagicIndicator's IPagerIndicator (not served by the registry): a view drawn over
 * the titles that follows the pager's position.
 */
public interface IPagerIndicator {
    /**
     * MagicIndicator's interface also has onPageSelected and onPageScrollStateChanged, and passes
     * PositionData instead of views.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** The title views, in page order; their bounds are read when drawing. */
    void onPositionDataProvide(List<View> titles);
}
