package lorratec.entity.tmr;

import lorratec.util.event.EventProducer;

/**
 * Stand-in for the host client's report handler: only its producer of report events.
 */
public final class ReportHandler {

    private static final EventProducer DEFAULT_EVENT_PRODUCER = new EventProducer();

    public static EventProducer getDefaultEventProducer() {
        return DEFAULT_EVENT_PRODUCER;
    }
}
