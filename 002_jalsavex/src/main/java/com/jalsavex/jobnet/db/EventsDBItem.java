/*
 * Hibernate entity for one row of SCHEDULER_EVENTS: a generated ID and an EVENT_ID string.
 */
package com.jalsavex.jobnet.db;

import com.jalsavex.hibernate.classes.DbItem;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An event; a condition of the same name waits for it.
 */
@Entity
@Table(name = "SCHEDULER_EVENTS")
public class EventsDBItem extends DbItem {

    private Long id;
    private String eventId;

    /**
     * The annotations sit on getters, so Hibernate accesses the fields through them; with AUTO the
     * dialect picks how the id is generated.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "ID")
    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    @Column(name = "EVENT_ID")
    public String getEventId() {
        return eventId;
    }

    public void setEventId(final String eventId) {
        this.eventId = eventId;
    }
}
