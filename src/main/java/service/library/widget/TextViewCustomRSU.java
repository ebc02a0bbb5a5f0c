/*
 * In every constructor, replaces the text view's typeface with an asset font chosen from the
 * default locale and the text style. It then tightens line spacing and turns off font padding. The
 * style comes from the XML attributes when they are given, and from the theme otherwise. Unlike
 * the button, the code-only constructor applies the font too.
 */
package service.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class TextViewCustomRSU extends AppCompatTextView {

    public TextViewCustomRSU(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(attrs);
    }

    public TextViewCustomRSU(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(attrs);
    }

    public TextViewCustomRSU(Context context) {
        super(context);
        // The cast is required because a bare null would be ambiguous between this class's private
        // overload and TextView's setTypeface(Typeface).
        setTypeface((AttributeSet)null);
    }

    // Picks the asset font from the locale and the text style, then applies it.
    private void setTypeface(AttributeSet attrs) {
        // In the layout editor before Lollipop, the method returns early and leaves the default
        // typeface and spacing.
        if (isInEditMode()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                return;
        }

        // style is assigned in both branches. With a null set, the value can come only from the
        // theme, and otherwise it defaults to 0.
        int style;
        if (attrs != null) {
            int[] attrsArray = new int[] {
                android.R.attr.textStyle, // 0
            };
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, attrsArray);
            style = typedArray.getInt(0, 0);
            typedArray.recycle();
        } else {
            int[] attrsArray = new int[] {
                android.R.attr.textStyle, // 0
            };
            TypedArray typedArray = getContext().obtainStyledAttributes(null, attrsArray);
            style = typedArray.getInt(0, 0);
            typedArray.recycle();
        }

        // The superclass constructor has already applied any XML typeface, so its style bits
        // combine with the style read above.
        Typeface tf = getTypeface();
        String fontName = null;

            // Japanese locale uses its own font
            if (Locale.getDefault().equals(Locale.JAPANESE) || Locale.getDefault().equals(Locale.JAPAN)) {
                // Only a default locale equal to "ja" or "ja_JP" selects this font, because equals
                // compares language and country.
                fontName = "fonts/SawarabiGothic-Regular.ttf";
            } else {  //RSU font for other language (Default Font)
                if (tf != null) {
                    // Bold-italic is checked before the single styles because a style of 3 also
                    // contains both the 1 (bold) and 2 (italic) bits.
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

            // createFromAsset throws a RuntimeException if the chosen path is not in the assets.
            tf = Typeface.createFromAsset(getContext().getAssets(), fontName);
        setTypeface(tf);

        // Tighten line spacing by 5dp on versions above Android 4.4
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // This runs only above KitKat and pulls lines closer together, for example -5 × 2 =
            // -10 px at 320 dpi.
            setLineSpacing(getPixelFromDp(getContext(), -5), 1.0f);
        }
        // Turning off font padding drops the extra top and bottom space from the font metrics, so
        // the text sits tight against its bounds.
        setIncludeFontPadding(false);
    }

    /**
     * Same conversion as the button: 5 dp at the 160 dpi baseline stays 5 px.
     */
    public float getPixelFromDp(Context context, float dp) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
