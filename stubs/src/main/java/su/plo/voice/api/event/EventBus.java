// Stand-in for Plasmo Voice's event bus: calls each @EventSubscribe method whose parameter takes the event.
package su.plo.voice.api.event;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private record Subscriber(Object listener, Method method) {}

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventSubscribe.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                subscribers.add(new Subscriber(listener, method));
            }
        }
    }

    public void fire(Object event) {
        for (Subscriber s : subscribers) {
            if (!s.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                s.method().invoke(s.listener(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Event listener " + s.method() + " failed", e);
            }
        }
    }
}
