/*
 * Holds the settings of one jobnet order as option objects and fills them from a key-value map or
 * from command-line arguments. Each public field is one option built with this instance as parent
 * and a key prefixed by the class's simple name, and each has a setter that swaps the whole option
 * object. The map constructor and CommandLineArgs both end in setAllOptions, which stores the map
 * and hands it to the HibernateOptions superclass, first to Settings and then to setAllOptions.
 * CheckMandatory defers to the superclass and turns any exception it raises into a
 * JSExceptionMandatoryOptionMissing.
 */
package com.jalsavex.jobnetmodel.live;

import com.jalsavex.JSHelper.Annotations.JSOptionClass;
import com.jalsavex.JSHelper.Annotations.JSOptionDefinition;
import com.jalsavex.JSHelper.Exceptions.JSExceptionMandatoryOptionMissing;
import com.jalsavex.JSHelper.Listener.JSListener;
import com.jalsavex.JSHelper.Options.SOSOptionBoolean;
import com.jalsavex.JSHelper.Options.SOSOptionString;
import com.jalsavex.hibernate.options.HibernateOptions;
import com.jalsavex.jobnetmodel.objects.SOSOptionJobnetContext;

import java.util.HashMap;

/**
 * Every field annotation below marks its option as not mandatory, so CheckMandatory finds no field
 * declared in this class that it must insist on.
 */
@JSOptionClass(name = "JobnetOrderOptions", description = "Options for a jobnet order.")
public class JobnetOrderOptions extends HibernateOptions {

	private static final long serialVersionUID = -9205280855610459964L;
	@SuppressWarnings("unused")
	private final static String conSVNVersion = "$Id: JobnetOrderOptions.java 16850 2012-03-21 12:14:23Z jdoe $";
	/**
	 * Prefix for every option key below, so the successor option, for example, is keyed
	 * "JobnetOrderOptions.successor".
	 */
	private final static String conClassName = JobnetOrderOptions.class
			.getSimpleName();

	/**
	 * The string options below pass empty strings throughout, but this one is built with "JOB" in
	 * both of its last two string arguments.
	 */
	@JSOptionDefinition(name = "nodetype", description = "Type of the jobnet node (SUBNET, CONNECTOR, NODE).", key = "nodetype", type = "SOSOptionJobnetContext", mandatory = false)
	public SOSOptionJobnetContext nodetype = new SOSOptionJobnetContext(this,
			conClassName + ".nodetype", "", "JOB", "JOB", false);

	/**
	 * Replaces the field itself, so the option object built in the initializer with this as parent
	 * is no longer referenced by this field.
	 */
	public void setNodetype(SOSOptionJobnetContext pAnodetype) {
		nodetype = pAnodetype;
	}
        
    @JSOptionDefinition(name = "successor", description = "The successor nodes of the order.", key = "successor", type = "SOSOptionString", mandatory = false)
    public SOSOptionString successor = new SOSOptionString(this,
            conClassName + ".successor", "", "",
            "", false);

    public void setSuccessor(SOSOptionString pAsuccessor) {
            successor = pAsuccessor;
    }

    @JSOptionDefinition(name = "predecessor", description = "The predecessor nodes of the order.", key = "predecessor", type = "SOSOptionString", mandatory = false)
    public SOSOptionString predecessor = new SOSOptionString(this,
            conClassName + ".predecessor", "", "",
            "", false);

    public void setPredecessor(SOSOptionString pApredecessor) {
            predecessor = pApredecessor;
    }
    
    @JSOptionDefinition(name = "script_to_execute", description = "The script to execute by this order.", key = "script_to_execute", type = "SOSOptionString", mandatory = false)
    public SOSOptionString script_to_execute = new SOSOptionString(this,
            conClassName + ".script_to_execute", "", "",
            "", false);

    public void setScript_to_execute(SOSOptionString pAscript_to_execute) {
            script_to_execute = pAscript_to_execute;
    }

    @JSOptionDefinition(name = "event_on_success", description = "The event to throw in case of succesfull execution of the order.", key = "event_on_success", type = "SOSOptionString", mandatory = false)
    public SOSOptionString event_on_success = new SOSOptionString(this,
            conClassName + ".event_on_success", "", "",
            "", false);

    public void setEvent_on_success(SOSOptionString pAevent_on_success) {
            event_on_success = pAevent_on_success;
    }
    
    @JSOptionDefinition(name = "event_on_error", description = "The event to throw in case of unsuccesfull execution of the order.", key = "event_on_error", type = "SOSOptionString", mandatory = false)
    public SOSOptionString event_on_error = new SOSOptionString(this,
            conClassName + ".event_on_error", "", "",
            "", false);

    public void setEvent_on_error(SOSOptionString pAevent_on_error) {
            event_on_error = pAevent_on_error;
    }
    
    @JSOptionDefinition(name = "wait_for_events", description = "A list of events required before order will start separated with a semicolon.", key = "wait_for_events", type = "SOSOptionString", mandatory = false)
    public SOSOptionString wait_for_events = new SOSOptionString(this,
            conClassName + ".wait_for_events", "", "",
            "", false);

    public void setWait_for_events(SOSOptionString pAwait_for_events) {
            wait_for_events = pAwait_for_events;
    }
    
    /**
     * This option and on_demand pass empty strings for every value argument, while error_handler
     * below passes "true".
     */
    @JSOptionDefinition(name = "bootstrap", description = "Indicates the bootstrap order.", key = "bootstrap", type = "SOSOptionBoolean", mandatory = false)
    public SOSOptionBoolean bootstrap = new SOSOptionBoolean(this, conClassName
            + ".bootstrap", "", "", "", false);

