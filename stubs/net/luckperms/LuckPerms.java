// Stand-in for LuckPerms (outside code, not served here): a small permission store and its lp user commands.
package net.luckperms;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LuckPerms {
    private static final Pattern DURATION_PART = Pattern.compile("(\\d+)([smhdw])");
    /**
     * Grants live only in this map, keyed by the lower-cased user name, until clear() empties it;
     * LuckPerms keys users by UUID and keeps their nodes in its storage.
     */
    private static final Map<String, Map<String, Grant>> USERS = new ConcurrentHashMap<>();

    /** expiresAt is 0 for a grant without end. */
    private record Grant(boolean value, long expiresAt) {}

    private LuckPerms() {}

    public static boolean hasPermission(String user, String permission) {
        // Only the exact node passed counts here, and a node never set reads as false; LuckPerms
        // itself also applies wildcard nodes and permissions a user inherits from groups.
        Grant grant = USERS.getOrDefault(user.toLowerCase(Locale.ROOT), Map.of()).get(permission);
        return grant != null && grant.value && (grant.expiresAt == 0 || System.currentTimeMillis() < grant.expiresAt);
    }

    public static void clear() {
        USERS.clear();
    }

    /** lp user <user> permission set|settemp|unset ... */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("lp").then(class_2170.method_9247("user")
                .then(class_2170.method_9244("user", StringArgumentType.word()).then(class_2170.method_9247("permission")
                        .then(class_2170.method_9247("set").then(node()
                                .executes(context -> set(context, "true", null))
                                .then(value().executes(context -> set(context, word(context, "value"), null)))))
                        .then(class_2170.method_9247("settemp").then(node().then(value()
                                .then(class_2170.method_9244("duration", StringArgumentType.word())
                                        .executes(context -> set(context, word(context, "value"), word(context, "duration")))))))
                        .then(class_2170.method_9247("unset").then(node().executes(LuckPerms::unset)))))));
    }

    private static RequiredArgumentBuilder<class_2168, String> node() {
        return class_2170.method_9244("node", StringArgumentType.word());
    }

    private static RequiredArgumentBuilder<class_2168, String> value() {
        return class_2170.method_9244("value", StringArgumentType.word());
    }

    private static String word(CommandContext<class_2168> context, String name) {
        return StringArgumentType.getString(context, name);
    }

    private static int set(CommandContext<class_2168> context, String value, String duration) {
        String user = word(context, "user");
        String node = word(context, "node");
        if (!value.equals("true") && !value.equals("false")) {
            return reply(context, "[LP] '" + value + "' is not true or false.", 0);
        }
        long expiresAt = 0;
        if (duration != null) {
            long millis = parseDuration(duration);
            if (millis <= 0) return reply(context, "[LP] Invalid duration: " + duration, 0);
            expiresAt = System.currentTimeMillis() + millis;
        }
        USERS.computeIfAbsent(user.toLowerCase(Locale.ROOT), key -> new ConcurrentHashMap<>())
                .put(node, new Grant(Boolean.parseBoolean(value), expiresAt));
        return reply(context, "[LP] Set " + node + " to " + value + " for " + user
                + (duration != null ? " for a duration of " + duration : "") + ".", 1);
    }

    private static int unset(CommandContext<class_2168> context) {
        String user = word(context, "user");
        String node = word(context, "node");
        Grant removed = USERS.getOrDefault(user.toLowerCase(Locale.ROOT), Map.of()).remove(node);
        return removed == null
                ? reply(context, "[LP] " + user + " does not have " + node + " set.", 0)
                : reply(context, "[LP] Unset " + node + " for " + user + ".", 1);
    }

    /** 30s, 5m, 1h, 2d, 1w, or several such as 1h30m; 0 when not a duration. */
    private static long parseDuration(String text) {
        if (!text.matches("(\\d+[smhdw])+")) return 0;
        long millis = 0;
        Matcher part = DURATION_PART.matcher(text);
        while (part.find()) {
            long unit = switch (part.group(2)) {
                case "s" -> 1_000L;
                case "m" -> 60_000L;
                case "h" -> 3_600_000L;
                case "d" -> 86_400_000L;
                default -> 604_800_000L;
            };
            millis += Long.parseLong(part.group(1)) * unit;
        }
        return millis;
    }

    private static int reply(CommandContext<class_2168> context, String message, int result) {
        context.getSource().method_9226(() -> class_2561.method_43470(message), false);
        return result;
    }
}
