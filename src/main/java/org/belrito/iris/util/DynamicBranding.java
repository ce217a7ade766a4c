/*
 * Applies server-provided branding to the app's colors, strings, logo and drawables, all held in
 * static fields. applyBranding reads the response stored by setBranding and builds two maps: color
 * resource ids to parsed ARGB values, and text names to per-language strings. resolveColor,
 * getLocalizedString and getTextForKey check these maps before falling back to resources, so
 * setBranding must run before applyBranding, and colors resolved earlier reflect only resource
 * defaults. applyBranding ends by storing the image base URL and calling loadLogo. loadLogo uses a
 * cached PNG under storageDir plus imagesFolder if one decodes; otherwise downloadLogo fetches a
 * density-specific file with Glide and writes it back to that cache. The remaining helpers build
 * or recolor drawables and ColorStateLists from resolved colors.
 */
package org.belrito.iris.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DynamicBranding {

    /**
     * Tag passed to Logger for this class's messages.
     */
    private static final String logTag = "org.belrito.iris.util.e";
    /**
     * Keyed by color resource id; setColorOverrides replaces the whole map and clearColorOverrides
     * empties it in place.
     */
    private static Map<Integer, Integer> colorOverrides = new HashMap<>();
    /**
     * The outer key is a branding text name and the inner key a language code; for example
     * "BroadWorks Anywhere" maps to a language-to-string map.
     */
    private static Map<String, Map<String, String>> textStrings = new HashMap<>();
    /**
     * Prefix of every logo download URL; while it is null or empty, loadLogo shows only the
     * placeholder and loadInfoPage skips branding.
     */
    public static String brandingBaseUrl;
    /**
     * Stays null until setBranding runs; while null, getServerUrl and getActionsPath read from
     * PreferenceStore instead.
     */
    private static DynamicBrandingResponse branding;

    /**
     * Subfolder of storageDir where logo files are cached; loadLogo, deleteCachedLogo and
     * downloadLogo build the same path from it.
     */
    public static String imagesFolder = "/Images/";
    /**
     * Filled lazily from AppUtils.getStorageDir by the first loadLogo or deleteCachedLogo call.
     */
    public static String storageDir;


    /**
     * You must call this if you use resolveColor below
     * to make sure we have up to date branding
     *
     * @param colors Map of integer colors to override the default colors with
     */
    public static void setColorOverrides(Map<Integer, Integer> colors) {
        // The map is stored by reference, so clearColorOverrides later empties this same object.
        colorOverrides = colors;
    }

    /**
     * Parse a hex color
     *
     * @param hexColor String hex color
     * @return int -1 if the string is empty, otherwise coded integer color
     */
    public static int parseHexColor(String hexColor) {
        // The first character is dropped without being checked, so the value is expected to start
        // with a prefix such as '#'.
        if (!TextUtils.isEmpty(hexColor)) {
            String hex = hexColor.substring(1);
            // Parsing as a long lets eight-digit values above 0x7FFFFFFF parse; the int cast then
            // keeps their low 32 bits, so "#80336699" becomes 0x80336699.
            int color = (int) Long.parseLong(hex, 16);
            // Six or fewer digits leave the top byte zero, so adding 0xFF000000 sets full alpha:
            // "#336699" becomes 0xFF336699.
            if (hex.length() <= 6) {
                // Always use full opacity if Alpha not specified
                return color + 0xFF000000;
            }
            return color;
        }
        // applyBranding stores a parsed value only when the hex string is non-empty, so this
        // result never reaches the override map.
        return -1;
    }

    /**
     * This looks up an overridden color in our override map
     * if the color is not overridden, the code looks up what is defined
     * in our res/values/colors.xml files
     *
     * @param context - Application Context
     * @param colorResId int - which color are we checking for
     * @return int - Resolved color to use
     */
    public static int resolveColor(Context context, int colorResId) {
        // An override wins even when the resource exists; otherwise the color comes from the app's
        // resources.
        if (colorOverrides.containsKey(colorResId)) {
            return colorOverrides.get(colorResId);
        }
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Replaces the whole map; names absent from the new map fall back to resources on the next
     * lookup.
     */
    public static void setTextStrings(Map<String, Map<String, String>> textStrings) {
        DynamicBranding.textStrings = textStrings;
    }

    /**
     * Given a string resource (e.g. R.string.something), checks to see
     * if the string has been overridden by dynamic branding.
     *
     * @param context - Application Context
     * @param stringResId int - which string are we checking for
     * @return String - Resolved string to display
     */
    public static String getLocalizedString(Context context, int stringResId) {
        String key = "";
        // Only this one string resource can be overridden, and its branding key is the fixed text
        // "BroadWorks Anywhere".
        if (stringResId == R.string.broadworks_anywhere) {
            key = "BroadWorks Anywhere";
            if (textStrings.containsKey(key)) {
                String language = AppUtils.currentLanguage();
                Map<String, String> brandedStrings = textStrings.get(key);
                // Lookup order is the current language, then "en", then the resource; with the
                // language "fr" and only an "en" entry, the English text is returned.
                String preferredString = brandedStrings.get(language);
                // An empty branded string counts as missing, so it falls through to the next
                // choice.
                if (!TextUtils.isEmpty(preferredString)) {
                    return preferredString;
                }
                String defaultString = brandedStrings.get("en");
                if (!TextUtils.isEmpty(defaultString)) {
                    return defaultString;
                }
            }
        }

        // Reached for every other resource id and whenever no non-empty branded text exists.
        return context.getResources().getString(stringResId);
    }

    /**
     * Apply thumb and track tints to a SwitchCompat.
     *
     * @param accentColor The switch active color
     */
    public static void applySwitchTint(SwitchCompat switchView, int accentColor) {
        // The unchecked and disabled colors all derive from SymbolicGray, which can itself be
        // overridden by branding.
        int normalThumbBase = resolveColor(AppUtils.getAppContext(), R.color.SymbolicGray);

        int checkedThumbColor = accentColor;
        // Checked track: branding color at 70%
        int checkedTrackColor = lightenColor(accentColor, 0.70f);

        int uncheckedThumbColor;

        // The unchecked thumb is the gray moved 90% toward white.
        int normalThumbColor = lightenColor(normalThumbBase, 0.90f);
        int normalTrackColor = lightenColor(normalThumbBase, 0.70f);

        // This value fills the disabled row of the thumb list below: the pale gray at 30% of its
        // alpha, so an opaque gray ends up with alpha 77.
        uncheckedThumbColor = multiplyAlpha(normalThumbColor, 0.3f);

        // Build ColorStateLists
        ColorStateList thumbList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{android.R.attr.state_checked},  // checked
                        new int[]{}                               // unchecked
                },
                new int[]{uncheckedThumbColor, checkedThumbColor, normalThumbColor}
        );

        // ColorStateList uses the first row that matches, so the disabled row must stay first; a
        // disabled, checked switch then shows disabled colors. The empty row matches any state and
        // must stay last.
        ColorStateList trackList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{normalTrackColor, checkedTrackColor, normalThumbBase}
        );

        // Both tints are set on the passed view only; nothing is stored for reuse.
        switchView.setThumbTintList(thumbList);
        switchView.setTrackTintList(trackList);
    }

    /**
     * Multiply the alpha of an existing color to make it partially transparent
     */
    public static int multiplyAlpha(int color, float multiplier) {
        // Only alpha is scaled and rounded, while RGB stays the same; alpha 255 times 0.3 is 76.5,
        // which rounds to 77.
        int a = Math.round(Color.alpha(color) * multiplier);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }


    /**
     * Keeps the RGB of hexColorInt and replaces its alpha with a percentage read from an integer
     * resource.
     */
    private static int colorWithOpacityPercent(Context context, int opacityResId, int hexColorInt) {
        int percent = context.getResources().getInteger(opacityResId);
        // Only the upper bound is clamped; percentages up to 100 keep alpha within 0 to 255.
        percent = Math.min(percent, 100); // clamp to avoid overflow
        // The cast truncates, so 50% gives 127 rather than 128.
        int alpha = (int) (percent * 2.55f); // convert % to 0-255
        return Color.argb(alpha, Color.red(hexColorInt), Color.green(hexColorInt), Color.blue(hexColorInt));
    }


    /**
     * Lighten a color by mixing it with white.
     *
     * @param color  Base color
     * @param amount 0.0 = no change, 1.0 = fully white
     * @return Lightened color
     */
    public static int lightenColor(int color, float amount) {
        // Alpha is carried over unchanged; only RGB is blended.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Blend toward white
        r = (int) ((r * (1 - amount) / 255 + amount) * 255);
        g = (int) ((g * (1 - amount) / 255 + amount) * 255);
        b = (int) ((b * (1 - amount) / 255 + amount) * 255);

        return Color.argb(Color.alpha(color), r, g, b);
    }

    /**
     * Scales each RGB channel by factor and keeps alpha; 0.85 turns a channel of 200 into 170, and
     * factors above 1 brighten, capped at 255 below.
     */
    public static int darkenColor(int color, float factor) {
        // Extract channels
        int alpha = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Multiply each channel
        r = Math.round(r * factor);
        g = Math.round(g * factor);
        b = Math.round(b * factor);

        // Clamp to 255
        r = Math.min(r, 255);
        g = Math.min(g, 255);
        b = Math.min(b, 255);

        return Color.argb(alpha, r, g, b);
    }


    /**
     * Update a view's StateListDrawable background with branding colors,
     * using the selector color for all states but the last one
     * and the avatar background color for the last one
     *
     * @param context - Application Context
     * @param view - View with a StateListDrawable background
     */
    public static void applySelectorBackground(Context context, View view) {
        // The background must be a StateListDrawable whose children are GradientDrawables, because
        // applyStateListColors casts to both types.
        Drawable background = view.getBackground();

        applyDrawableColors(context, background,
                R.color.selector_color,
                R.color.AvatarBackground);
    }

    /**
     * Update a buttons background drawable with branding color
     *
     * @param context - Application Context
     * @param button  - Button with a background drawable
     */
    public static void applyButtonBackground(Context context, Button button) {
        Drawable background = button.getBackground();

        // Mutating first stops the recolor from spreading to other views that loaded the same
        // drawable resource.
        background.mutate();

        // ContentBackground fills the default states, selector_color fills the second child, and
        // AvatarBackground fills the last child and draws the stroke.
        applyStateListColors(context, background,R.color.ContentBackground,
                                                          R.color.AvatarBackground,
                                                          R.color.AvatarBackground,
                                                          R.color.selector_color);

    }

    /**
     * Update a buttons background drawable with reverse branding color
     *
     * @param context - Application Context
     * @param button  - Button with a background drawable
     */
    public static void applyReverseButtonBackground(Context context, Button button) {
        Drawable background = button.getBackground();

        // This is the reverse of the regular scheme: PrimaryButtonReverse fills every child except
        // the last, which gets PrimaryButton.
        applyDrawableColors(context, background, R.color.PrimaryButtonReverse,
                R.color.PrimaryButton);
    }

    /**
     * The color argument is a resource id, passed through resolveColor.
     */
    public static void setViewBackgroundColor(Context context, View view, int color) {
        // Get the background's colors and update.
        GradientDrawable background = (GradientDrawable) view.getBackground();
        // A cast of null succeeds in Java, so a missing background reaches this check, but a
        // background of another type throws ClassCastException at the cast.
        if (background != null) {
            background.setColor(resolveColor(context, color));
        }
    }

    /**
     * Update the GradientDrawable states of a StateListDrawable with two colors,
     * the selected color for the last state and the default color for all other states
     *
     * @param context - Application Context
     * @param drawable - StateListDrawable to recolor
     */
    public static void applyDrawableColors(Context context, Drawable drawable, int defaultColor, int selectedColor) {
        // Passing -1 for both the stroke and the dialpad color turns those options off in
        // applyStateListColors.
        applyStateListColors(context, drawable,
                defaultColor,
                selectedColor,
                -1,
                -1);
    }

    /**
     * A null button, or any background that is not a GradientDrawable, is left unchanged.
     */
    public static void applyPrimaryButtonFill(Context context, Button button) {
        if (button == null) return;

        Drawable background = button.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) background;
            int primaryColor = resolveColor(context, R.color.PrimaryButton);
            shape.setColor(primaryColor);
        }
    }


    /**
     * Update the GradientDrawable states of a StateListDrawable,
     * using the selected color for the last state, the dialpad color (if not -1) for the second state
     * and the default color for all other states. Also adds a stroke if the stroke color is not -1.
     *
     * @param context - Application Context
     * @param drawable - StateListDrawable to recolor
     */
    public static void applyStateListColors(Context context, Drawable drawable,
                                            int defaultColor, int selectedColor, int strokeColor, int dialpadColor) {
        // Recolors the GradientDrawable children held in the drawable's constant state, in the
        // order the states were declared. With four children and a dialpad color set, child 0 gets
        // the default, child 1 the dialpad color, child 2 the default and child 3 the selected
        // color. With two children, child 1 is last and gets the selected color.
        StateListDrawable stateBack = (StateListDrawable) drawable;

        DrawableContainer.DrawableContainerState drwCont = (DrawableContainer.DrawableContainerState) stateBack.getConstantState();
        int numLayers = drwCont.getChildCount();

        // The loop runs to getChildCount instead of the array length, so extra unused slots are
        // not visited.
        Drawable[] children = drwCont.getChildren();
        for (int k = 0; k < numLayers; ++k) {
            GradientDrawable shape;
            // A child of any other type throws ClassCastException; null children are skipped.
            shape = (GradientDrawable) children[k];

            if ((shape != null)) {
                // The last child is treated as the selected state, whatever state it was declared
                // with.
                if (k != numLayers - 1) {
                    if(k == 1 && (dialpadColor != -1)) {
                        shape.setColor(resolveColor(context, dialpadColor));
                    } else {
                        shape.setColor(resolveColor(context, defaultColor));
                    }
                } else {
                    shape.setColor(resolveColor(context, selectedColor));
                }

                if ((strokeColor != -1)) {
                    // One dp converted to pixels with the system density and truncated, so a
                    // density of 2.75 gives a 2-pixel stroke.
                    int w = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
                    shape.setStroke(w, resolveColor(context, strokeColor));
                }
            }
        }
    }

    public static void tintImage(ImageView img, int selectionColor) {
        // The color is passed to AppUtils.tintDrawable as given; it does not go through
        // resolveColor here.
        Drawable drawable = img.getDrawable();
        AppUtils.tintDrawable(drawable, selectionColor);
    }

    /**
     * Update the ColorDrawable states of a StateListDrawable with two colors,
     * the selected color for the last state and the default color for all other states
     *
     * @param context - Application Context
     * @param drawable - StateListDrawable to recolor
     */
    public static void applyColorDrawableColors(Context context, Drawable drawable, int defaultColor, int selectedColor) {
        // Works like applyStateListColors, but the children must be ColorDrawables, and there is
        // no stroke or dialpad option.
        StateListDrawable stateBack = (StateListDrawable) drawable;

        DrawableContainer.DrawableContainerState drwCont = (DrawableContainer.DrawableContainerState) stateBack.getConstantState();
        int numLayers = drwCont.getChildCount();

        Drawable[] children = drwCont.getChildren();
        for (int k = 0; k < numLayers; ++k) {
            ColorDrawable colorDrawable;
            colorDrawable = (ColorDrawable) children[k];

            if ((colorDrawable != null)) {
                if (k != numLayers - 1) {
                    colorDrawable.setColor(resolveColor(context, defaultColor));
                } else {
                    colorDrawable.setColor(resolveColor(context, selectedColor));
                }
            }
        }
    }

    /**
     * Deletes the cached logo so the next loadLogo call cannot use it and has to download again.
     */
    public static void deleteCachedLogo(Context context) {
        if (storageDir == null) {
            storageDir = AppUtils.getStorageDir();
        }

        String fileName = null;
        int[] logoIds = new int[]{R.drawable.logo_top};

        for (int i = 0; i < logoIds.length; i++) {
            // logo_top is the only id in the array, so fileName is always "logo-top" when it is
            // used.
            if (logoIds[i] == R.drawable.logo_top) {
                fileName = "logo-top";
            }

            // Builds the same path that loadLogo reads and downloadLogo writes.
            File imageFolder = new File(storageDir, imagesFolder);
            File imageFile = new File(imageFolder, fileName);
            if (imageFile.exists()) {
                imageFile.delete();
            }
        }
    }

    /**
     * A cached file on disk takes precedence over the network. If reading or decoding it fails,
     * the code falls through to downloading.
     */
    public static void loadLogo(Context context, final ImageView logo, int preferredPlaceholder) {
        // The image directory is created only on the first call, when storageDir is first filled.
        if (storageDir == null) {
            storageDir = AppUtils.getStorageDir();

            AppUtils.createDirectory(storageDir, imagesFolder);
        }

        // With no base URL there is no branded logo, so the placeholder is shown and nothing is
        // read or downloaded.
        if (TextUtils.isEmpty(brandingBaseUrl)) {
            if (logo != null) {
                logo.setImageDrawable(ContextCompat.getDrawable(context, preferredPlaceholder));
            }
            return;
        }

        // Only logo_top has a cache file name; other placeholder ids just display themselves.
        String fileName = getLogoFileName(preferredPlaceholder);
        if (fileName == null) {
            logo.setImageDrawable(ContextCompat.getDrawable(context, preferredPlaceholder));
            return;
        }

        File imageFolder = new File(storageDir, imagesFolder);
        File imageFile = new File(imageFolder, fileName);
        // A cached file blocks any download: once "logo-top" exists and decodes, a new base URL
        // does not refresh it until deleteCachedLogo removes it.
        if (imageFile.exists()) {
            try {
                Bitmap bmImg = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                // A file that does not decode is downloaded again, as a failed read is.
                if (bmImg != null) {
                    if (logo != null) {
                        logo.setImageBitmap(bmImg);
                    }

                    return;
                }
            } catch (Exception ex) {
                Logger.error(logTag, ex.getMessage(), ex);
            }
        }

        // Reached when there is no cached file, the file fails to decode, or reading it throws.
        loadLogoUrl(context, fileName, logo, preferredPlaceholder);
    }

    /**
     * logo may be null, as when applyBaseUrl calls loadLogo; the download then only refreshes the
     * disk cache.
     */
    public static void loadLogoUrl(Context context, String fileName, final ImageView logo, int preferredPlaceholder) {
        // Default downloading without callback
        downloadLogo(context, fileName, logo, preferredPlaceholder, null);
    }

    /**
     * Downloads the density-specific logo with Glide, shows it on logo if one is given, and caches
     * it as a PNG under the same file name that loadLogo reads. The callback runs once on either
     * path: posted after the cache write succeeds or fails, or run directly after a failed load.
     */
    public static void downloadLogo(Context context, final String fileName, final ImageView logo, final int preferredPlaceholder, final Runnable callBackObject) {
        final com.bumptech.glide.request.target.SimpleTarget target = new com.bumptech.glide.request.target.SimpleTarget<BitmapDrawable>() {
            @Override
            public void onResourceReady(final BitmapDrawable drawable, com.bumptech.glide.request.transition.Transition<? super BitmapDrawable> transition) {
                Logger.debug(logTag, "onResource ready");
                Bitmap bitmap = drawable.getBitmap();
                // A no-argument Handler binds to the looper of the thread that delivers the
                // result, so the callback posted later from the worker thread runs back on that
                // thread.
                final Handler h = new Handler();
                if (logo != null) {
                    logo.setImageBitmap(bitmap);
                }

                // Cache the downloaded logo on disk, then notify the caller on the original thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File imageFolder = new File(storageDir, imagesFolder);
                        File imageFile = new File(imageFolder, fileName);
                        // Any old copy is deleted first, so after a failed write the cache may be
                        // empty rather than stale.
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }

                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(imageFile);
                            // PNG output keeps the bitmap without loss; a read failure later just
                            // leads to another download.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                        } catch (Exception e) {
                            Logger.error(logTag, e.getMessage(), e);
                        } finally {
                            // Closed whether or not the write succeeded.
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    Logger.error(logTag, e.getMessage(), e);
                                }
                            }
                            // Posting from the finally block means the caller hears back even when
                            // opening, writing or closing the file fails.
                            if (callBackObject != null) {
                                h.post(callBackObject);
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                Logger.warn(logTag, "onLoadFailed: Glide error");
                // Glide was unable to find this resource, falling back to placeholder
                if (logo != null) {
                    // The failure path shows the placeholder and runs the callback directly,
                    // without the worker thread or the Handler.
                    logo.setImageDrawable(ContextCompat.getDrawable(context, preferredPlaceholder));
                }
                if (callBackObject != null) {
                    callBackObject.run();
                }
            }
        };

        // The name has the form fileName-bucket.png followed by "?timestamp" and the current
        // milliseconds, for example "logo-top-xhdpi.png" for density 2.0. The changing query makes
        // each URL unique, so a URL-keyed cache never answers the request. brandingBaseUrl is
        // joined with no separator, so it must end with one.
        String imageName = String.format("%s-%s.png", fileName, getDensityBucket(context)) + "?timestamp" + System.currentTimeMillis();
        String imageUrl = brandingBaseUrl + imageName;
        Logger.debug(logTag, "Downloading logo image " + imageUrl);
        try {
            // Glide.with rejects a destroyed Activity context by throwing; the exception is
            // logged, and neither the placeholder nor the callback runs then.
            Glide.with(context).load(imageUrl).into(target);
        } catch (Exception ex) {
            Logger.debug(logTag, "Glide Exception(Activity might be destroyed)");
            Logger.error(logTag, ex.getMessage(), ex);
        }
    }

    public static void applyBaseUrl(String baseUrl) {
        // The URL is stored before the logo load because loadLogo reads the field.
        brandingBaseUrl = baseUrl;

        Context ctx = AppUtils.getAppContext();

        // Passes no view, so this only fills the cache: it returns at once if the URL is empty or
        // a cached logo decodes, and downloads otherwise.
        loadLogo(ctx, null, R.drawable.logo_top);
    }

    /**
     * Returns null for any id other than logo_top, and callers then fall back to the placeholder.
     */
    public static String getLogoFileName(int preferredPlaceholder) {
        String fileName = null;
        if (preferredPlaceholder == R.drawable.logo_top) {
            fileName = "logo-top";
        }
        return fileName;
    }

    public static void loadInfoPage(WebView infoView, Context context) {
        if (TextUtils.isEmpty(brandingBaseUrl)) {
            // Just load what we have if no branding
            infoView.loadDataWithBaseURL("file:///android_res/raw/", readRawResource(R.raw.info, context), "text/html", null, null);
        } else {
            // We have branding
            infoView.getSettings().setAllowFileAccess(true);
            // File access and JavaScript are turned on because the appended script points the
            // page's first image at the cached logo file on disk.
            infoView.getSettings().setAllowFileAccessFromFileURLs(true);
            infoView.getSettings().setAllowContentAccess(true);
            infoView.getSettings().setJavaScriptEnabled(true);

            // This local copy is read fresh from AppUtils and hides the static field, so this
            // method works even before loadLogo has filled it.
            String storageDir = AppUtils.getStorageDir();
            File imageFolder = new File(storageDir, imagesFolder);
            File imageFile = new File(imageFolder, "logo-top");

            String info = readRawResource(R.raw.info, context);
            if (imageFile.exists()) {
                // Added only when a cached logo exists; otherwise the page keeps its own image.
                info += "<script>document.getElementsByTagName('img')[0].src = 'file://" + imageFile.getAbsolutePath() + "';</script>";
            }

            // A null MIME type makes WebView treat the data as text/html.
            infoView.loadDataWithBaseURL("file:///android_res/raw/", info, null, null, null);
        }

    }

    public static String readRawResource(int resourceId, Context context) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        if (inputStream != null) {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            byte[] html = AppUtils.readBytes(inputStream);
            return new String(html);
        }
        return null;
    }

    public static String getDensityBucket(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Buckets are chosen by lower bound, so a device between two buckets rounds down: 2.625
        // and 2.75 both give "xhdpi", 3.5 gives "xxhdpi".
        double density = dm.density;
        if (density >= 4.0) {
            return "xxxhdpi";
        } else if (density >= 3.0) {
            return "xxhdpi";
        } else if (density >= 2.0) {
            return "xhdpi";
        } else if (density >= 1.5) {
            return "hdpi";
        } else if (density >= 1.0) {
            return "mdpi";
        } else {
            return "ldpi";
        }
    }

    public static void applyBranding(Context context) {
        // Does nothing unless setBranding supplied a response that has a branding body.
        if (branding != null && branding.getBranding() != null) {
            Map<Integer, Integer> colorMap = new HashMap<>();
            Map<String, Map<String, String>> textMap = new HashMap<>();

            // Branding color names must match color resource names in this package. Names with no
            // match (identifier 0) and empty colors are dropped.
            for (DynamicBrandingResponse.Color color : branding.getBranding().getColors()) {
                // Colors are matched by resource name in the app package; a branding color named
                // "PrimaryButton" lands on R.color.PrimaryButton.
                int identifier =
                        context.getResources().getIdentifier(color.getName(), "color", context.getPackageName());
                if (identifier != 0) {
                    // parseHexColor runs before the empty check, but an empty hex only yields -1,
                    // which the check then keeps out of the map.
                    int finalColor = DynamicBranding.parseHexColor(color.getHex());
                    if (!TextUtils.isEmpty(color.getHex())) {
                        colorMap.put(identifier, finalColor);
                    }
                }
            }

            // If ChatPrimaryText or SecondaryGradient is missing, default to PrimaryBackground
            // If AccentText or MenuIcon is missing, default to PrimaryButton
            if (colorMap.containsKey(R.color.PrimaryBackground)) {
                if (!colorMap.containsKey(R.color.ChatPrimaryText)) {
                    colorMap.put(R.color.ChatPrimaryText, colorMap.get(R.color.PrimaryBackground));
                }
                if (!colorMap.containsKey(R.color.SecondaryGradient)) {
                    colorMap.put(R.color.SecondaryGradient, colorMap.get(R.color.PrimaryBackground));
                }
            }

            if (colorMap.containsKey(R.color.PrimaryButton)) {
                if (!colorMap.containsKey(R.color.AccentText)) {
                    colorMap.put(R.color.AccentText, colorMap.get(R.color.PrimaryButton));
                }
                if (!colorMap.containsKey(R.color.MenuIcon)) {
                    colorMap.put(R.color.MenuIcon, colorMap.get(R.color.PrimaryButton));
                }
            }

            // Replaces the whole override map, so colors missing from this response go back to
            // their resource values.
            DynamicBranding.setColorOverrides(colorMap);

            // Entries are grouped by name and then by language; if a name and language pair
            // repeats, the last entry wins.
            for (DynamicBrandingResponse.Text text : branding.getBranding().getText()) {
                Map<String, String> languageMap = textMap.get(text.getName());

                if (languageMap == null) {
                    languageMap = new HashMap<>();
                    textMap.put(text.getName(), languageMap);
                }

                languageMap.put(text.getLanguage(), text.getString());
            }

            DynamicBranding.setTextStrings(textMap);

            DynamicBrandingResponse.Image image = branding.getBranding().getImages();

            // A response with no image section leaves baseUrl null, and applyBaseUrl then shows
            // only placeholders from then on.
            String baseUrl = null;
            if (image != null) {
                baseUrl = image.getSrc();
            }

            // The response decides this flag, and the bool resource is passed in as its fallback;
            // the result is stored under "secureInputText".
            boolean usernameAndPasswordPasteEditActionEnabled = branding.getBranding().isUsernameAndPasswordPasteEditActionEnabled(context.getResources().getBoolean(R.bool.usernameAndPasswordPasteEditActionEnabled));
            PreferenceStore.putBoolean("secureInputText", usernameAndPasswordPasteEditActionEnabled);
            // Runs last, after the color and text maps are in place, and starts the logo refresh.
            DynamicBranding.applyBaseUrl(baseUrl);
        }
    }

    public static void setBranding(DynamicBrandingResponse response) {
        branding = response;
    }

    public static DynamicBrandingResponse getBranding() {
        return branding;
    }

    public static String getServerUrl() {
        // Whether a response exists decides the source, not whether its endpoint value is set.
        if (branding == null) {
            return PreferenceStore.getString("uServerAdd",null);
        } else {
            return branding.getXsiEndpointUrl();
        }
    }

    public static String getActionsPath() {
        if (branding == null) {
            // Follows the same rule as getServerUrl: stored preferences are used only while no
            // branding response is held.
            return PreferenceStore.getString("uAction",null);
        } else {
            return branding.getXsiActionsPath();
        }
    }


    public static String getTextForKey(Context context, String key) {
        // Unlike getLocalizedString, the "en" fallback applies only when the current-language
        // entry is absent, not when it is empty; the result is null when the key or both entries
        // are missing.
        Map<String, String> map = textStrings.get(key);
        if (map != null) {
            String preferredString = map.get(AppUtils.currentLanguage());

            if (preferredString == null) {
                preferredString = map.get("en");
            }

            return preferredString;
        }

        return null;
    }


    public static void clearColorOverrides() {
        // Empties the map in place, so any caller still holding the map passed to
        // setColorOverrides sees it emptied too.
        if (colorOverrides != null) {
            colorOverrides.clear();
        }
    }

    /**
     * Options for voicemail cell colors.
     */
    public static int getNormalCellColor(final Context context) {

        // CellSelectedBackground with its alpha replaced by the vm_normal percentage, so branding
        // changes the hue while the resource sets the opacity.
        return colorWithOpacityPercent(context, R.integer.vm_normal, DynamicBranding.resolveColor(context,R.color.CellSelectedBackground));
    }

    /**
     * Builds the selected voicemail cell: a rounded rectangle of CellSelectedBackground at the
     * vm_selected opacity, outlined with SecondaryBackground. Corner radius and stroke width come
     * from dimension resources in pixels.
     */
    public static LayerDrawable createSelectedCellDrawable(final Context context) {

        GradientDrawable mGradient = new GradientDrawable();
        mGradient.setShape(GradientDrawable.RECTANGLE);

        int radius = context.getResources().getDimensionPixelSize(R.dimen.vm_selected_corner_radius);
        mGradient.setCornerRadius(radius);
        int tintCellSelected = colorWithOpacityPercent(context, R.integer.vm_selected, DynamicBranding.resolveColor(context,R.color.CellSelectedBackground));
        mGradient.setColor(tintCellSelected);

        int borderWidthInPx = context.getResources().getDimensionPixelSize(R.dimen.vm_selected_stroke_width);
        int borderColor = DynamicBranding.resolveColor(context, R.color.SecondaryBackground);
        mGradient.setStroke(borderWidthInPx, borderColor);

        return new LayerDrawable(new Drawable[]{mGradient});
    }

    /**
     * Wraps one rounded rectangle in a single-layer LayerDrawable.
     */
    private static LayerDrawable createRoundedDrawable(int color, float corners) {
        GradientDrawable mGradient = new GradientDrawable();
        mGradient.setShape(GradientDrawable.RECTANGLE);
        mGradient.setCornerRadius(corners);
        mGradient.setColor(color);
        return new LayerDrawable(new Drawable[]{mGradient});
    }

    private static StateListDrawable createRoundedStateDrawable(Context context, int cornerRadius) {
        StateListDrawable mStateListDrawable = new StateListDrawable();

        int textColor = DynamicBranding.resolveColor(context,R.color.PrimaryContentText);
        // Alpha 20 out of 255, about 8% of the primary text color, gives a faint fill that follows
        // the text color.
        int drawableColor = Color.argb(20, Color.red(textColor), Color.green(textColor), Color.blue(textColor));

        // Both drawables are built from the same color and radius.
        LayerDrawable selectedDrawable = createRoundedDrawable(drawableColor, cornerRadius);
        LayerDrawable normalDrawable = createRoundedDrawable(drawableColor, cornerRadius);

        int[] pressedState = {android.R.attr.state_pressed};
        int[] focusedState = {android.R.attr.state_focused};
        int[] notFocusedState = {-android.R.attr.state_focused};
        int[] notEnabledState = {-android.R.attr.enabled};
        int[] enabledState = {android.R.attr.enabled};

        // StateListDrawable picks the first entry whose state set matches, so the order of these
        // calls decides which drawable is chosen.
        mStateListDrawable.addState(focusedState, selectedDrawable);
        mStateListDrawable.addState(notFocusedState, normalDrawable);
        mStateListDrawable.addState(pressedState, selectedDrawable);
        mStateListDrawable.addState(enabledState, normalDrawable);
        mStateListDrawable.addState(notEnabledState, normalDrawable);

        // The wildcard entry is added last so that it matches only when no earlier entry does.
        mStateListDrawable.addState(StateSet.WILD_CARD, normalDrawable);
        return mStateListDrawable;
    }

    public static void applyEditTextBranding(EditText editText) {
        Context mContext = editText.getContext();

        // Add border
        editText.measure(0, 0);
        int height = editText.getMeasuredHeight();

        // Half the height gives fully rounded ends, for example a radius of 48 for a height of 96;
        // a height of 0 gives square corners.
        int cornerRadius = height > 0 ? height >> 1 : height;

        StateListDrawable back = createRoundedStateDrawable(mContext, cornerRadius);

        editText.setBackground(back);

        // The cursor is tinted with PrimaryBackground, resolved through the override map.
        int color = DynamicBranding.resolveColor(mContext, R.color.PrimaryBackground);

        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Get the drawable and set a color filter
            Drawable[] drawables = new Drawable[2];

            // The editor's cursor field holds an array of two drawables, so both slots are filled
            // with separately loaded copies tinted with SRC_IN.
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            for (int i = 0; i < drawables.length; i++) {
                drawables[i] = ContextCompat.getDrawable(mContext, drawableResId);
                drawables[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            field.set(editor, drawables);
        } catch (Exception e) {
            Logger.error("DynamicBranding", "applyEditTextBranding() failed", e);
        }
    }


    /**
     * Enabled text uses PrimaryButton and disabled text uses the same color at half its alpha.
     */
    public static ColorStateList createPrimaryButtonTextColors(Context context) {
        int enabledTextColor = DynamicBranding.resolveColor(context,R.color.PrimaryButton);
        int disabledTextColor = DynamicBranding.multiplyAlpha(DynamicBranding.resolveColor(context,R.color.PrimaryButton), 0.5f);
        // The wildcard row is a fallback for states that neither earlier row matches.
        int backgroundColor = DynamicBranding.resolveColor(context, android.R.color.transparent);

        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},   // enabled
                        new int[]{-android.R.attr.state_enabled},  // not enabled
                        StateSet.WILD_CARD                         // default fallback
                },
                new int[]{enabledTextColor, disabledTextColor, backgroundColor}
        );
    }

    public static ColorStateList createReverseButtonTextColors(Context context) {
        // Works the same way as createPrimaryButtonTextColors, but with PrimaryButtonReverse as
        // the base color.
        int enabledTextColor = DynamicBranding.resolveColor(context,R.color.PrimaryButtonReverse);
        int disabledTextColor = DynamicBranding.multiplyAlpha(DynamicBranding.resolveColor(context,R.color.PrimaryButtonReverse), 0.5f);
        int backgroundColor = DynamicBranding.resolveColor(context, android.R.color.transparent);

        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},   // enabled
                        new int[]{-android.R.attr.state_enabled},  // not enabled
                        StateSet.WILD_CARD                         // default fallback
                },
                new int[]{enabledTextColor, disabledTextColor, backgroundColor}
        );
    }

    public static void applyLoginButtonDisabledStyle(Context context, Button loginButton) {
        // Shared corner radius from @dimen/button_height
        int cornerRadiusPx = context.getResources().getDimensionPixelSize(R.dimen.button_height) / 2;

        int enabledBg = DynamicBranding.resolveColor(context,R.color.SymbolicGreen);
        int disabledBgBase = DynamicBranding.resolveColor(context,R.color.SymbolicBlack);
        // The disabled background is SymbolicBlack with alpha from the
        // loginbutton_disabled_background_opacity percentage.
        int disabledBg = colorWithOpacityPercent(context, R.integer.loginbutton_disabled_background_opacity, disabledBgBase);

        int disabledTextBase = DynamicBranding.resolveColor(context, R.color.SecondaryContentText);
        int enabledText = DynamicBranding.resolveColor(context, R.color.PrimaryButtonReverse);
        // The disabled text alpha comes from its own percentage resource, separate from the
        // background's.
        int disabledText = colorWithOpacityPercent(context, R.integer.loginbutton_disabled_text_opacity, disabledTextBase);

        // Background Drawable
        StateListDrawable background = createButtonStateDrawable(enabledBg, disabledBg, cornerRadiusPx);

        // Text Color
        ColorStateList textColor = createColorStateList(disabledText, enabledText);

        // Apply
        loginButton.setTextColor(textColor);
        // Replaces both the text colors and the background with new objects, so whatever drawable
        // the button had before is dropped.
        loginButton.setBackground(background);
    }

    /**
     * Three states in first-match order: disabled first, so a disabled button never shows as
     * pressed; pressed next; the empty set last, matching everything else.
     */
    private static StateListDrawable createButtonStateDrawable(int enabledColor, int disabledColor, int radiusPx) {
        StateListDrawable drawable = new StateListDrawable();

        int[] disabledState = new int[]{-android.R.attr.state_enabled};
        int[] pressedState = new int[]{android.R.attr.state_pressed};
        int[] defaultState = new int[]{};

        GradientDrawable disabled = createRoundedRect(disabledColor, radiusPx);
        // The pressed fill is the enabled color darkened to 85%, so a channel of 200 becomes 170.
        GradientDrawable pressed = createRoundedRect(darkenColor(enabledColor, 0.85f), radiusPx);
        GradientDrawable normal = createRoundedRect(enabledColor, radiusPx);

        drawable.addState(disabledState, disabled);
        drawable.addState(pressedState, pressed);
        drawable.addState(defaultState, normal);

        return drawable;
    }

    /**
     * Returns one rounded rectangle filled with the given color and radius.
     */
    private static GradientDrawable createRoundedRect(int color, float radiusPx) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setCornerRadius(radiusPx);
        return shape;
    }

    private static ColorStateList createColorStateList(int disabledColor, int enabledColor) {
        // The disabled row must come before the empty row, because the empty row matches every
        // state.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},  // Disabled state
                new int[]{}                                // Default (enabled or other states)
        };

        int[] colors = new int[]{
                disabledColor,
                enabledColor
        };

        return new ColorStateList(states, colors);
    }
}
