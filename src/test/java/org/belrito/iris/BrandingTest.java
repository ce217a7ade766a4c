/*
 * Robolectric tests of DynamicBranding served by IrisServer. They check colours, texts and options
 * applied at sign-in through resolveColor, preferences and the drawer, and follow the logo from
 * download into Images/logo-top, through cache reads, to placeholder fallbacks. Other tests cover
 * the colour parsing and blending helpers, the recolouring of state lists and buttons, the info
 * page WebView, and the server address and localized texts with their fallbacks to preferences and
 * resources. Every test starts with no branding, empty colour overrides and texts, and a torn-down
 * Glide.
 */
package org.belrito.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.TDS.UC.mob.android.Prod.R;
import com.bumptech.glide.Glide;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.DynamicBranding;
import org.belrito.iris.util.PreferenceStore;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.belrito.iris.util.DynamicBranding.resolveColor;

/** B1 branding applied at sign-in, B2 the logo, B3 colour helpers, B4 the info page, B5 server address and texts. */
public class BrandingTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetBranding() {
        // DynamicBranding keeps this state in static fields, which Robolectric carries between
        // tests and resetSingletons does not clear, so each test clears them itself;
        // Glide.tearDown discards Glide's singleton so image loads do not reuse state from an
        // earlier test.
        DynamicBranding.setBranding(null);
        DynamicBranding.setColorOverrides(new HashMap<>());
        DynamicBranding.setTextStrings(new HashMap<>());
        DynamicBranding.brandingBaseUrl = null;
        DynamicBranding.storageDir = null;
        Glide.tearDown();
    }

    private File cachedLogo() {
        // The cached logo carries neither the density suffix nor the extension used in the
        // download URL.
        return new File(context.getFilesDir(), "Images/logo-top");
    }

    private long logoDownloads() {
        // Counts logo GETs logged by the server for any density bucket; comparing counts before
        // and after a load shows whether a request went out.
        return server.requests().stream().filter(r -> r.startsWith("GET /branding/images/logo-top-")).count();
    }

    private static int colorOf(Drawable drawable) {
        // Reads the solid fill of a GradientDrawable; any other drawable type makes the cast
        // throw.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first search that returns the first WebView found; a view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void signInAppliesTheServersBranding() {
        // One server colour can drive several R.color entries, as the assertions show:
        // PrimaryBackground also sets ChatPrimaryText and SecondaryGradient, and PrimaryButton
        // also sets AccentText and MenuIcon.
        server.addBrandingColor("PrimaryBackground", "#336699");
        server.addBrandingColor("PrimaryButton", "#FF8800");
        server.addBrandingColor("DimmedText", "#FFFFFF");
        server.addBrandingColor("Separators", "#80112233");
        // An unknown colour name must be skipped without breaking sign-in.
        server.addBrandingColor("NoSuchColour", "#123456");
        // Paste and edit turned off on the server are expected to appear as secureInputText false,
        // read here with a default of true.
        server.setPasteEditEnabled(false);
        HomeScreenActivity activity = signIn();

        // Six hex digits are read as opaque (0xFF336699), while eight keep their alpha, as
        // #80112233 does with 0x80.
        assertEquals(0xFF336699, resolveColor(context, R.color.PrimaryBackground));
        assertEquals(0xFF336699, resolveColor(context, R.color.ChatPrimaryText));
        assertEquals(0xFF336699, resolveColor(context, R.color.SecondaryGradient));
        assertEquals(0xFFFF8800, resolveColor(context, R.color.AccentText));
        assertEquals(0xFFFF8800, resolveColor(context, R.color.MenuIcon));
        assertEquals(0xFFFFFFFF, resolveColor(context, R.color.DimmedText));
        assertEquals(0x80112233, resolveColor(context, R.color.Separators));
        // SymbolicRed has no server value, so it resolves to the colour in the resources.
        assertEquals(ContextCompat.getColor(context, R.color.SymbolicRed), resolveColor(context, R.color.SymbolicRed));
        assertFalse(PreferenceStore.getBoolean("secureInputText", true));
        // The branding image base is the server URL followed by /branding/images/.
        assertEquals(server.url() + "/branding/images/", DynamicBranding.brandingBaseUrl);
        // the drawer header is drawn in the branded colour
        assertEquals(0xFF336699, ((ColorDrawable) WebCallSettingsTest.menuRow(activity, -1).getBackground()).getColor());
    }

    @Test
    public void logoIsDownloadedCachedReadFromCacheAndDeleted() {
        server.addBrandingColor("PrimaryBackground", "#CC123456");
        signIn();
        waitFor(cachedLogo()::exists);
        // The download asks for logo-top-<density bucket>.png with a timestamp query, and the file
        // is saved without those parts.
        assertTrue(server.requests().toString().contains("logo-top-" + DynamicBranding.getDensityBucket(context) + ".png?timestamp"));

        DynamicBranding.deleteCachedLogo(context);
        assertFalse(cachedLogo().exists());
        AtomicBoolean saved = new AtomicBoolean();
        ImageView downloaded = new ImageView(context);
        // Calls downloadLogo directly with a callback and waits for it, then expects both the
        // saved file and a bitmap shown in the view.
        DynamicBranding.downloadLogo(context, "logo-top", downloaded, R.drawable.logo_top, () -> saved.set(true));
        waitFor(saved::get);
        assertTrue(cachedLogo().exists() && downloaded.getDrawable() instanceof BitmapDrawable);

        // With the file cached, loadLogo shows an image 120 px wide and sends no new request to
        // the server.
        long downloads = logoDownloads();
        ImageView fromCache = new ImageView(context);
        DynamicBranding.loadLogo(context, fromCache, R.drawable.logo_top);
        assertEquals(120, fromCache.getDrawable().getIntrinsicWidth());
        assertEquals(downloads, logoDownloads());

        // a failed download, and no branding, show the placeholder
        DynamicBranding.deleteCachedLogo(context);
        // Nothing is served under this base URL, so the download fails and the placeholder
        // logo_top is set later, hence the wait; with no base URL at all it is set at once.
        DynamicBranding.brandingBaseUrl = server.url() + "/missing/";
        ImageView failed = new ImageView(context);
        DynamicBranding.loadLogo(context, failed, R.drawable.logo_top);
        waitFor(() -> failed.getDrawable() != null);
        assertEquals(R.drawable.logo_top, shadowOf(failed.getDrawable()).getCreatedFromResId());
        DynamicBranding.brandingBaseUrl = null;
        ImageView none = new ImageView(context);
        DynamicBranding.loadLogo(context, none, R.drawable.logo_top);
        assertEquals(R.drawable.logo_top, shadowOf(none.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerSwitchIsTintedFromTheBrandedButtonColour() {
        server.addBrandingColor("PrimaryButton", "#FF8800");
        HomeScreenActivity activity = signIn();
        // Takes the switch from the drawer row 1022; when checked and enabled, its thumb takes the
        // branded button colour and its track that colour lightened by 0.7.
        SwitchCompat voip = WebCallSettingsTest.menuRow(activity, 1022).findViewById(R.id.slideswitch);
        int[] checked = {android.R.attr.state_enabled, android.R.attr.state_checked};
        assertEquals(0xFFFF8800, voip.getThumbTintList().getColorForState(checked, 0));
        assertEquals(DynamicBranding.lightenColor(0xFFFF8800, 0.7f), voip.getTrackTintList().getColorForState(checked, 0));
        int grey = ContextCompat.getColor(context, R.color.SymbolicGray);
        int[] disabled = {-android.R.attr.state_enabled};
        // A disabled thumb is SymbolicGray lightened by 0.9, with its alpha then multiplied by
        // 0.3.
        assertEquals(DynamicBranding.multiplyAlpha(DynamicBranding.lightenColor(grey, 0.9f), 0.3f), voip.getThumbTintList().getColorForState(disabled, 0));
    }

    @Test
    public void colourParsingAndBlending() {
        // Worked values: #336699 gains alpha FF, and #80112233 keeps 0x80.
        assertEquals(0xFF336699, DynamicBranding.parseHexColor("#336699"));
        assertEquals(0x80112233, DynamicBranding.parseHexColor("#80112233"));
        assertEquals(-1, DynamicBranding.parseHexColor(""));
        // Lightening moves each RGB channel toward 255 by the fraction and keeps alpha: 0 + 255 ×
        // 0.5 = 127.5 gives 0x7F here, and a fraction of 1 gives white with alpha 0x80 kept.
        assertEquals(0xFF7F7F7F, DynamicBranding.lightenColor(0xFF000000, 0.5f));
        assertEquals(0x80FFFFFF, DynamicBranding.lightenColor(0x80336699, 1f));
        // Darkening multiplies the channels: 0xC8 = 200 × 0.85 = 170 = 0xAA and 0x28 = 40 × 0.85 =
        // 34 = 0x22; a factor of 2 gives 400, which is capped at 0xFF.
        assertEquals(0xFFAA2200, DynamicBranding.darkenColor(0xFFC82800, 0.85f));
        assertEquals(0xFFFFFFFF, DynamicBranding.darkenColor(0xFFC8C8C8, 2f));
        // Alpha 255 × 0.3 = 76.5 becomes 0x4D (77) here, while the selected cell below expects
        // 0x4C (76) for the same 30 %.
        assertEquals(0x4D336699, DynamicBranding.multiplyAlpha(0xFF336699, 0.3f));
        // voicemail cells: the branded cell colour at the configured opacity (0 % and 30 %)
        HashMap<Integer, Integer> cell = new HashMap<>();
        cell.put(R.color.CellSelectedBackground, 0xFF102030);
        DynamicBranding.setColorOverrides(cell);
        // With CellSelectedBackground at 0xFF102030, a normal cell keeps that RGB at alpha 0, and
        // the first layer of a selected cell keeps it at alpha 0x4C.
        assertEquals(0x00102030, DynamicBranding.getNormalCellColor(context));
        assertEquals(0x4C102030, colorOf(DynamicBranding.createSelectedCellDrawable(context).getDrawable(0)));
    }

    @Test
    public void stateListsAndButtonsAreRecoloured() {
        HashMap<Integer, Integer> overrides = new HashMap<>();
        overrides.put(R.color.ContentBackground, 0xFF010101);
        overrides.put(R.color.AvatarBackground, 0xFF020202);
        overrides.put(R.color.SymbolicGreen, 0xFF00C800);
        DynamicBranding.setColorOverrides(overrides);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new GradientDrawable());
        states.addState(new int[]{android.R.attr.state_focused}, new GradientDrawable());
        states.addState(new int[]{}, new GradientDrawable());
        Button button = new Button(context);
        button.setBackground(states);
        DynamicBranding.applyButtonBackground(context, button);
        // Children follow the order of addState: the pressed state takes ContentBackground, the
        // focused state the selector_color resource, and the default state AvatarBackground.
        Drawable[] children = ((DrawableContainer.DrawableContainerState) states.getConstantState()).getChildren();
        assertEquals(0xFF010101, colorOf(children[0]));
        assertEquals(ContextCompat.getColor(context, R.color.selector_color), colorOf(children[1]));
        assertEquals(0xFF020202, colorOf(children[2]));

        DynamicBranding.applyLoginButtonDisabledStyle(context, button);
        Drawable background = button.getBackground();
        background.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
        // Enabled and pressed expect 0xFF00AA00, which equals darkenColor(0xFF00C800, 0.85f),
        // built from the SymbolicGreen override; the bare state expects SymbolicBlack's RGB at
        // alpha 0x33.
        assertEquals(0xFF00AA00, colorOf(background.getCurrent()));
        background.setState(new int[]{});
        assertEquals(0x33000000 | (resolveColor(context, R.color.SymbolicBlack) & 0xFFFFFF), colorOf(background.getCurrent()));
        assertEquals(ContextCompat.getColor(context, R.color.PrimaryButtonReverse), button.getTextColors().getDefaultColor());
    }

    @Test
    public void aboutShowsTheInfoPageWithTheCachedLogo() {
        HomeScreenActivity activity = signIn();
        waitFor(cachedLogo()::exists);
        WebCallSettingsTest.tapMenu(activity, 1019);
        // Tapping drawer row 1019 opens a dialog, and its WebView is looked for in the decor view
        // of the latest dialog.
        WebView info = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String raw = DynamicBranding.readRawResource(R.raw.info, context);
        assertEquals("file:///android_res/raw/", shadowOf(info).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(raw + "<script>document.getElementsByTagName('img')[0].src = 'file://" + cachedLogo().getAbsolutePath() + "';</script>",
                shadowOf(info).getLastLoadDataWithBaseURL().data);

        DynamicBranding.brandingBaseUrl = null;
        WebView plain = new WebView(context);
        DynamicBranding.loadInfoPage(plain, context);
        // Without a branding base URL, the page is the raw resource alone.
        assertEquals(raw, shadowOf(plain).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void serverAddressAndTextsComeFromBrandingElsePreferences() {
        server.addBrandingText("BroadWorks Anywhere", "en", "Reach Me");
        // The French texts are empty: the string resource falls back to the English "Reach Me",
        // while getTextForKey returns the empty French text as it is and null for an unknown key.
        server.addBrandingText("BroadWorks Anywhere", "fr", "");
        server.addBrandingText("greeting", "en", "Hello");
        server.addBrandingText("greeting", "fr", "");
        signIn();
        assertEquals(server.url(), DynamicBranding.getServerUrl());
        assertEquals("/xsi-actions/v2.0", DynamicBranding.getActionsPath());
        Locale locale = Locale.getDefault();
        // The default locale is global to the JVM, so the finally block restores it for the tests
        // that follow.
        Locale.setDefault(Locale.FRENCH);
        try {
            assertEquals("Reach Me", DynamicBranding.getLocalizedString(context, R.string.broadworks_anywhere));
            assertEquals("", DynamicBranding.getTextForKey(context, "greeting"));
            assertNull(DynamicBranding.getTextForKey(context, "missing"));
        } finally {
            Locale.setDefault(locale);
        }

        // Once branding and texts are cleared, the address and actions path come from the
        // uServerAdd and uAction preferences, and the text comes from the app's string resource.
        DynamicBranding.setBranding(null);
        DynamicBranding.setTextStrings(new HashMap<>());
        PreferenceStore.putString("uServerAdd", "https://xsi.example");
        PreferenceStore.putString("uAction", "/actions");
        assertEquals("https://xsi.example", DynamicBranding.getServerUrl());
        assertEquals("/actions", DynamicBranding.getActionsPath());
        assertEquals(context.getString(R.string.broadworks_anywhere), DynamicBranding.getLocalizedString(context, R.string.broadworks_anywhere));
    }
}
