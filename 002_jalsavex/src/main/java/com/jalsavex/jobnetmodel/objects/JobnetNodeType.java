/*
 * The three kinds of jobnet node; JobnetOrderOptions defaults nodetype to JOB.
 */
package com.jalsavex.jobnetmodel.objects;

public enum JobnetNodeType {
	JOB, SUBNET, CONNECTOR
}
