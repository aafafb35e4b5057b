/*
 * Defines the four mandatory options that name one node of a jobnet instance (scheduler ID,
 * instance UUID, jobnet and node) on top of the Hibernate connection options. Values come either
 * from a settings map or from key=value command-line arguments, and in both cases setAllOptions
 * copies them into the option fields.
 */
package com.jalsavex.jobnet.options;

import com.jalsavex.JSHelper.Annotations.JSOptionClass;
import com.jalsavex.JSHelper.Annotations.JSOptionDefinition;
import com.jalsavex.JSHelper.Options.SOSOptionString;
import com.jalsavex.hibernate.options.HibernateOptions;

import java.util.HashMap;

/**
 * The options of a node of a running jobnet instance.
 */
@JSOptionClass(name = "JobNetOptions", description = "Options for a node of a jobnet instance.")
public class JobNetOptions extends HibernateOptions {

    private static final long serialVersionUID = 1L;
    /**
     * Prefix of each option's key, for example JobNetOptions.scheduler_id.
     */
    private final static String conClassName = JobNetOptions.class.getSimpleName();

    @JSOptionDefinition(name = "scheduler_id", description = "The ID of the scheduler.", key = "scheduler_id", type = "SOSOptionString", mandatory = true)
    public SOSOptionString scheduler_id = new SOSOptionString(this, conClassName + ".scheduler_id", "The ID of the scheduler.", "", "", true);

    @JSOptionDefinition(name = "uuid_jobnet_identifier", description = "The UUID of the jobnet instance.", key = "uuid_jobnet_identifier", type = "SOSOptionString", mandatory = true)
    public SOSOptionString uuid_jobnet_identifier = new SOSOptionString(this, conClassName + ".uuid_jobnet_identifier", "The UUID of the jobnet instance.", "", "", true);

    @JSOptionDefinition(name = "jobnet", description = "The name of the jobnet.", key = "jobnet", type = "SOSOptionString", mandatory = true)
    public SOSOptionString jobnet = new SOSOptionString(this, conClassName + ".jobnet", "The name of the jobnet.", "", "", true);

    @JSOptionDefinition(name = "node", description = "The name of the node.", key = "node", type = "SOSOptionString", mandatory = true)
    public SOSOptionString node = new SOSOptionString(this, conClassName + ".node", "The name of the node.", "", "", true);

    public JobNetOptions() {
        super();
        // getClass() is used rather than JobNetOptions.class, so in a subclass this holds the
        // subclass.
        objParentClass = this.getClass();
    }

    public JobNetOptions(final HashMap<String, String> JSSettings) throws Exception {
        this();
        // Delegates to this() so that objParentClass is set before the map is applied.
        this.setAllOptions(JSSettings);
    }

    /**
     * Parses the command line options given as key=value and applies the resulting settings.
     */
    @Override
    public void CommandLineArgs(final String[] pstrArgs) throws Exception {
        super.CommandLineArgs(pstrArgs);
        // The parent has parsed the arguments into objSettings; this step copies them into the
        // option fields declared here, such as scheduler_id and node.
        this.setAllOptions(super.objSettings);
    }
}
