package com.jalsavex.jobnet.classes;

public class JobNetDAOConstants {

    /**
     * The user who changes the records: the one running this JVM.
     */
    public static final String CURRENT_USER = System.getProperty("user.name");

    /**
     * Holds constants only. CURRENT_USER is read once when the class loads, so later changes to
     * user.name are not seen.
     */
    private JobNetDAOConstants() {
    }
}
