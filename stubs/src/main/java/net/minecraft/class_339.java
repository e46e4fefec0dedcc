// Stand-in for Minecraft's clickable widget (class_339): bounds and a message, which it draws.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /**
     * Records only the message text; Minecraft's widget draws nothing while invisible and leaves
     * the drawing to its subclass.
     */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(null, message, x + width / 2, y, 0xFFFFFF);
    }
}
