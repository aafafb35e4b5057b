package com.jalsavex.izpack.process;

public class SOSClassUtil {

	/**
	 * Static method to return the name of the method, where this function is called
	 * @return the methode name
	 * @throws Exception 
	 */
	public static String getMethodName() throws Exception {
		
		// trace[0] is this method and trace[1] its caller. The line number is left out when the
		// trace has none.
		StackTraceElement[] trace = new Throwable().getStackTrace();
		
		String lineNumber = trace[1].getLineNumber() > 0 ? "(" + trace[1].getLineNumber() + ")" : "";
		
		return trace[1].getClassName() + "." + trace[1].getMethodName() + lineNumber;
		
		
	}
	
	public static String getClassName() throws Exception {
		
		StackTraceElement[] trace = new Throwable().getStackTrace();
		
		return trace[1].getClassName();
		
	}
	

}
