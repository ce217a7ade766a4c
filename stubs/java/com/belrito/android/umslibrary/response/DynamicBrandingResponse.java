// Stands in for the maker's UMS library (umslibrary) bean: the server's branding (colours, texts, logo, XSI address).
package com.belrito.android.umslibrary.response;

import java.util.List;

public class DynamicBrandingResponse {
    private String xsiEndpointUrl;
    private String xsiActionsPath;
    private Branding branding;

    public String getXsiEndpointUrl() {
        return xsiEndpointUrl;
    }

    public String getXsiActionsPath() {
        return xsiActionsPath;
    }

    public Branding getBranding() {
        return branding;
    }

    public static class Branding {
        private List<Color> colors;
        private List<Text> text;
        private Image images;
        private Boolean usernameAndPasswordPasteEditActionEnabled;

        public List<Color> getColors() {
            return colors;
        }

        public List<Text> getText() {
            return text;
        }

        public Image getImages() {
            return images;
        }

        // The server may leave the flag out; the caller's default applies then.
        public boolean isUsernameAndPasswordPasteEditActionEnabled(boolean defaultValue) {
            return usernameAndPasswordPasteEditActionEnabled == null ? defaultValue : usernameAndPasswordPasteEditActionEnabled;
        }
    }

    public static class Color {
        private String name;
        private String hex;

        public String getName() {
            return name;
        }

        public String getHex() {
            return hex;
        }
    }

    public static class Text {
        private String name;
        private String language;
        private String string;

        public String getName() {
            return name;
        }

        public String getLanguage() {
            return language;
        }

        public String getString() {
            return string;
        }
    }

    public static class Image {
        private String src;

        public String getSrc() {
            return src;
        }
    }
}
