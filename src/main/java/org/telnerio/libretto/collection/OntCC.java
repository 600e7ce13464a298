/*
 * Builds list-backed result collections with one flag marking them as holding objects; newObjCol
 * or either add method sets the flag, and isObjCol checks the flag before looking at the elements.
 */
package org.telnerio.libretto.collection;

import java.util.ArrayList;

import org.telnerio.box.BoxWorker;
import org.telnerio.libretto.adapter.ObjectId;

/**
 * Creates result collections.
 */
public final class OntCC {
	private OntCC() {
	}

	public static OntCollection newCol() {
		return new Col(false);
	}

	/**
	 * An empty collection of objects.
	 */
	public static OntCollection newObjCol() {
		return new Col(true);
	}

	private static class Col extends ArrayList<Object> implements OntCollection {
		private boolean objCol;

		private Col(final boolean objCol) {
			this.objCol = objCol;
		}

		@Override
		public boolean isObjCol() {
			// A list without the flag counts as objects only when it is non-empty and every
			// element is an ObjectId, so an empty newCol list answers false.
			if (objCol) {
				return true;
			}
			for (Object o : this) {
				if (!(o instanceof ObjectId)) {
					return false;
				}
			}
			return !isEmpty();
		}

		@Override
		public void addObject(final BoxWorker worker, final int id) {
			objCol = true;
			add(ObjectId.newId(worker, id));
		}

		@Override
		public void addObjects(final BoxWorker worker, final int[] ids) {
			objCol = true;
			for (int id : ids) {
				add(ObjectId.newId(worker, id));
			}
		}
	}
}
