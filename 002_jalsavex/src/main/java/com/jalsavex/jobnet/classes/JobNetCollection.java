package com.jalsavex.jobnet.classes;

import com.jalsavex.jobnet.db.JobNetPlanDBItem;

import java.util.ArrayList;

/**
 * Plan records of a jobnet instance, e.g. the nodes to dispatch.
 */
public class JobNetCollection extends ArrayList<JobNetPlanDBItem> {

    private static final long serialVersionUID = 1L;
}
