package lorratec.service.events;

import java.util.List;

import lorratec.db.DocMM;
import lorratec.patientModifications.SeriesUpdateObject;
import lorratec.util.event.Event;

/**
 * Stand-in for the host database's event after series are moved: each series update is paired
 * with the old document header at the same index; the source is the database.
 */
public class SeriesUpdatedEvent<T> extends Event<T> {

    private final List<SeriesUpdateObject> seriesUpdatedObjects;
    private final List<DocMM> docMMS;

    public SeriesUpdatedEvent(T source, List<SeriesUpdateObject> seriesUpdatedObjects, List<DocMM> docMMS) {
        super(source);
        this.seriesUpdatedObjects = seriesUpdatedObjects;
        this.docMMS = docMMS;
    }

    public List<SeriesUpdateObject> getSeriesUpdatedObjects() {
        return seriesUpdatedObjects;
    }

    public List<DocMM> getDocMMS() {
        return docMMS;
    }
}
