// Stand-in for Minecraft's pause menu (class_433): with the menu shown, "Back to Game" and a
// "Disconnect" button that leaves the server for the server list.
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(class_2561.method_43470("Game Menu"));
        this.showMenu = showMenu;
    }

    @Override
    protected void method_25426() {
        if (showMenu) {
            method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), button -> field_22787.method_1507(null))
                    .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 24, 204, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Disconnect"),
                    button -> field_22787.method_18096(new class_500(new class_442()), false))
                    .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 120, 204, 20).method_46431());
        }
    }
}
