// Stand-in for Minecraft's resource pack manager (class_3283): the ids of the enabled packs.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class class_3283 {
    private final Collection<String> enabled = new LinkedHashSet<>(List.of("vanilla"));

    public Collection<String> method_29210() {
        return enabled;
    }
}
