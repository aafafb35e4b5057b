package com.jalsavex.jobnet.db;

import java.io.File;

/**
 * The commands that started the jobnet instances.
 */
public class JobNetCmdHistoryDBLayer extends JobNetDBLayer {

    public JobNetCmdHistoryDBLayer(final File configurationFile, final String schedulerId) {
        super(configurationFile, schedulerId);
    }

    /**
     * The latest command of the history, null when there is none.
     */
    public JobNetCmdHistoryDBItem getLastJobNetCmdHistoryEntry(final Long historyId) {
        // Latest means highest ID. setMaxResults(1) keeps uniqueResult from failing when a history
        // has several commands.
        return (JobNetCmdHistoryDBItem) session.createQuery("from JobNetCmdHistoryDBItem c where c.historyId = :historyId order by c.id desc")
                .setParameter("historyId", historyId).setMaxResults(1).uniqueResult();
    }
}
