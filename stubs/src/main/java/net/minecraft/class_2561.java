// Stand-in for Minecraft's text (class_2561): a string; its style is not drawn.
package net.minecraft;

public class class_2561 {
    private final String string;

    private class_2561(String string) {
        this.string = string;
    }

    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    public static class_2561 method_30163(String string) {
        return method_43470(string);
    }

    public class_2561 method_10862(class_2583 style) {
        return this;
    }

    public String getString() {
        return string;
    }
}
