/*
 * Maps one row of SCHEDULER_JOB_NET_CONDITIONS to a Hibernate entity using property access,
 * because the mapping annotations sit on the getters and setters rather than on the fields. Each
 * condition is tied to a plan by its plan id and carries a type and a state, both stored through
 * custom Hibernate types. It also records who changed it and when, when it went missing and when
 * it finished, as Joda DateTime values. The transient predicates at the end derive booleans from
 * the type and state without adding any columns.
 */
package com.jalsavex.jobnet.db;

import com.jalsavex.hibernate.classes.DbItem;
import com.jalsavex.jobnet.classes.ConditionState;
import com.jalsavex.jobnet.classes.ConditionType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "SCHEDULER_JOB_NET_CONDITIONS")
public class ConditionsDBItem extends DbItem {

    /**
     * Stored as a primitive while the id accessors use Long, so getId never returns null, and
     * passing null to setId throws NullPointerException when it is unboxed.
     */
    private long conditionId;
    private long planId;
    private ConditionType conditionType;
    private String conditionName;
    private ConditionState conditionState;
    private String note;
    private String mailToOnApprove;

    private DateTime changedAt;
    private String changedBy;
    private DateTime missedFrom;
    private DateTime finishedAt;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "CONDITION_ID")
    public Long getId() {
        return conditionId;
    }

    @Column(name = "CONDITION_ID")
    public void setId(final Long conditionId) {
        this.conditionId = conditionId;
    }

    @Column(name = "PLAN_ID")
    public void setPlanId(final long planId) {
        this.planId = planId;
    }

    @Column(name = "PLAN_ID")
    public long getPlanId() {
        return planId;
    }

    /**
     * The named custom type converts between ConditionType and the CONDITION_TYPE column value.
     * The setter repeats the getter's mapping, so a change to one should be mirrored in the other.
     */
    @Column(name = "CONDITION_TYPE")
    @Type(type = "com.jalsavex.jobnet.db.types.CompositeConditionType")
    public void setConditionType(final ConditionType conditionType) {
        this.conditionType = conditionType;
    }

    @Column(name = "CONDITION_TYPE")
    @Type(type = "com.jalsavex.jobnet.db.types.CompositeConditionType")
    public ConditionType getConditionType() {
        return this.conditionType;
    }

    @Column(name = "CONDITION")
    public String getConditionName() {
        return this.conditionName;
    }

    @Column(name = "CONDITION")
    public void setConditionName(final String conditionName) {
        this.conditionName = conditionName;
    }

    @Column(name = "NOTE")
    public String getNote() {
        return this.note;
    }

    @Column(name = "NOTE")
    public void setNote(final String note) {
        this.note = note;
    }

    @Column(name = "MAIL_TO_ON_APPROVE")
    public String getMailToOnApprove() {
        return mailToOnApprove;
    }

    @Column(name = "MAIL_TO_ON_APPROVE")
    public void setMailToOnApprove(final String mailTo) {
        this.mailToOnApprove = mailTo;
    }

    /**
     * CONDITION_STATE goes through its own custom type, in the same way as the condition type.
     */
    @Column(name = "CONDITION_STATE")
    @Type(type = "com.jalsavex.jobnet.db.types.CompositeConditionState")
    public void setConditionState(final ConditionState conditionStatus) {
        this.conditionState = conditionStatus;
    }

    @Column(name = "CONDITION_STATE")
    @Type(type = "com.jalsavex.jobnet.db.types.CompositeConditionState")
    public ConditionState getConditionState() {
        return this.conditionState;
    }

    /**
     * Joda's Hibernate contrib type persists DateTime as a timestamp. Because the column is
     * nullable, a null changedAt is written as SQL NULL.
     */
    @Column(name = "CHANGED_AT", nullable = true)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public void setChangedAt(final DateTime changed) {
        this.changedAt = changed;
    }

    @Column(name = "CHANGED_AT", nullable = true)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public DateTime getChangedAt() {
        return this.changedAt;
    }

    @Column(name = "MISSED_FROM", nullable = true)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public void setMissedFrom(final DateTime missedFrom) {
        this.missedFrom = missedFrom;
    }

    @Column(name = "MISSED_FROM", nullable = true)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public DateTime getMissedFrom() {
        return this.missedFrom;
    }

    @Column(name = "FINISHED_AT", nullable = true)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public void setFinishedAt(final DateTime finishedAt) {
        this.finishedAt = finishedAt;
    }

    @Column(name = "FINISHED_AT", nullable = true)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public DateTime getFinishedAt() {
        return this.finishedAt;
    }

    @Column(name = "CHANGED_BY", nullable = true)
    public String getChangedBy() {
        return this.changedBy;
    }

    @Column(name = "CHANGED_BY", nullable = true)
    public void setChangedBy(final String changedBy) {
        this.changedBy = changedBy;
    }

    @Transient
    public boolean isEventCondition() {
        return this.getConditionType() == ConditionType.EVENT;
    }

    @Transient
    public boolean isPredecessorCondition() {
        return this.getConditionType() == ConditionType.PREDECESSOR;
    }

    /**
     * Each state predicate compares the current state with one constant by identity, so a null
     * state makes all three return false instead of throwing.
     */
    @Transient
    public boolean isConditionIgnored() {
        return this.getConditionState() == ConditionState.IGNORED;
    }

    @Transient
    public boolean isConditionFulfilled() {
        return this.getConditionState() == ConditionState.FULFILLED;
    }

    @Transient
    public boolean isConditionMissing() {
        return this.getConditionState() == ConditionState.MISSING;
    }
}
