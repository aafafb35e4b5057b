/*
 * A list of event records with ArrayList's behaviour unchanged.
 */
package com.jalsavex.jobnet.classes;

import com.jalsavex.jobnet.db.EventsDBItem;

import java.util.ArrayList;

public class EventsCollection extends ArrayList<EventsDBItem> {

    private static final long serialVersionUID = 1L;
}
