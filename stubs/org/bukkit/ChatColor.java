// Stands in for Bukkit's ChatColor: each colour prints as the section sign and its code.
package org.bukkit;

public enum ChatColor {
    BLUE('9'), GOLD('6'), RED('c'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
