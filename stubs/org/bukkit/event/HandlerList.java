package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the Bukkit API of a Minecraft server: the registered event handler methods of each listener. */
public final class HandlerList {
    public static final Map<Listener, List<Method>> HANDLERS = new LinkedHashMap<>();

    private HandlerList() {
    }

    public static void unregisterAll(final Listener listener) {
        HANDLERS.remove(listener);
    }
}
