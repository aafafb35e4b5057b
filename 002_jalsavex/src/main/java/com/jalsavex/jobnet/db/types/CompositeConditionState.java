package com.jalsavex.jobnet.db.types;

import com.jalsavex.jobnet.classes.ConditionState;

/**
 * \file CompositeConditionState.java
 * \class CompositeConditionState
 *
 * \brief Provides a class to map DB-Column values to Enum-Values for the state of a condition.
 *
 *
 */
public class CompositeConditionState extends EnumUserType<ConditionState> {

	/**
	 * Binds the base user type to ConditionState, the enum its column values map to.
	 */
	public CompositeConditionState() {
		super(ConditionState.class);
	}
}
