// Stand-in for Minecraft's KeyBinding (class_304): a named key with its default code and category.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int code;
    private int timesPressed;

    /**
     * Type and category are ignored here.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
    }

    public String getTranslationKey() { return translationKey; }

    public int getCode() { return code; }

    public void press() { timesPressed++; }
}
