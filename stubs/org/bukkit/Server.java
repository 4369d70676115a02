// Stands in for Bukkit's Server and for a Minecraft server: it loads the plug-in that plugin.yml names
// into plugins/<name>, then runs console lines until "stop" or the end of input:
//   op NAME                  makes that player an operator
//   NAME move X Y Z          puts the player there in world "world" and fires a PlayerMoveEvent
//   NAME /COMMAND ARGS...    sends a command as that player, or as the console when NAME is console
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World("world");
    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final CommandSender console = new CommandSender("console");
    private final Map<String, Map<String, Object>> commands, permissions;
    private final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public Server(File folder) throws Exception {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        permissions = (Map<String, Map<String, Object>>) description.get("permissions");
        new File(folder, "plugins").mkdir();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.setDataFolder(new File(folder, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        new Server(new File(".")).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    public void run(BufferedReader input) throws Exception {
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2) {
                continue;
            }
            if (words[0].equals("op")) {
                operators.add(words[1]);
                continue;
            }
            CommandSender sender = words[0].equals("console") ? console
                    : players.computeIfAbsent(words[0], name -> new Player(name, new Location(world, 0, 0, 0)));
            String label = words[1].substring(1).toLowerCase();
            if (words[1].equals("move")) {
                Player player = (Player) sender;
                player.setLocation(new Location(world, Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                // Here the player already stands at the new spot, while Bukkit fires the event
                // before the move, so getLocation there still gives the old position.
                pluginManager.callEvent(new PlayerMoveEvent(player));
            } else if (words[1].startsWith("/") && commands.containsKey(label)) {
                // The result is ignored here, while Bukkit shows the command's usage when it is
                // false.
                plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 2, words.length));
            }
        }
        plugin.onDisable();
    }

    public boolean hasPermission(String name, String permission) {
        Object value = permissions.containsKey(permission) ? permissions.get(permission).get("default") : null;
        // Only "true" and "op" defaults grant here; Bukkit also grants "not op" defaults, gives
        // undeclared permissions to operators and treats the console as an operator.
        return "true".equals(String.valueOf(value)) || "op".equals(value) && operators.contains(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }
}
