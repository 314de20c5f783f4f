// Stand-in for Minecraft's Style (class_2583): an immutable colour with click and hover events.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null); // EMPTY

    private final Integer color;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(Integer color, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /**
     * Raw RGB in this stub, while Minecraft's Style returns a TextColor, or null when unset.
     */
    public Integer getColor() { return color; }

    public class_2558 getClickEvent() { return clickEvent; }

    public class_2583 withColor(Integer color) { return new class_2583(color, clickEvent, hoverEvent); }

    public class_2583 method_10958(class_2558 clickEvent) { return new class_2583(color, clickEvent, hoverEvent); }

    public class_2583 method_10949(class_2568 hoverEvent) { return new class_2583(color, clickEvent, hoverEvent); }

    /** Fills what this style leaves unset from the parent's style, as Minecraft's style inheritance does. */
    public class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color,
                clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
