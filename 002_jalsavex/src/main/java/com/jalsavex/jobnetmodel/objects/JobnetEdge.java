package com.jalsavex.jobnetmodel.objects;

/**
 * An edge of the converted jobnet, from a node to its successor.
 */
public class JobnetEdge {
}
