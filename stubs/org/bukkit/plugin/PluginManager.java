package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API of a Minecraft server: registers listeners and hands each event to the handlers of its type. */
public class PluginManager {

    public void registerEvents(final Listener listener, final JavaPlugin plugin) {
        final List<Method> handlers = new ArrayList<>();
        for (final Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class))
                handlers.add(method);
        HandlerList.HANDLERS.put(listener, handlers);
    }

    public void callEvent(final Object event) {
        for (final Map.Entry<Listener, List<Method>> entry : List.copyOf(HandlerList.HANDLERS.entrySet()))
            for (final Method method : entry.getValue())
                if (method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(entry.getKey(), event);
                    } catch (final InvocationTargetException e) {
                        // Bukkit logs a handler's exception and goes on to the next handler; this
                        // stub rethrows its cause, which ends the call.
                        throw new RuntimeException(e.getCause());
                    } catch (final IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
    }
}
