package lorratec.util.event;

/**
 * Stand-in for the host's event base class: an event knows the object that fired it.
 */
public class Event<T> {

    private final T source;

    public Event(T source) {
        this.source = source;
    }

    public T getSource() {
        return source;
    }
}
