/*
 * Entity for a node definition in SCHEDULER_JOB_NET_NODES, named by NODE within a JOBNET of a
 * scheduler; plan records and edges refer to it by NODE_ID.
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
 * A node of a jobnet.
 */
@Entity
@Table(name = "SCHEDULER_JOB_NET_NODES")
public class JobNetNodeDBItem extends DbItem {

    /**
     * Generated on save; DispatcherExample reads it right after saveOrUpdate to link the plan rows
     * and edges.
     */
    private Long nodeId;
    private String schedulerId;
    private String jobnet;
    private String node;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "NODE_ID")
    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(final Long nodeId) {
        this.nodeId = nodeId;
    }

    @Column(name = "SCHEDULER_ID")
    public String getSchedulerId() {
        return schedulerId;
    }

    public void setSchedulerId(final String schedulerId) {
        this.schedulerId = schedulerId;
    }

    @Column(name = "JOBNET")
    public String getJobnet() {
        return jobnet;
    }

    public void setJobnet(final String jobnet) {
        this.jobnet = jobnet;
    }

    /**
     * The node's name, e.g. A, B or C in DispatcherExample, which is printed when the node is
     * dispatched.
     */
    @Column(name = "NODE")
    public String getNode() {
        return node;
    }

    public void setNode(final String node) {
        this.node = node;
    }
}
