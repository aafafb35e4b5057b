package com.jalsavex.jobnet.db;

import java.io.File;

import org.joda.time.DateTime;

/**
 * The histories of the jobnet instances.
 */
public class JobNetHistoryDBLayer extends JobNetDBLayer {

    public JobNetHistoryDBLayer(final File configurationFile, final String schedulerId) {
        super(configurationFile, schedulerId);
    }

    /**
     * The history of the instance, null when there is none.
     */
    public JobNetHistoryDBItem getJobNetInstance(final String uuid) {
        // Returns null when no history matches; uniqueResult throws when more than one matches.
        return (JobNetHistoryDBItem) session.createQuery("from JobNetHistoryDBItem h where h.schedulerId = :schedulerId and h.uuid = :uuid")
                .setParameter("schedulerId", schedulerId).setParameter("uuid", uuid).uniqueResult();
    }

    /**
     * Stamps the history of the instance as modified now.
     */
    public void updateHistory(final String uuid) {
        beginTransaction();
        // The history must exist. The loaded object is managed, so the commit writes the change
        // without an explicit update.
        getJobNetInstance(uuid).setModified(new DateTime());
        commit();
    }

    /**
     * Counts one more finished order of the instance; true once every order (a plan record each)
     * has finished.
     */
    public Boolean updateHistoryAndIncreaseFinishedOrders(final String uuid) {
        beginTransaction();
        final JobNetHistoryDBItem history = getJobNetInstance(uuid);
        history.setFinishedOrders(history.getFinishedOrders() + 1);
        history.setModified(new DateTime());
        // Counts the instance's plan records by UUID only, not by scheduler. With A, B and C there
        // are 3, so the third call returns true.
        final Number orders = (Number) session.createQuery("select count(*) from JobNetPlanDBItem p where p.uuid = :uuid")
                .setParameter("uuid", uuid).uniqueResult();
        commit();
        // Uses >=, so calls beyond the number of orders still return true.
        return history.getFinishedOrders() >= orders.intValue();
    }
}
