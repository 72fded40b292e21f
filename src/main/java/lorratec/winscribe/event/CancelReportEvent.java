package lorratec.winscribe.event;

import lorratec.util.event.Event;

/**
 * Fired when the current report is cancelled, so that Winscribe cancels its correspondence too.
 */
public class CancelReportEvent extends Event<Object> {

    /**
     * Carries only the source; no patient or study ids travel with it.
     */
    public CancelReportEvent(Object source) {
        super(source);
    }
}
