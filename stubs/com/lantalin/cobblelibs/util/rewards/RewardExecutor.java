// Replacement for CobbleLibs' RewardExecutor (outside code, not to be fetched): runs reward action lines for a player.
package com.lantalin.cobblelibs.util.rewards;

import com.lantalin.cobblelibs.util.text.TextUtils;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RewardExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger("CobbleLibs");
    private static final Pattern PREFIXED = Pattern.compile("\\[(delay|chance)](\\d+)\\s*(.*)", Pattern.DOTALL);

    private final class_3222 player;

    public RewardExecutor(class_3222 player) {
        this.player = player;
    }

    /** Runs each action with every key of placeholders, and %player%, replaced. */
    public void execute(List<String> actions, Map<String, String> placeholders) {
        for (String action : actions) {
            for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
                action = action.replace(placeholder.getKey(), placeholder.getValue());
            }
            run(action.replace("%player%", player.method_5477().getString()).trim());
        }
    }

    private void run(String action) {
        MinecraftServer server = player.getServer();
        Matcher prefixed = PREFIXED.matcher(action);
        if (prefixed.matches()) {
            int amount = Integer.parseInt(prefixed.group(2));
            String rest = prefixed.group(3).trim();
            if (prefixed.group(1).equals("delay")) {
                server.schedule(amount, () -> run(rest));
            } else if (ThreadLocalRandom.current().nextInt(100) < amount) {
                run(rest);
            }
        } else if (action.startsWith("[random]{") && action.endsWith("}")) {
            String[] choices = action.substring("[random]{".length(), action.length() - 1).split("\\|");
            run(choices[ThreadLocalRandom.current().nextInt(choices.length)].trim());
        } else if (action.startsWith("[message]")) {
            player.method_7353(TextUtils.parseColoredFancyText(argument(action, "[message]")), false);
        } else if (action.startsWith("[command]")) {
            server.runConsoleCommand(argument(action, "[command]"));
        } else if (action.startsWith("[title]")) {
            String[] parts = argument(action, "[title]").split("\\|", 2);
            player.showTitle(TextUtils.parseColoredFancyText(parts[0].trim()),
                    TextUtils.parseColoredFancyText(parts.length > 1 ? parts[1].trim() : ""));
        } else if (action.startsWith("[sound]")) {
            player.playSound(argument(action, "[sound]"));
        } else {
            LOGGER.warn("Unknown reward action: {}", action);
        }
    }

    private static String argument(String action, String prefix) {
        return action.substring(prefix.length()).trim();
    }
}
