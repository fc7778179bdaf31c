package com.belvalor.sdk.intent;

public class RpgSettings {
    /**
     * This cheats value belongs to the rpg section only. AppSettings and RenpySettings keep their
     * own cheats fields, and nothing here links them.
     */
    private SettingValue cheats;
    private SettingValue useRuby18;
    private SettingValue windowSize;
    private SettingValue copyText;
    private SettingValue debug;
    private SettingValue smoothScaling;
    private SettingValue vsync;
    private SettingValue frameSkip;
    private SettingValue solidFonts;
    private SettingValue pathCache;
    private SettingValue prebuiltPathCache;
    private SettingValue customFont;
    private SettingValue speedUp;
    private SettingValue fontScale;
    /**
     * The JSON key is "usePIXI6" with this exact casing, because Gson's default naming takes the
     * field name as written.
     */
    private SettingValue usePIXI6;
    /**
     * When no rpg section is present, as in the JSON in IntentUtils, Settings.getRpg() returns
     * null, so callers must check it before calling these getters.
     */
    private SettingValue animateAutotiles;

    public SettingValue getCheats() {
        return cheats;
    }

    /**
     * Each setter stores the given reference without copying, so the caller and this object share
     * the same SettingValue instance. Passing null clears the entry.
     */
    public void setCheats(SettingValue cheats) {
        this.cheats = cheats;
    }

    public SettingValue getUseRuby18() {
        return useRuby18;
    }

    public void setUseRuby18(SettingValue useRuby18) {
        this.useRuby18 = useRuby18;
    }

    public SettingValue getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(SettingValue windowSize) {
        this.windowSize = windowSize;
    }

    public SettingValue getCopyText() {
        return copyText;
    }

    public void setCopyText(SettingValue copyText) {
        this.copyText = copyText;
    }

    public SettingValue getDebug() {
        return debug;
    }

    public void setDebug(SettingValue debug) {
        this.debug = debug;
    }

    public SettingValue getSmoothScaling() {
        return smoothScaling;
    }

    public void setSmoothScaling(SettingValue smoothScaling) {
        this.smoothScaling = smoothScaling;
    }

    public SettingValue getVsync() {
        return vsync;
    }

    public void setVsync(SettingValue vsync) {
        this.vsync = vsync;
    }

    public SettingValue getFrameSkip() {
        return frameSkip;
    }

    public void setFrameSkip(SettingValue frameSkip) {
        this.frameSkip = frameSkip;
    }

    public SettingValue getSolidFonts() {
        return solidFonts;
    }

    public void setSolidFonts(SettingValue solidFonts) {
        this.solidFonts = solidFonts;
    }

    public SettingValue getPathCache() {
        return pathCache;
    }

    public void setPathCache(SettingValue pathCache) {
        this.pathCache = pathCache;
    }

    public SettingValue getPrebuiltPathCache() {
        return prebuiltPathCache;
    }

    public void setPrebuiltPathCache(SettingValue prebuiltPathCache) {
        this.prebuiltPathCache = prebuiltPathCache;
    }

    public SettingValue getCustomFont() {
        return customFont;
    }

    public void setCustomFont(SettingValue customFont) {
        this.customFont = customFont;
    }

    public SettingValue getSpeedUp() {
        return speedUp;
    }

    public void setSpeedUp(SettingValue speedUp) {
        this.speedUp = speedUp;
    }

    public SettingValue getFontScale() {
        return fontScale;
    }

    public void setFontScale(SettingValue fontScale) {
        this.fontScale = fontScale;
    }

    public SettingValue getUsePIXI6() {
        return usePIXI6;
    }

    public void setUsePIXI6(SettingValue usePIXI6) {
        this.usePIXI6 = usePIXI6;
    }

    public SettingValue getAnimateAutotiles() {
        return animateAutotiles;
    }

    public void setAnimateAutotiles(SettingValue animateAutotiles) {
        this.animateAutotiles = animateAutotiles;
    }
}
