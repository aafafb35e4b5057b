package com.jalsavex.jobnet.logging;

import com.jalsavex.tools.logback.MultiThreadProtocol;

public class StatusProtocol	extends MultiThreadProtocol {
    
    public static final String JOBNET_PROTOCOL_LOGGER = "SOSJobnetStatus";
	
	public StatusProtocol(String orderId, String uuid){
		// The superclass takes the uuid first, as for JobNetProtocol; only the logger name differs.
		super(uuid,orderId,JOBNET_PROTOCOL_LOGGER);
	}

}
