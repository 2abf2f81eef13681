/*
 * A text view that auto-fits its text and loads its typeface from the font name given in the first
 * attrsFont attribute. Typefaces are read from the assets fonts folder and kept in a static map,
 * so each font is loaded only once for all instances. A font that cannot be loaded throws an error
 * that names this class.
 */
package thirdParty;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pelmetia.R;

import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class CustomFontAutofitTextView extends AutofitTextView {

    /**
     * The map is static, so every instance shares it, keyed by the font name exactly as written in
     * the layout.
     */
    private static Map<String, Typeface> MAP_OF_FONT_TYPEFACES = new HashMap<>();

    /**
     * Stays null when the one-argument constructor is used, and init then leaves the typeface
     * unchanged.
     */
    private TypedArray attributesArray; // array for storing attributes

    // constructors
    public CustomFontAutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // get attributes
        this.attributesArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.attrsFont, 0, 0);
        init();
    }

    public CustomFontAutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // get attributes
        this.attributesArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.attrsFont, 0, 0);
        init();
    }

    public CustomFontAutofitTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Layout previews skip font loading and keep the default typeface.
        if (isInEditMode())
            return;
        if (attributesArray != null) {
            try {
                // Index 0 reads the first attribute of the attrsFont styleable; a missing font
                // name skips the font setup.
                final String fontName = attributesArray.getString(0);
                if (fontName != null) {
                    Typeface typeface = MAP_OF_FONT_TYPEFACES.get(fontName);
                    if (typeface == null) {
                        // A font name of Title.ttf loads the asset fonts/Title.ttf.
                        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                        MAP_OF_FONT_TYPEFACES.put(fontName, typeface);
                    }
                    setTypeface(typeface, Typeface.NORMAL);
                }
            } catch (final Exception e) {
                // Any failure, such as a missing asset, becomes a RuntimeException that keeps only
                // the cause's message, so creating the view fails.
                throw new RuntimeException("Problem with " + CustomFontAutofitTextView.class.getName() + ". Check assets & usage in layouts: " + e.getMessage());
            }
        }
    }
}
