/*
 * Marks conditions as fulfilled by name, in the session that its JobNetDBLayer base opens without
 * a scheduler id.
 */
package com.jalsavex.jobnet.db;

import com.jalsavex.jobnet.classes.ConditionState;
import com.jalsavex.jobnet.classes.JobNetDAOConstants;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The conditions that nodes wait for.
 */
public class ConditionsDBLayer extends JobNetDBLayer {

    /**
     * No scheduler id is given: the base stores null, and the query below does not filter by
     * scheduler.
     */
    public ConditionsDBLayer(final File configurationFile) {
        super(configurationFile);
    }

    /**
     * Marks the conditions of that name as fulfilled, within the caller's transaction.
     */
    @SuppressWarnings("unchecked")
    public void setConditionFulfilled(final String conditionName) {
        // Every condition with that name is changed, so duplicate names are all marked, and an
        // unknown name changes nothing.
        final List<ConditionsDBItem> conditions = session.createQuery("from ConditionsDBItem c where c.conditionName = :name")
                .setParameter("name", conditionName).list();
        for (final ConditionsDBItem condition : conditions) {
            condition.setConditionState(ConditionState.FULFILLED);
            condition.setChangedAt(new DateTime());
            // Records the user name of this JVM.
            condition.setChangedBy(JobNetDAOConstants.CURRENT_USER);
            session.update(condition);
        }
    }
}
