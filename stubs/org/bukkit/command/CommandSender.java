// Stands in for Bukkit's CommandSender: a named sender whose messages are printed with its name.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender {
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String permission) {
        return Bukkit.getServer().hasPermission(name, permission);
    }
}
