// Stand-in for Minecraft's Screen (class_437): holds its widgets, which it draws; init, tick,
// render and close are the game's hooks for subclasses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 title;
    protected class_310 field_22787;
    protected int field_22789;
    protected int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_339> selectables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by the client when the screen is set: clears the widgets and runs method_25426. */
    public final void initScreen(class_310 client, int width, int height, class_327 textRenderer) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = textRenderer;
        children.clear();
        selectables.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        selectables.add(widget);
        return widget;
    }

    public List<? extends class_364> method_25396() {
        return children;
    }

    /** The widgets that can be focused and pressed, as the screen lists them. */
    public List<class_339> selectables() {
        return selectables;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_364 child : children) {
            if (child instanceof class_339 widget) {
                widget.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    public void method_52752(class_332 context) {
    }

    public void method_25393() {
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
