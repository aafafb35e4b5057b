package com.jalsavex.hibernate.classes;

import java.io.Serializable;

/**
 * Base of the records mapped by Hibernate.
 */
public class DbItem implements Serializable {

    /**
     * A fixed stream version for this base class; the mapped subclasses declare none of their own.
     */
    private static final long serialVersionUID = 1L;
}
