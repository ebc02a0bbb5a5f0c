/*
 * Replaces the button's typeface with an asset font chosen from the default locale and the
 * requested text style. It also turns off all-caps, removes the state list animator and tightens
 * line spacing. Only the two constructors that take an AttributeSet run setTypeface(AttributeSet),
 * and they run it after the superclass has applied the XML attributes, so getTypeface already
 * reflects them.
 */
package service.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatButton;

import java.util.Locale;

public class ButtonCustomRSU extends AppCompatButton {

    public ButtonCustomRSU(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(attrs);
    }

    public ButtonCustomRSU(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(attrs);
    }

    /**
     * This constructor skips setTypeface, so a button built in code keeps the theme typeface and
     * the all-caps setting.
     */
    public ButtonCustomRSU(Context context) {
        super(context);
    }

    // Picks the asset font from the locale and the text style, then applies it.
    private void setTypeface(AttributeSet attrs) {
        // Runs first, so the text shows as written whatever the button theme sets.
        this.setAllCaps(false);
        int style = 0;

        // Removing the animator drops the press elevation change from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setStateListAnimator(null);

        // In the layout editor before Lollipop, the method stops here and keeps the default
        // typeface.
        if (isInEditMode()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                return;
        }


        // style stays 0 (normal) when no attribute set is given or textStyle is absent.
        if (attrs != null) {
            int[] attrsArray = new int[] {
                    android.R.attr.textStyle, // 0
            };
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, attrsArray);
            style = typedArray.getInt(0, 0);
            typedArray.recycle();
        }

        Typeface tf = getTypeface();
        String fontName = null;

            // Japanese locale uses its own font
            if (Locale.getDefault().equals(Locale.JAPANESE) || Locale.getDefault().equals(Locale.JAPAN)) {
                // equals compares the whole locale, so only a default of plain "ja" or "ja_JP"
                // picks this font, and "ja" with any other country falls to the RSU branch.
                fontName = "fonts/SawarabiGothic-Regular.ttf";
            } else {  //RSU font for other language (Default Font)
                if (tf != null) {
                    // Both the current typeface style and the XML style are tested, and
                    // BOLD_ITALIC comes first because its bits contain both BOLD and ITALIC. For
                    // example, a style of 3 takes the first branch, 2 the second and 1 the third.
                    if (((tf.getStyle() & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC) ||
                            ((style & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC)) {
                        fontName = "THSarabun-BoldItalic.ttf";
                    } else if (((tf.getStyle() & Typeface.ITALIC) == Typeface.ITALIC) ||
                            ((style & Typeface.ITALIC) == Typeface.ITALIC)) {
                        fontName = "fonts/RSU_Light.ttf";
                    } else if (((tf.getStyle() & Typeface.BOLD) == Typeface.BOLD) ||
                            ((style & Typeface.BOLD) == Typeface.BOLD)) {
                        fontName = "fonts/RSU_BOLD.ttf";
                    } else {
                        fontName = "fonts/RSU_Regular.ttf";
                    }
                } else {
                    fontName = "fonts/RSU_Regular.ttf";
                }
            }

            // The asset is loaded again for every button, and a path that is not in the assets
            // makes createFromAsset throw a RuntimeException.
            tf = Typeface.createFromAsset(getContext().getAssets(), fontName);
        setTypeface(tf);

        // Tighten line spacing by 5dp on Android 4.4 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The negative spacing shrinks each line, for example -5 × 3 = -15 px at 480 dpi.
            setLineSpacing(getPixelFromDp(getContext(), -5), 1.0f);
        }
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
    }

    /**
     * Scales dp by densityDpi over the 160 dpi baseline, so 10 dp at 240 dpi gives 15 px.
     */
    public float getPixelFromDp(Context context, float dp) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

}
