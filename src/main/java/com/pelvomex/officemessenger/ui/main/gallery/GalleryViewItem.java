/*
 * Draws one square gallery cell whose checked state shrinks its first child slightly and shows a
 * numbered badge. The badge view is looked up once after inflation. setContext must be called
 * before setCheckedAnimated, because the stored context, not the view's own, supplies the theme
 * color and the badge drawable.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pelvomex.officemessenger.AttrStyleable;
import com.pelvomex.officemessenger.R;

public class GalleryViewItem extends FrameLayout {

    private static final CurveInterpolator interpolator = new CurveInterpolator(60, 0);
    private Context context;

    private AppCompatTextView checkBadge;
    private boolean checked = false;
    private boolean initialized = false;

    public GalleryViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Guarded so the lookup runs only once. It needs a child with id checkbox in the inflated
     * layout.
     */
    private void initViews() {
        if (initialized) return;
        initialized = true;
        checkBadge = findViewById(R.id.checkbox);
    }

    public void setContext(Context context) {
        this.context = context;
    }
    
    // Keeps the item square by measuring the height with the width spec
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * A positive number shows the badge on the dot background. Zero or less clears the background
     * and hides it.
     */
    private void setCheckNumber(int number) {
        checkBadge.setText(String.valueOf(number));
        if (number > 0) {
            checkBadge.setBackgroundDrawable(AppCompatResources.getDrawable(
                    context, R.drawable.dot));
            checkBadge.setVisibility(VISIBLE);
        } else {
            checkBadge.setBackgroundColor(0);
            checkBadge.setVisibility(GONE);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The theme color at index 3 of the theme attribute set, or the default color, is applied to
     * the cell and its first child on every call, even when the checked state does not change.
     */
    public void setCheckedAnimated(final boolean value, final boolean animate, int number) {
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(AttrStyleable.THEME_ATTRS);
        int theme = typedArray.getColor(3,
                        ContextCompat.getColor(context, R.color.default_color));
        typedArray.recycle();
        View square = getChildAt(0);
        square.setBackgroundColor(theme);
        setBackgroundColor(theme);
        if (value == checked) return;
        if (value == true) {
            // Checking is refused when number exceeds 20, leaving the cell unchecked and its badge
            // as it was: 20 is accepted, 21 is not.
            if (20 < number)
                return;
            if (animate) {
                square.animate().setInterpolator(interpolator)
                        .scaleY(0.95f)
                        .scaleX(0.95f)
                        .setDuration(200)
                        .start();
            } else {
                square.setScaleX(0.95f);
                square.setScaleY(0.95f);
            }
        } else {
            square.setBackgroundResource(0);
            if (animate) {
                square.animate().scaleY(1).setInterpolator(interpolator).scaleX(1).setDuration(200).start();
            } else {
                square.setScaleX(1.0f);
                square.setScaleY(1.0f);
            }
        }
        // The flag and badge change only after the scale has been set or its 200 ms animation
        // started.
        checked = value;
        setCheckNumber(number);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

}
