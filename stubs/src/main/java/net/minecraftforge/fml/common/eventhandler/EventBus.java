// Stand-in of Forge for Minecraft 1.12.2, not Forge: calls each registered @SubscribeEvent method whose parameter fits the event.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus {

    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (!method.isAnnotationPresent(SubscribeEvent.class) || parameters.length != 1
                    || !Event.class.isAssignableFrom(parameters[0])) continue;
            listeners.add(event -> {
                if (!parameters[0].isInstance(event)) return;
                try {
                    method.invoke(target, event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /**
     * Listeners run in registration order and nothing is returned, whereas Forge's post orders
     * them by priority and returns whether the event was cancelled.
     */
    public void post(Event event) {
        for (Consumer<Event> listener : listeners) {
            listener.accept(event);
        }
    }
}
