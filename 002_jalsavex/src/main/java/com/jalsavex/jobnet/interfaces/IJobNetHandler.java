package com.jalsavex.jobnet.interfaces;

/**
 * A handler of one node of a running jobnet instance.
 */
public interface IJobNetHandler {

    /**
     * The dispatcher test reads the current record and the dispatching nodes between open and
     * close.
     */
    void open();

    void close();
}
