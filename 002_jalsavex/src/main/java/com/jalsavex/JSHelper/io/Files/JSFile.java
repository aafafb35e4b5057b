/*
 * A java.io.File made from a path name, as SOSOption.JSFile returns.
 */
package com.jalsavex.JSHelper.io.Files;

import java.io.File;

public class JSFile extends File {

	private static final long serialVersionUID = 1L;

	public JSFile(final String pathname) {
		super(pathname);
	}
}
