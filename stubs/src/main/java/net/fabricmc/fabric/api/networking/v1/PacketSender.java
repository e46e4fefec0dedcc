// Stand-in for Fabric API's packet sender, handed to JOIN listeners; the stand-in sends nothing.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
