/*
 * Adds no behaviour to FastBox; each constructor passes its arguments to the matching FastBox
 * constructor.
 */
package org.telnerio.storage;

import java.io.File;

import org.telnerio.fast.box.FastBox;

public class StorageBox
extends FastBox {

	public StorageBox(){
	}

	public StorageBox(final File dir){
		super(dir);
	}

	public StorageBox(final File dir, final boolean useCard){
		super(dir, useCard);
	}

}
