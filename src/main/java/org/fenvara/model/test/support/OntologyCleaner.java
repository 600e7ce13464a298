package org.fenvara.model.test.support;

import java.util.ArrayList;
import java.util.List;

import org.fenvara.model.NamedEntity;

/**
 * Collects the entities a test creates and deletes them, the last added first, so an object goes
 * before its properties and its class.
 */
public class OntologyCleaner {

	private final List<NamedEntity> entities = new ArrayList<NamedEntity>();

	public void addEntity(NamedEntity entity) {
		entities.add(entity);
	}

	public void cleanup() {
		for (int t = entities.size() - 1; t >= 0; t--) {
			entities.get(t).delete();
		}
		entities.clear();
	}
}
