// Stand-in for Minecraft's text style (class_2583): the stand-in draws no styles, so setting
// bold or a colour changes nothing.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583();

    public class_2583 method_10982(Boolean bold) {
        return this;
    }

    public class_2583 method_10977(class_124 color) {
        return this;
    }
}
