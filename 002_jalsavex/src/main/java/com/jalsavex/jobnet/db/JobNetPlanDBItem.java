/*
 * Entity for one node's row in SCHEDULER_JOB_NET_PLAN, one row per node of each jobnet instance,
 * keyed by scheduler id and UUID_JOBNET_IDENTIFIER. NODE_ID is written through nodeId, while the
 * mapped JobNetNodeDBItem is only read from that column, so a new record needs setNodeId.
 * JobNetHistoryDBLayer counts these rows per uuid to learn how many orders an instance has.
 */
package com.jalsavex.jobnet.db;

import com.jalsavex.hibernate.classes.DbItem;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * The plan record of a node in a jobnet instance: the states of the node, its runner and its
 * dispatcher (NodeStatus indexes), and what the node's order carries.
 */
@Entity
@Table(name = "SCHEDULER_JOB_NET_PLAN")
public class JobNetPlanDBItem extends DbItem {

    private Long planId;
    private String schedulerId;
    private String uuid;
    /**
     * The only property that writes NODE_ID on insert and update; setting jobnetNodeDBItem alone
     * leaves the column unset.
     */
    private Long nodeId;
    private JobNetNodeDBItem jobnetNodeDBItem;
    /**
     * A NodeStatus index; DispatcherExample stores RUNNING for the first node and NOT_PROCESSED
     * for the others.
     */
    private int statusNode;
    private int statusRunner;
    private int statusDispatcher;
    /**
     * Primitive, so false unless set; likewise the three status ints start at 0 on a new record.
     */
    private boolean isRunnerSkipped;
    private boolean isDispatcherSkipped;
    private String title;
    private String conditionName;
    private String paramXml;
    private DateTime modified;
    private String modifiedBy;
    private DateTime endOfNode;
    /**
     * A Long, so a node without an exit code stores null rather than 0.
     */
    private Long exitCode;

    /**
     * Generated on save; until then it is null.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "PLAN_ID")
    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(final Long planId) {
        this.planId = planId;
    }

    @Column(name = "SCHEDULER_ID")
    public String getSchedulerId() {
        return schedulerId;
    }

    public void setSchedulerId(final String schedulerId) {
        this.schedulerId = schedulerId;
    }

    /**
     * Identifies the instance together with SCHEDULER_ID, but
     * updateHistoryAndIncreaseFinishedOrders counts plan rows by this value alone, so three rows
     * with the same uuid give a count of 3 whatever their scheduler ids.
     */
    @Column(name = "UUID_JOBNET_IDENTIFIER")
    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    @Column(name = "NODE_ID")
    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(final Long nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * The node of NODE_ID, read only: NODE_ID is written through nodeId.
     */
    @ManyToOne
    @JoinColumn(name = "NODE_ID", insertable = false, updatable = false)
    public JobNetNodeDBItem getJobnetNodeDBItem() {
        return jobnetNodeDBItem;
    }

    public void setJobnetNodeDBItem(final JobNetNodeDBItem jobnetNodeDBItem) {
        this.jobnetNodeDBItem = jobnetNodeDBItem;
    }

    @Column(name = "STATUS_NODE")
    public int getStatusNode() {
        return statusNode;
    }

    public void setStatusNode(final int statusNode) {
        this.statusNode = statusNode;
    }

    @Column(name = "STATUS_RUNNER")
    public int getStatusRunner() {
        return statusRunner;
    }

    public void setStatusRunner(final int statusRunner) {
        this.statusRunner = statusRunner;
    }

    @Column(name = "STATUS_DISPATCHER")
    public int getStatusDispatcher() {
        return statusDispatcher;
    }

    public void setStatusDispatcher(final int statusDispatcher) {
        this.statusDispatcher = statusDispatcher;
    }

    @Column(name = "IS_RUNNER_SKIPPED")
    public boolean getIsRunnerSkipped() {
        return isRunnerSkipped;
    }

    public void setIsRunnerSkipped(final boolean isRunnerSkipped) {
        this.isRunnerSkipped = isRunnerSkipped;
    }

    @Column(name = "IS_DISPATCHER_SKIPPED")
    public boolean getIsDispatcherSkipped() {
        return isDispatcherSkipped;
    }

    public void setIsDispatcherSkipped(final boolean isDispatcherSkipped) {
        this.isDispatcherSkipped = isDispatcherSkipped;
    }

    @Column(name = "TITLE")
    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * The condition that this node fulfils for its successors.
     */
    @Column(name = "CONDITION")
    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(final String conditionName) {
        this.conditionName = conditionName;
    }

    /**
     * The order's parameters as XML text, in a column of 4000 characters.
     */
    @Column(name = "PARAM_XML", length = 4000)
    public String getParamXml() {
        return paramXml;
    }

    public void setParamXml(final String paramXml) {
        this.paramXml = paramXml;
    }

    /**
     * A Joda DateTime stored through the joda-time Hibernate user type, and null until it is set.
     */
    @Column(name = "MODIFIED", nullable = true)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public DateTime getModified() {
        return modified;
    }

    public void setModified(final DateTime modified) {
        this.modified = modified;
    }

    @Column(name = "MODIFIED_BY", nullable = true)
    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(final String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    /**
     * The same user type; null while the node has not ended.
     */
    @Column(name = "END_OF_NODE", nullable = true)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public DateTime getEndOfNode() {
        return endOfNode;
    }

    public void setEndOfNode(final DateTime endOfNode) {
        this.endOfNode = endOfNode;
    }

    @Column(name = "EXIT_CODE", nullable = true)
    public Long getExitCode() {
        return exitCode;
    }

    public void setExitCode(final Long exitCode) {
        this.exitCode = exitCode;
    }
}
