// Stand-in for Minecraft's text style (class_2583): bold and colour.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(false, null);
    private final boolean bold;
    private final class_124 color;

    private class_2583(boolean bold, class_124 color) {
        this.bold = bold;
        this.color = color;
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(bold, color);
    }

    public class_2583 method_10977(class_124 color) {
        return new class_2583(bold, color);
    }
}
