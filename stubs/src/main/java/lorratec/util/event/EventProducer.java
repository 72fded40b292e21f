package lorratec.util.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's event producer: fire hands the event to every registered listener.
 */
public class EventProducer {

    private final List<IEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(IEventListener listener) {
        listeners.add(listener);
    }

    public void fireEvent(Event<?> event) {
        for (IEventListener listener : listeners) {
            listener.eventReceived(event);
        }
    }
}
