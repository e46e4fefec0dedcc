// Stand-in for Minecraft's disconnected screen (class_419): its title, its reason and a button
// back to its parent; ESC does not close it.
package net.minecraft;

public class class_419 extends class_437 {
    private final class_437 parent;
    private final class_2561 reason;

    public class_419(class_437 parent, class_2561 title, class_2561 reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    protected void method_25426() {
        method_37063(new class_7842(0, field_22790 / 2 - 40, field_22789, 10, title, field_22793));
        method_37063(new class_7842(0, field_22790 / 2 - 20, field_22789, 10, reason, field_22793));
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to server list"), button -> field_22787.method_1507(parent))
                .method_46434(field_22789 / 2 - 100, field_22790 / 2, 200, 20).method_46431());
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
