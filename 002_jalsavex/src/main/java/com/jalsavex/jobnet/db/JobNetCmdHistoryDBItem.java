/*
 * Entity for one row of SCHEDULER_JOB_NET_CMD_HISTORY, which ties a start option to a history row
 * through HISTORY_ID, a plain number rather than a mapped relation.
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
 * A command that started a jobnet instance; its start option names a StartModes constant.
 */
@Entity
@Table(name = "SCHEDULER_JOB_NET_CMD_HISTORY")
public class JobNetCmdHistoryDBItem extends DbItem {

    private Long id;
    /**
     * HISTORY_ID of the JobNetHistoryDBItem; JobNetCmdHistoryDBLayer takes the row with the
     * highest ID for it.
     */
    private Long historyId;
    private String startOption;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "ID")
    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    @Column(name = "HISTORY_ID")
    public Long getHistoryId() {
        return historyId;
    }

    public void setHistoryId(final Long historyId) {
        this.historyId = historyId;
    }

    /**
     * Stored as the name of a StartModes constant, e.g. start_dependent as written by
     * DispatcherExample.
     */
    @Column(name = "START_OPTION")
    public String getStartOption() {
        return startOption;
    }

    public void setStartOption(final String startOption) {
        this.startOption = startOption;
    }
}
