/*
 * Holds the four values JobNetPlanDBLayer uses to look up plan records: the scheduler ID, the
 * instance UUID, and the jobnet and node names that select the node's ID. Each value is null until
 * it is set, and nothing here checks them.
 */
package com.jalsavex.jobnet.db;

/**
 * Selects the plan record of a node: scheduler, instance UUID, jobnet and node name.
 */
public class JobNetPlanFilter {

    private String schedulerId;
    /**
     * getNodeByNodeIdAndLock reads only this value, together with a node ID that the caller passes
     * in.
     */
    private String uuid;
    private String jobnet;
    private String node;

    public String getSchedulerId() {
        return schedulerId;
    }

    public void setSchedulerId(final String schedulerId) {
        this.schedulerId = schedulerId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public String getJobnet() {
        return jobnet;
    }

    public void setJobnet(final String jobnet) {
        this.jobnet = jobnet;
    }

    public String getNode() {
        return node;
    }

    public void setNode(final String node) {
        this.node = node;
    }
}
