// Stands in for Bukkit's Player: a sender at a location; a teleport prints where it now is.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private Location location;

    public Player(String name, Location location) {
        super(name);
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Returns nothing, unlike Bukkit's teleport, which returns a boolean.
     */
    public void teleport(Location location) {
        this.location = location;
        System.out.println(getName() + " now at " + location);
    }
}
