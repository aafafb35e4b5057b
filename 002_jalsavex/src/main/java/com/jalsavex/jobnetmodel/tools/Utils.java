/*
 * Static helpers convert between File and URL by way of URI, logging any checked conversion
 * failure and rethrowing it as a JobSchedulerException.
 */
package com.jalsavex.jobnetmodel.tools;

import com.jalsavex.JSHelper.Exceptions.JobSchedulerException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
    
    private final static Logger logger = LoggerFactory.getLogger(Utils.class);

    
    /**
     * Private so the class is never instantiated; callers use the static methods.
     */
    private Utils() {
        
    }

    /**
     * Converts a file as URL
     * 
     * @param file
     * @return
     */
    public static URL fileAsURL(File file) {
        URL result = null;
        try {
            // Going through toURI first percent-encodes characters such as spaces in the resulting
            // URL.
            result = file.toURI().toURL();
        } catch (MalformedURLException e) {
            final String msg = "Error to convert file object to URL.";
            logger.error(msg, e);
            throw new JobSchedulerException(msg, e);
        }
        return result;
    }
    
    /**
     * Converts a url as File
     * 
     * @param url 
     * @return
     */
    public static File urlAsFile(URL url) {
        File result = null;
        try {
            // Only an absolute, hierarchical URI with the file scheme gives a File; any other URI
            // makes this constructor throw IllegalArgumentException, which passes through
            // uncaught.
            result = new File(url.toURI());
        } catch (URISyntaxException e) {
            final String msg = "Error to convert URL object to File.";
            logger.error(msg, e);
            throw new JobSchedulerException(msg, e);
        }
        return result;
    }
    
}
