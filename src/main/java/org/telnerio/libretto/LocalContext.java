package org.telnerio.libretto;

import org.telnerio.box.BoxWorker;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.parser.VarTable;

/**
 * What one query run works with: the handler, the worker and the variables.
 */
public class LocalContext {
	private final Handler handler;
	private final BoxWorker worker;
	private final VarTable vars;

	public LocalContext(final Handler handler, final BoxWorker worker) {
		this(handler, worker, new VarTable());
	}

	public LocalContext(final Handler handler, final BoxWorker worker, final VarTable vars) {
		this.handler = handler;
		this.worker = worker;
		this.vars = vars;
	}

	public Handler getHandler() {
		return handler;
	}

	public BoxWorker getWorker() {
		return worker;
	}

	/**
	 * A single value is kept as a collection of one.
	 */
	public void setVar(final String name, final Object value) {
		OntCollection col;
		if (value instanceof OntCollection) {
			col = (OntCollection)value;
		} else {
			col = OntCC.newCol();
			col.add(value);
		}
		vars.setVar(name, col);
	}

	public OntCollection getVar(final String name) {
		return (OntCollection)vars.getVarValue(vars.checkVar(name));
	}
}
