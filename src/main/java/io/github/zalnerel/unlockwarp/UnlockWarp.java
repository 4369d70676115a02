package io.github.zalnerel.unlockwarp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class UnlockWarp extends JavaPlugin implements Listener{

    File configFile, waypointsFile, unlockedFile;
    FileConfiguration config, waypoints, unlocked;
    boolean loadFailed;

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        configFile = new File(getDataFolder(), "config.yml");
        waypointsFile = new File(getDataFolder(), "waypoints.yml");
        unlockedFile = new File(getDataFolder(), "unlocked.yml");
        try{
            // Failures here are only printed; loading still goes ahead on whatever files exist.
            firstRun();
        }catch (Exception e){
            e.printStackTrace();
        }
        config = new YamlConfiguration();
        waypoints = new YamlConfiguration();
        unlocked = new YamlConfiguration();
        loadYamls();
        // Defaults are added only when the keys are missing, then written back, once the files
        // load, so the files always hold them.
        if(!config.contains("config.range")){
            config.set("config.range", 50);
        }
        if(!waypoints.contains("waypoint.num")){
            waypoints.set("waypoint.num", 0);
        }
        saveYamls();
    }

    @Override
    public void onDisable() {
        saveYamls();
    }

    /**
     * Each file is copied from the jar resource only when absent, so existing data is never
     * overwritten.
     */
    private void firstRun() throws Exception{
        if(!configFile.exists()){
            // mkdir creates only the data folder itself, which is the direct parent of each file.
            configFile.getParentFile().mkdir();
            copy(getResource("config.yml"), configFile);
        }
        if(!waypointsFile.exists()){
            waypointsFile.getParentFile().mkdir();
            copy(getResource("waypoints.yml"), waypointsFile);
        }
        if(!unlockedFile.exists()){
            unlockedFile.getParentFile().mkdir();
            copy(getResource("unlocked.yml"), unlockedFile);
        }
    }

    public void saveYamls() {
        // Nothing is written while the last load failed, so the data on disk is not replaced.
        if (loadFailed) {
            return;
        }
        try {
            config.save(configFile);
            waypoints.save(waypointsFile);
            unlocked.save(unlockedFile);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Loading stops at the first file that fails, leaving the later ones empty until the next
     * load, and saving waits until a load succeeds.
     */
    public void loadYamls() {
        try {
            config.load(configFile);
            waypoints.load(waypointsFile);
            unlocked.load(unlockedFile);
            loadFailed = false;
        } catch (Exception e){
            loadFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Reads until read returns zero or less; streams are closed only on success, since an
     * exception skips both close calls.
     */
    private void copy(InputStream in, File file){
        try{
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // All subcommands use the sender's position or unlocks, so the console is refused.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "[uWarp] Commands from this plugin can only be ran from in game");
            return false;
        }
        if (cmd.getName().equalsIgnoreCase("uwarp")) {
            // if there are no arguments, show help page.
            if (args.length == 0) {
                sender.sendMessage(ChatColor.GOLD + "-------[" + ChatColor.BLUE +  "uWarp" + ChatColor.GOLD + "]-----");
                sender.sendMessage(ChatColor.GOLD + "/uWarp:" + ChatColor.WHITE + " Shows this help menu.");
                sender.sendMessage(ChatColor.GOLD + "/uWarp set [Name]:" + ChatColor.WHITE + " Sets a new waypoint called [Name]");
                sender.sendMessage(ChatColor.GOLD + "/uWarp remove [Name]:" + ChatColor.WHITE +  " Removes waypoint called [Name]");
                sender.sendMessage(ChatColor.GOLD + "/uWarp [Name]:" + ChatColor.WHITE + " Warps to waypoint with that name, if you have discovered it");
                return true;
            }
            if (args.length >= 1) {
                //check if they need help
                if (args[0].equalsIgnoreCase("help")) {
                    sender.sendMessage(ChatColor.GOLD + "-------[" + ChatColor.BLUE +  "uWarp" + ChatColor.GOLD + "]-----");
                    sender.sendMessage(ChatColor.GOLD + "/uWarp:" + ChatColor.WHITE + " Shows this help menu.");
                    sender.sendMessage(ChatColor.GOLD + "/uWarp set [Name]:" + ChatColor.WHITE + " Sets a new waypoint called [Name]");
                    sender.sendMessage(ChatColor.GOLD + "/uWarp remove [Name]:" + ChatColor.WHITE +  " Removes waypoint called [Name]");
                    sender.sendMessage(ChatColor.GOLD + "/uWarp [Name]:" + ChatColor.WHITE + " Warps to waypoint with that name, if you have discovered it");
                    return true;
                }
                // Without the permission, "set" is not handled here and is then treated as a warp
                // name.
                if (args[0].equalsIgnoreCase("set") && sender.hasPermission("unlockwarp.set")) {
                    if (args.length == 1) {
                        sender.sendMessage(ChatColor.BLUE +  "[uWarp]" + ChatColor.WHITE + " Please include the name.");
                        return true;
                    }
                    // Keys are the lower-cased name, so names differing only in case count as the
                    // same waypoint and a duplicate set falls through to the checks below.
                    if(!waypoints.contains("waypoint." + args[1].toLowerCase())) {
                        int waypointNum = waypoints.getInt("waypoint.num");
                        waypointNum++;
                        waypoints.set("waypoint.num", waypointNum);

                        // The sender is known to be a Player here, so this lookup by name finds
                        // that same player.
                        Player player = Bukkit.getPlayer(sender.getName());
                        //set the name
                        waypoints.set("waypoint." + args[1].toLowerCase(), args[1]);
                        //set the world
                        waypoints.set("waypoint." + args[1].toLowerCase() + ".world", player.getWorld().getName());
                        //set x y z position
                        waypoints.set("waypoint." + args[1].toLowerCase() + ".x", player.getLocation().getX());
                        waypoints.set("waypoint." + args[1].toLowerCase() + ".y", player.getLocation().getY());
                        waypoints.set("waypoint." + args[1].toLowerCase() + ".z", player.getLocation().getZ());

                        //reset their unlocked stuff
                        unlocked.set("unlocked." + args[1].toLowerCase(), args[1]);

                        // The display name is also recorded under the new slot number, which is
                        // how the move handler finds waypoints to test.
                        waypoints.set("waypoint.names." + waypointNum, args[1]);
                        //save
                        saveYamls();
                        loadYamls();
                        sender.sendMessage(ChatColor.BLUE + "[uWarp]" + ChatColor.WHITE + " Successfully added warp");
                        return true;
                    }
                }
                // Remove needs both the permission and a name; otherwise "remove" falls through
                // and is treated as a warp name.
                if (args[0].equalsIgnoreCase("remove")&& sender.hasPermission("unlockwarp.remove") && args.length > 1) {
                    if(waypoints.contains("waypoint." + args[1].toLowerCase())) {
                        waypoints.set("waypoint." + args[1].toLowerCase(), null);
                        unlocked.set("unlocked." + args[1].toLowerCase(), null);
                        // The last slot's name moves into the removed waypoint's slot, so slots 1 to
                        // waypoint.num still name every waypoint left for the move handler.
                        int waypointNum = waypoints.getInt("waypoint.num");
                        for (int i = 1; i <= waypointNum; i++) {
                            if (args[1].equalsIgnoreCase(waypoints.getString("waypoint.names." + i))) {
                                waypoints.set("waypoint.names." + i, waypoints.getString("waypoint.names." + waypointNum));
                            }
                        }
                        waypoints.set("waypoint.names." + waypointNum, null);
                        waypointNum--;
                        waypoints.set("waypoint.num", waypointNum);
                        saveYamls();
                        loadYamls();
                        sender.sendMessage(ChatColor.BLUE +  "[uWarp]" + ChatColor.WHITE + " Successfully removed warp");
                        return true;
                    }
                }
                // if waypoint exists & if they have been unlocked
                if (waypoints.contains("waypoint." + args[0].toLowerCase()) && sender.hasPermission("unlockwarp.use")) {
                    // Unlocks are keyed per waypoint, then per player name, and written by the
                    // move handler.
                    if (unlocked.contains("unlocked."+ args[0].toLowerCase() + "." + sender.getName())) {
                        //set position variables
                        double posX = waypoints.getDouble("waypoint." + args[0].toLowerCase() + ".x");
                        double posY = waypoints.getDouble("waypoint." + args[0].toLowerCase() + ".y");
                        double posZ = waypoints.getDouble("waypoint." + args[0].toLowerCase() + ".z");
                        String world = waypoints.getString("waypoint." + args[0].toLowerCase() + ".world");
                        //teleport the player
                        Player player = Bukkit.getPlayer(sender.getName());
                        // If the stored world is not loaded, getWorld gives null and the warp
                        // cannot be reached.
                        Location loc = new Location(Bukkit.getServer().getWorld(world), posX, posY, posZ);
                        if (loc.getWorld() == null) {
                            sender.sendMessage(ChatColor.BLUE +  "[uWarp]" + ChatColor.WHITE + " The world of this warp is not loaded!");
                            return true;
                        }
                        player.teleport(loc);
                        //send confirmation
                        sender.sendMessage(ChatColor.BLUE +  "[uWarp]" + ChatColor.WHITE + " Successfully teleported");
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.BLUE +  "[uWarp]" + ChatColor.WHITE + " You have not unlocked this warp!");
                        return true;
                    }
                }
                else{
                    sender.sendMessage(ChatColor.BLUE + "[uWarp]" + ChatColor.WHITE + " Warp does not exist!");
                    return true;
                }
            }
        }
        sender.sendMessage(ChatColor.GOLD + "-------[" + ChatColor.BLUE +  "uWarp" + ChatColor.GOLD + "]-----");
        sender.sendMessage(ChatColor.GOLD + "/uWarp:" + ChatColor.WHITE + " Shows this help menu.");
        sender.sendMessage(ChatColor.GOLD + "/uWarp set [Name]:" + ChatColor.WHITE + " Sets a new waypoint called [Name]");
        sender.sendMessage(ChatColor.GOLD + "/uWarp remove [Name]:" + ChatColor.WHITE + " Removes waypoint called [Name]");
        sender.sendMessage(ChatColor.GOLD + "/uWarp [Name]:" + ChatColor.WHITE + " Warps to waypoint with that name, if you have discovered it");
        return false;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Every move event rewrites and rereads all three files before checking ranges, so any
        // unsaved in-memory change is flushed first and any edit made to the files on disk by hand
        // is overwritten, unless the last load failed.
        saveYamls();
        loadYamls();
        //get the range of which the player is allowed to unlock the warp
        int unlockRange = config.getInt("config.range");
        //check the position of the player('s x, y, z) and set the variable
        double posX = event.getPlayer().getLocation().getX();
        double posY = event.getPlayer().getLocation().getY();
        double posZ = event.getPlayer().getLocation().getZ();
        //check all waypoints
        for(int i = 1; i <= waypoints.getInt("waypoint.num"); i++){
            String name = waypoints.getString("waypoint.names." + i);
            // waypoints and unlocks are stored under the lower-case name
            String key = String.valueOf(name).toLowerCase();
            //check if player already unlocked the waypoint
            if(!unlocked.contains("unlocked."+ key + "." + event.getPlayer().getName())) {
                //check how far is from waypoint
                double wPosX = waypoints.getDouble("waypoint." + key + ".x");
                double wPosY = waypoints.getDouble("waypoint." + key + ".y");
                double wPosZ = waypoints.getDouble("waypoint." + key + ".z");
                //difference of postion and waypoint
                double xDiff = posX - wPosX;
                double yDiff = posY - wPosY;
                double zDiff = posZ - wPosZ;
                //check if any number is negative and make it positive
                if (xDiff < 0) xDiff = -xDiff;
                if (yDiff < 0) yDiff = -yDiff;
                if (zDiff < 0) zDiff = -zDiff;
                //add the total difference together
                double totalDiff = xDiff + zDiff + yDiff;
                // Unlock test uses Manhattan distance (|dx|+|dy|+|dz|), not straight-line
                // distance, and is strict: with range 50, offsets 20, 10, 19 sum to 49 and unlock,
                // while 20, 10, 20 sum to 50 and do not.
                if (totalDiff < unlockRange) {
                    //unlock it for the player
                    unlocked.set("unlocked."+ key + "." + event.getPlayer().getName() , 1);
                    //send message to player
                    event.getPlayer().sendMessage(ChatColor.BLUE + "[uWarp]" + ChatColor.WHITE + " You unlocked the /uWarp " + name);
                    saveYamls();
                    loadYamls();
                }
            }
        }
    }
}
