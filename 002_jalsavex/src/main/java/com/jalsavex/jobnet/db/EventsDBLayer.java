package com.jalsavex.jobnet.db;

import java.io.File;

/**
 * The events.
 */
public class EventsDBLayer extends JobNetDBLayer {

    public EventsDBLayer(final File configurationFile) {
        super(configurationFile);
    }

    /**
     * Stores the event, within the caller's transaction.
     */
    public void createEvent(final EventsDBItem event) {
        // save assigns the ID at once; the row is committed with the caller's transaction.
        session.save(event);
    }
}
