/*
 * Retained at run time so reflection can read it, and only types can carry it.
 */
package com.jalsavex.JSHelper.Annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names and describes a class of options.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JSOptionClass {

	String name();

	String description();
}
