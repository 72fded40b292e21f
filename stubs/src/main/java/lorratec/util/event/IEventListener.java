package lorratec.util.event;

/**
 * Stand-in for the host's event listener interface.
 */
public interface IEventListener {

    void eventReceived(Event<?> event);
}
