package com.izforge.izpack;

/**
 * Stand-in for the IzPack installer's Pack (the installer host is not rebuilt here): a pack the
 * user selected, known by its id.
 */
public class Pack {

	public String id;

	public Pack(String id) {
		this.id = id;
	}
}
