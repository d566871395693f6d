/*
 * Draws a row or column of identical ball images and lights the first few of them to show a level
 * from 0 to 100. Every constructor calls initViews, which builds the balls and optional spacers
 * from the sizes and colours a subclass supplies, then sets the starting level. setNoiseLevel
 * turns a fraction into a percentage for setShowLevelInternal. That method retints only the balls
 * whose state changes, using ballActive as the record of current tints.
 */
package com.eldalix.android.babymonitor3g.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.eldalix.android.babymonitor3g.R;

import java.util.ArrayList;

public abstract class AbstractNoiseMeter extends LinearLayout {

    /**
     * Balls in creation order; index i matches ballActive[i], and in a vertical layout ball 0 sits
     * at the bottom.
     */
    public ArrayList<ImageView> ballViews = new ArrayList<>();

    public int itemCount;
    public Context context;

    /**
     * check on which position of inactive/active item we are
     */
    public boolean[] ballActive;

    public AbstractNoiseMeter(Context context) {
        super(context);

        initViews(context);
    }

    public AbstractNoiseMeter(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public AbstractNoiseMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Seven balls; initViews reads this once, so the list and array sizes follow whatever an
     * override returns.
     */
    public int getItems() {
        return 7;
    }

    public abstract int getSpaceSizeInPx();

    public abstract int getBallSizeInPx();

    /**
     * currentItem is not used here; an override can use it to choose a colour by position.
     */
    public void tintActiveView(int currentItem, ImageView ball) {
        ball.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), getActiveColor())));
    }

    /**
     * @return - get the inactive color for the items on defined position
     */
    public abstract @ColorRes
    int getInActiveColor();

    /**
     * @return - get the active color for the items on defined position
     */
    public abstract @ColorRes
    int getActiveColor();

    /**
     * Runs inside the constructor, before subclass fields are initialized, so subclass overrides
     * of getItems and the size and colour getters must not depend on subclass instance fields.
     */
    public final void initViews(Context context) {
        this.context = context;
        this.itemCount = getItems();
        ballActive = new boolean[itemCount];

        int space = getSpaceSizeInPx();
        LayoutParams spacerParam = new LayoutParams(space, space);
        for (int i = 0; i < itemCount; i++) {
            ImageView ball = getSingleView();
            // A vertical layout inserts each new view at index 0, so later balls stack above
            // earlier ones and the meter fills from the bottom up. Orientation is whatever the
            // superclass constructor read from the attributes.
            if (getOrientation() == LinearLayout.VERTICAL) {
                this.addView(ball, 0);
            }else{
                this.addView(ball);
            }

            // A spacer follows every ball but the last, so seven balls get six gaps; a space of
            // zero or less adds none.
            boolean isLast = i == itemCount - 1;
            boolean addSpace = space > 0;
            if (addSpace && !isLast) {
                View spacer = new View(context);
                spacer.setLayoutParams(spacerParam);
                if (getOrientation() == LinearLayout.VERTICAL) {
                    this.addView(spacer, 0);
                }else{
                    this.addView(spacer);
                }
            }
            ballViews.add(ball);
            ballActive[i] = false;
        }

        // The layout editor previews the meter at 0.3, which lights three of seven balls; at run
        // time all balls start dark.
        if (isInEditMode()) {
            setNoiseLevel(0.3d);
        } else {
            setShowLevelInternal(0);
        }
    }

    private ImageView getSingleView() {
        ImageView ball = new ImageView(context);
        ball.setImageResource(R.drawable.noise_level_active_vect);
        ball.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ball.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), getInActiveColor())));

        LayoutParams params = new LayoutParams(getBallSizeInPx(), getBallSizeInPx());
        ball.setLayoutParams(params);
        ball.setAdjustViewBounds(true);
        return ball;
    }

    /**
     * Expects a fraction: 0.3 becomes 30 and 1.0 becomes 100.
     */
    public void setNoiseLevel(double multiplier) {
        setShowLevelInternal((int) Math.round(multiplier * 100));
    }

    public void setShowLevelInternal(int showLevel) {
        // Each ball covers 100/itemCount points, and a band that is only partly reached still
        // lights its ball. With seven balls, 30 / 14.29 = 2.1, which rounds up to 3, so balls 0 to
        // 2 light; 0 lights none; 100 or more lights all.
        int modulatorCoeficient = (int) Math.ceil(showLevel / (100f / itemCount));

        for (int i = 0; i < itemCount; i++) {
            if (i < modulatorCoeficient) { // light up
                // Only balls whose state flips are retinted, so repeating the same level changes
                // nothing.
                if (!ballActive[i]) {
                    tintActiveView(i, ballViews.get(i));
                    ballActive[i] = true;
                }
            } else { // turn off
                if (ballActive[i]) {
                    ballViews.get(i).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), getInActiveColor())));
                    ballActive[i] = false;
                }
            }
        }
    }
}
