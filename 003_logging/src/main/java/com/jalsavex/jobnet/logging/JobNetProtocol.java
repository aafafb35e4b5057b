package com.jalsavex.jobnet.logging;

import com.jalsavex.tools.logback.MultiThreadProtocol;

public class JobNetProtocol extends MultiThreadProtocol {

   public static final String JOBNET_PROTOCOL_LOGGER = "SOSJobnet";

   public JobNetProtocol(String orderId, String uuid) {
      // The superclass takes the uuid first, then the orderId.
      super(uuid, orderId, JOBNET_PROTOCOL_LOGGER);
   }

}
