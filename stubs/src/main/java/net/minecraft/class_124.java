// Stand-in for Minecraft's formatting colours (class_124): the three that the mod uses.
package net.minecraft;

public enum class_124 {
    field_1068,
    field_1065,
    field_1080
}
