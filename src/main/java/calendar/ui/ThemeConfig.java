/*
 * Holds the display flags and font names that DayCell reads while setting itself up. A single
 * private static instance exists. Every builder setter writes straight into it, and build()
 * returns that same object. So a setting made through any builder is seen by every holder of a
 * ThemeConfig. Fields stay false or null until a setter runs.
 */
package calendar.ui;

public class ThemeConfig {
    /**
     * The only instance, created when the class loads; the private constructor keeps others from
     * being made.
     */
    private static final ThemeConfig instance = new ThemeConfig();

    private String secondaryFontName;
    private String primaryFontName;

    private boolean showLunar;
    private boolean showBorder;
    private boolean showHijri;
    private boolean showSecondary;
    private boolean useNumericDay;
    private boolean showBadge;

    /**
     * Has no state of its own; each setter returns this for chaining after writing to the shared
     * instance.
     */
    public static class ThemeConfigBuilder {
        public ThemeConfigBuilder setShowLunar(boolean showLunar) {
            ThemeConfig.instance.showLunar = showLunar;
            return this;
        }

        public ThemeConfigBuilder setShowBorder(boolean showBorder) {
            ThemeConfig.instance.showBorder = showBorder;
            return this;
        }

        public ThemeConfigBuilder setShowHijri(boolean showHijri) {
            ThemeConfig.instance.showHijri = showHijri;
            return this;
        }

        public ThemeConfigBuilder setShowBadge(boolean showBadge) {
            ThemeConfig.instance.showBadge = showBadge;
            return this;
        }

        public ThemeConfigBuilder setUseNumericDay(boolean useNumericDay) {
            ThemeConfig.instance.useNumericDay = useNumericDay;
            return this;
        }

        public ThemeConfigBuilder setPrimaryFontName(String primaryFontName) {
            ThemeConfig.instance.primaryFontName = primaryFontName;
            return this;
        }

        public ThemeConfigBuilder setShowSecondary(boolean showSecondary) {
            ThemeConfig.instance.showSecondary = showSecondary;
            return this;
        }

        public ThemeConfigBuilder setSecondaryFontName(String secondaryFontName) {
            ThemeConfig.instance.secondaryFontName = secondaryFontName;
            return this;
        }

        /**
         * Returns the shared instance, not a copy. The setters take effect whether or not this is
         * called.
         */
        public ThemeConfig build() {
            return ThemeConfig.instance;
        }
    }

    public String getPrimaryFontName() {
        return primaryFontName;
    }

    public String getSecondaryFontName() {
        return secondaryFontName;
    }

    public boolean isShowLunar() {
        return showLunar;
    }

    public boolean isShowHijri() {
        return showHijri;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public boolean isUseNumericDay() {
        return useNumericDay;
    }

    public boolean isShowSecondary() {
        return showSecondary;
    }

    private ThemeConfig() {
    }
}
