/*
 * Entity for one directed edge in SCHEDULER_JOB_NET_EDGES between two node ids, which are plain
 * numbers rather than mapped relations to JobNetNodeDBItem.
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
 * An edge of a jobnet, from a node to its successor.
 */
@Entity
@Table(name = "SCHEDULER_JOB_NET_EDGES")
public class JobNetEdgesDBItem extends DbItem {

    private Long edgeId;
    /**
     * NODE_ID of the node the edge leaves; JobNetEdgesDBLayer.getSuccessors selects edges by it.
     */
    private Long parentNodeId;
    /**
     * NODE_ID of the successor; when A leads to B and C there are two rows, both with A as parent.
     */
    private Long childNodeId;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "EDGE_ID")
    public Long getEdgeId() {
        return edgeId;
    }

    public void setEdgeId(final Long edgeId) {
        this.edgeId = edgeId;
    }

    @Column(name = "PARENT_NODE_ID")
    public Long getParentNodeId() {
        return parentNodeId;
    }

    public void setParentNodeId(final Long parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    @Column(name = "CHILD_NODE_ID")
    public Long getChildNodeId() {
        return childNodeId;
    }

    public void setChildNodeId(final Long childNodeId) {
        this.childNodeId = childNodeId;
    }
}
