/*
 * Adds nothing to JobNetDBLayer; DispatcherExample uses its session to write a whole instance.
 */
package com.jalsavex.jobnet.db;

import java.io.File;

/**
 * The nodes of the jobnets.
 */
public class JobNetNodeDBLayer extends JobNetDBLayer {

    public JobNetNodeDBLayer(final File configurationFile, final String schedulerId) {
        super(configurationFile, schedulerId);
    }
}
