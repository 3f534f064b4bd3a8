package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MagicIndicator's LinePagerIndicator (not served by the registry): a line along the
 * bottom under the selected title, sliding with the pager. MODE_MATCH_EDGE spans the whole title,
 * MODE_NORMAL only the title's text.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_NORMAL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private List<View> titles = new ArrayList<>();
    private Integer[] colors = {Color.BLACK};
    private int mode = MODE_MATCH_EDGE;
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        // Any value is kept here, while the library's setMode throws IllegalArgumentException for
        // a mode it does not know.
        this.mode = mode;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<View> titles) {
        this.titles = titles;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (position >= titles.size()) {
            return;
        }
        float[] from = bounds(titles.get(position));
        float[] to = position + 1 < titles.size() ? bounds(titles.get(position + 1)) : from;
        // The colour is picked by position alone, while MagicIndicator's LinePagerIndicator blends
        // the current and next colours by positionOffset as the pager scrolls.
        paint.setColor(colors[position % colors.length]);
        canvas.drawRect(from[0] + (to[0] - from[0]) * offset, getHeight() - lineHeight,
                from[1] + (to[1] - from[1]) * offset, getHeight(), paint);
    }

    private float[] bounds(View title) {
        if (mode == MODE_NORMAL && title instanceof TextView) {
            TextView text = (TextView) title;
            float half = text.getPaint().measureText(text.getText().toString()) / 2;
            float centre = (title.getLeft() + title.getRight()) / 2f;
            return new float[]{centre - half, centre + half};
        }
        return new float[]{title.getLeft(), title.getRight()};
    }
}
