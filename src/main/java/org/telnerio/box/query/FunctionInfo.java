/*
 * Turns a function definition into plain descriptive data: its full name is split into an ontology
 * URI and a local part, and each type the definition declares becomes one signature, a list of
 * parameters with name, collection-wise flag and the worker's name for the parameter type. The
 * worker is needed only while the constructor runs and is not kept.
 */
package org.telnerio.box.query;

import java.util.ArrayList;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;
import org.telnerio.libretto.T;
import org.telnerio.libretto.function.FunctionDef;
import org.telnerio.libretto.function.FunctionType;

public class FunctionInfo {
	private final String uri;
	private final String local;
	private final List<List<FunctionParam>> signatures = new ArrayList<List<FunctionParam>>();
	private final boolean collectionWise;

	public FunctionInfo(final BoxWorker worker, final FunctionDef def) {
		SplittedName sn = NameHelper.splitName(def.getName());
		this.uri = sn.ontology();
		this.local = sn.local();
		this.collectionWise = def.isCollectionWise();

		// One FunctionType is one overload, so getSignatures holds one list per overload, in the
		// definition's order.
		for (FunctionType type : def.getTypes()) {
			int arity = type.getArity();
			List<FunctionParam> params = new ArrayList<FunctionParam>(arity);
			for (int t=0; t<arity; ++t) {
				// A parameter counts as collection-wise only when its card equals
				// T.COLLECTION_WISE; any other card gives false.
				params.add(new FunctionParam(type.getName(t),
						type.getCard(t) == T.COLLECTION_WISE,
						worker.name(type.getType(worker, t))));
			}
			signatures.add(params);
		}
	}

	public String getUri() {
		return uri;
	}
	public String getLocal() {
		return local;
	}
	/**
	 * Returns the internal list itself, so callers can change this object's signatures.
	 */
	public List<List<FunctionParam>> getSignatures() {
		return signatures;
	}
	public boolean isCollectionWise() {
		return collectionWise;
	}
}
