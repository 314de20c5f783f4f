// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the connection's tab list.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_634 {
    private final List<class_640> players;

    public class_634(List<class_640> players) { this.players = List.copyOf(players); }

    /**
     * The list is fixed when built here, while Minecraft's handler updates it as players join or
     * leave.
     */
    public Collection<class_640> method_2880() { return players; }
}