    public void setBootstrap(SOSOptionBoolean pAbootstrap) {
            bootstrap = pAbootstrap;
    }
      
      @JSOptionDefinition(name = "on_demand", description = "Indicates that the order will start on demand only.", key = "on_demand", type = "SOSOptionBoolean", mandatory = false)
      public SOSOptionBoolean on_demand = new SOSOptionBoolean(this, conClassName
              + ".on_demand", "", "", "", false);

      public void setOn_demand(SOSOptionBoolean pAon_demand) {
              on_demand = pAon_demand;
      }
      
      /**
       * Passes "true" in both value positions, the only boolean option here to do so.
       */
      @JSOptionDefinition(name = "error_handler", description = "Indicates whether a node calls the default error handling in case of error.", key = "error_handler", type = "SOSOptionBoolean", mandatory = false)
      public SOSOptionBoolean error_handler = new SOSOptionBoolean(this, conClassName
              + ".error_handler", "", "true", "true", false);

      public void setError_handler(SOSOptionBoolean pAerror_handler) {
              error_handler = pAerror_handler;
      }
     
      @JSOptionDefinition(name = "error_handler_script", description = "Script for error_handling.", key = "error_handler_script", type = "SOSOptionString", mandatory = false)
      public SOSOptionString error_handler_script = new SOSOptionString(this,
              conClassName + ".error_handler_script", "", "",
              "", false);

      public void setError_handler_script(SOSOptionString pAerror_handler_script) {
              error_handler_script = pAerror_handler_script;
      }
  
      @JSOptionDefinition(name = "subnet", description = "The subnet of the order.", key = "subnet", type = "SOSOptionString", mandatory = false)
      public SOSOptionString subnet = new SOSOptionString(this,
              conClassName + ".subnet", "", "",
              "", false);

      public void setSubnet(SOSOptionString pAsubnet) {
              subnet = pAsubnet;
      }

      @JSOptionDefinition(name = "connector", description = "The connector of the order.", key = "connector", type = "SOSOptionString", mandatory = false)
      public SOSOptionString connector = new SOSOptionString(this,
              conClassName + ".connector", "", "",
              "", false);

      public void setConnector(SOSOptionString pAconnector) {
              connector = pAconnector;
      }

	/**
	 * Passes a single space rather than an empty string in both value positions, and uses the
	 * exit-code list type instead of a string.
	 */
	@JSOptionDefinition(name = "valid_errors", description = "", key = "valid_errors", type = "SOSOptionExitCodeList", mandatory = false)
	public SOSOptionExitCodeList valid_errors = new SOSOptionExitCodeList(this, conClassName + ".valid_errors", "", " ", " ", false);

	public void setvalid_errors(SOSOptionExitCodeList pAvalid_errors) {
		valid_errors = pAvalid_errors;
	}


	/**
	 * Calls the superclass constructor first, then records the runtime class as objParentClass, so
	 * a subclass instance records its own class rather than JobnetOrderOptions.
	 */
	public JobnetOrderOptions() {
		super();
		objParentClass = this.getClass();
	} // public JobnetOrderOptions

	public JobnetOrderOptions(final JSListener pobjListener) {
		// Delegating to the no-argument constructor sets objParentClass before the listener is
		// registered.
		this();
		this.registerMessageListener(pobjListener);
	} // public JobnetOrderOptions

	public JobnetOrderOptions(final HashMap<String, String> JSSettings) throws Exception {
				this();
				// Any exception from applying the map propagates out of the constructor, so the
				// caller gets no instance.
				this.setAllOptions(JSSettings);
			} // public JobnetOrderOptions (HashMap JSSettings)

	@Override
	public void setAllOptions(HashMap<String, String> pobjJSSettings) throws Exception {
		// Raised for the duration of the two superclass calls and cleared once both return
		// normally.
		flgSetAllOptions = true;
		// Stored first, so objSettings already refers to this map while the superclass calls below
		// run.
		objSettings = pobjJSSettings;
		super.Settings(objSettings);
		super.setAllOptions(pobjJSSettings);
		flgSetAllOptions = false;
	} // public void setAllOptions

	/** 
	 * \brief CheckMandatory
	 *
	 * \details
	 * Wraps any failure of the mandatory check into a JSExceptionMandatoryOptionMissing.
	 *
	 */
	@Override
	public void CheckMandatory() {
		try {

			// Any exception, checked or unchecked, from the superclass check is caught here.
			super.CheckMandatory();
		} catch (Exception e) {
			// The message is e.toString(), which is the exception's class name followed by its
			// message; the new exception must be unchecked, since this method declares no throws
			// clause.
			throw new JSExceptionMandatoryOptionMissing(e.toString());
		}
	} // public void CheckMandatory

	/** 
	 * \brief CommandLineArgs
	 *
	 * \details
	 * Parses the command line options given as key=value and applies the resulting settings.
	 *
	 * @param pstrArgs : the commandline options as key=value
	 *
	 */
	@Override
	public void CommandLineArgs(String[] pstrArgs) throws Exception {
		// The superclass parses the key=value arguments into objSettings first, and the next line
		// depends on that.
		super.CommandLineArgs(pstrArgs);
		// Re-applies the parsed map through this class's override, so the flag handling and
		// Settings call above also run for command-line input.
		this.setAllOptions(super.objSettings);
	} // public void CommandLineArgs


} // public class JobnetOrderOptions
