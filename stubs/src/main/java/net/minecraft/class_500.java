// Stand-in for Minecraft's server list (class_500): connects to a chosen server; ESC goes back.
package net.minecraft;

public class class_500 extends class_437 {
    private final class_437 parent;

    public class_500(class_437 parent) {
        super(class_2561.method_43470("Play Multiplayer"));
        this.parent = parent;
    }

    public void connect(class_642 server) {
        field_22787.connect(this, server);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
