/*
 * Entity for the history row of one jobnet instance, found by scheduler id and
 * UUID_JOBNET_IDENTIFIER. JobNetHistoryDBLayer stamps MODIFIED and increments FINISHED_ORDERS,
 * then compares it with the number of plan records of the same uuid.
 */
package com.jalsavex.jobnet.db;

import com.jalsavex.hibernate.classes.DbItem;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * The history of a jobnet instance.
 */
@Entity
@Table(name = "SCHEDULER_JOB_NET_HISTORY")
public class JobNetHistoryDBItem extends DbItem {

    private Long historyId;
    private String schedulerId;
    /**
     * The instance's identifier; getJobNetInstance reads a unique result, so it expects at most
     * one row per scheduler id and uuid.
     */
    private String uuid;
    private DateTime modified;
    /**
     * A primitive int, so a new row starts at 0; with three plan records the instance counts as
     * done on the third increment, since 3 >= 3.
     */
    private int finishedOrders;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "HISTORY_ID")
    public Long getHistoryId() {
        return historyId;
    }

    public void setHistoryId(final Long historyId) {
        this.historyId = historyId;
    }

    @Column(name = "SCHEDULER_ID")
    public String getSchedulerId() {
        return schedulerId;
    }

    public void setSchedulerId(final String schedulerId) {
        this.schedulerId = schedulerId;
    }

    @Column(name = "UUID_JOBNET_IDENTIFIER")
    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    /**
     * A Joda DateTime stored through the joda-time Hibernate user type; it stays null until the
     * history is first updated.
     */
    @Column(name = "MODIFIED", nullable = true)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public DateTime getModified() {
        return modified;
    }

    public void setModified(final DateTime modified) {
        this.modified = modified;
    }

    @Column(name = "FINISHED_ORDERS")
    public int getFinishedOrders() {
        return finishedOrders;
    }

    public void setFinishedOrders(final int finishedOrders) {
        this.finishedOrders = finishedOrders;
    }
}
