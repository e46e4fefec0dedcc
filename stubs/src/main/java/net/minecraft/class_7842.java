// Stand-in for Minecraft's text widget (class_7842): a widget that only shows its message.
package net.minecraft;

public class class_7842 extends class_339 {
    public class_7842(int x, int y, int width, int height, class_2561 message, class_327 textRenderer) {
        super(x, y, width, height, message);
    }
}
