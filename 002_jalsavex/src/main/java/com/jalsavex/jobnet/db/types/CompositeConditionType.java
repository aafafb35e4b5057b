package com.jalsavex.jobnet.db.types;

import com.jalsavex.jobnet.classes.ConditionType;

/**
 * \file CompositeConditionType.java
 * \class CompositeConditionType
 *
 * \brief Provides a class to map DB-Column values to Enum-Values for the type of a condition.
 *
 *
 */
public class CompositeConditionType extends EnumUserType<ConditionType> {

	/**
	 * Binds the base user type to ConditionType, the enum its column values map to.
	 */
	public CompositeConditionType() {
		super(ConditionType.class);
	}
}
