/*
 * Creates, looks up, renames and deletes entities in an ontology that setUp makes fresh for each
 * test and tearDown deletes. Lookups by short name, by full name and through the connection must
 * all agree. Lookups of deleted or duplicate names must fail with the expected exception.
 */
package org.fenvara.model.test;

import org.fenvara.model.Connection;
import org.fenvara.model.NamedEntity;
import org.fenvara.model.OntClass;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;
import org.fenvara.model.test.support.SessionTestCase;

/**
 * Testcase for simple scenario create/get/delete of entities
 * 
 */
public class CreateDeleteTestCase extends SessionTestCase {

	/**
	 * One shared name, so every create in the duplicate test collides with the property already
	 * present.
	 */
	private static final String NAME = "testname";
	private Connection con;
	private Ontology ont;

	protected void setUp() throws Exception {
		con = session.openConnection();
		ont = con.createOntology("http://ontology.example/testcase");

	}

	/**
	 * Errors here are printed, not thrown, so a failed cleanup never fails the test itself.
	 */
	@Override
	protected void tearDown() {
		try {
			ont.delete();
			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void basicTestEntity(NamedEntity entity, String url, String name) {
		assertEquals(url + '#' + name, entity.getFullName());
		if (entity instanceof TProperty) {
			NamedEntity entity2 = ont.getTProperty(name);
			NamedEntity entity3 = con.getTPropertyByFullName(entity
					.getFullName());
			assertEquals(entity.getFullName(), entity2.getFullName());
			assertEquals(entity.getFullName(), entity3.getFullName());
		}
	}

	/**
	 * The last two arguments vary over (null, null), (0, 1) and (0, null). Each property is
	 * deleted before the next is made because all of them share NAME.
	 */
	public void testCreateTProperty() throws Exception {
		// create template
		TProperty tprop = ont.createTProperty(NAME, null, null, null, null);
		try {
			basicTestEntity(tprop, "http://ontology.example/testcase", NAME);
		} finally {
			tprop.delete();
		}
		// create configured
		tprop = ont.createTProperty(NAME, null, (Type) null, 0, 1);
		try {
			basicTestEntity(tprop, "http://ontology.example/testcase", NAME);
		} finally {
			tprop.delete();
		}
		// create configured mandatory
		tprop = ont.createTProperty(NAME, null, (Type) null, 0, null);
		try {
			basicTestEntity(tprop, "http://ontology.example/testcase", NAME);
		} finally {
			tprop.delete();
		}

	}

	/**
	 * Nine combinations: each of the three variants is present in turn, and each of the three is
	 * tried again against it. The name alone must cause the clash, whatever the other arguments
	 * are.
	 */
	public void testCreateTPropertyDub() throws Exception {
		// create template
		TProperty tprop = ont.createTProperty(NAME, null, null, null, null);
		try {

			try {
				// template
				ont.createTProperty(NAME, null, null, null, null);
				// Only org.telnerio.box.exception.AlreadyExistsException is caught. Any other
				// exception fails the test.
				fail("should raise AlreadyExistsException");
			} catch (org.telnerio.box.exception.AlreadyExistsException e) {
			}
			// template configured
			try {
				ont.createTProperty(NAME, null, (Type) null, 0, 1);
				fail("should raise AlreadyExistsException");
			} catch (org.telnerio.box.exception.AlreadyExistsException e) {
			}
			// template configured mandatory
			try {
				ont.createTProperty(NAME, null, (Type) null, 0, null);
				fail("should raise AlreadyExistsException");
			} catch (org.telnerio.box.exception.AlreadyExistsException e) {
			}

		} finally {
			tprop.delete();
		}
		// create configured
		tprop = ont.createTProperty(NAME, null, (Type) null, 0, 1);
		try {
			try {
				// template
				ont.createTProperty(NAME, null, null, null, null);
				fail("should raise AlreadyExistsException");
			} catch (org.telnerio.box.exception.AlreadyExistsException e) {
			}
			// template configured
			try {
				ont.createTProperty(NAME, null, (Type) null, 0, 1);
				fail("should raise AlreadyExistsException");
			} catch (org.telnerio.box.exception.AlreadyExistsException e) {
			}
			// template configured mandatory
			try {
				ont.createTProperty(NAME, null, (Type) null, 0, null);
				fail("should raise AlreadyExistsException");
			} catch (org.telnerio.box.exception.AlreadyExistsException e) {
			}

		} finally {
			tprop.delete();
		}
		// create configured mandatory
		tprop = ont.createTProperty(NAME, null, (Type) null, 0, null);
		try {
			try {
				// template
				ont.createTProperty(NAME, null, null, null, null);
				fail("should raise AlreadyExistsException");
			} catch (org.telnerio.box.exception.AlreadyExistsException e) {
			}
			// template configured
			try {
				ont.createTProperty(NAME, null, (Type) null, 0, 1);
				fail("should raise AlreadyExistsException");
			} catch (org.telnerio.box.exception.AlreadyExistsException e) {
			}
			// template configured mandatory
			try {
				ont.createTProperty(NAME, null, (Type) null, 0, null);
				fail("should raise AlreadyExistsException");
			} catch (org.telnerio.box.exception.AlreadyExistsException e) {
			}
		} finally {
			tprop.delete();
		}

	}

	public void testDeleteTProperty() throws Exception {
		TProperty tprop = ont.createTProperty("testname", null, (Type) null, 0, 1);
		tprop.delete();
		try {
			// Looking up a deleted property must throw NotFoundException, not return null.
			ont.getTProperty("testname");
			fail("should raise NotFoundException");
		} catch (org.telnerio.box.exception.NotFoundException e) {
		}
	}

	public void testCreateType() throws Exception {
		Type type = ont.createType("supertype");
		try {		

			String n = type.getFullName();
			Type type2 = con.getTypeByFullName(n);
			assertEquals(type.getFullName(), type2.getFullName());
			
			type2 = ont.getType("supertype");
			assertEquals(type.getFullName(), type2.getFullName());
			assertEquals(type, type2);
			assertTrue(ont.getAllTypes().contains(type));
			assertTrue(ont.getAllTypes().contains(type2));

			String newName = "newtypename";
			
			//rename
			type.setName(newName);
			// After a rename, the type must be found under the new name. The old object and the
			// fresh lookup must still be equal and share one full name.
			assertEquals(newName, type.getName());
			
			type2 = ont.getType(newName);
			assertEquals(newName, type2.getName());
			assertEquals(type2.getFullName(), type.getFullName());
			assertEquals(type2, type);
			
			assertTrue(ont.getAllTypes().contains(type));
			assertTrue(ont.getAllTypes().contains(type2));
			
			// Setting the name the type already has must not throw.
			type.setName(newName);
			
			// Renaming back means the lookup of "supertype" after delete checks that the entity
			// itself is gone, not just that it was renamed.
			type.setName("supertype");
			
			
		} finally {

			type.delete();
		}
		
		try {
			ont.getType("supertype");
			fail("should raise NotFoundException");
		} catch (org.telnerio.box.exception.NotFoundException e) {
		}

	}

	/**
	 * getEntity must resolve a class's full name to an OntClass instance.
	 */
	public void testGetEntity() throws Exception {
		OntClass cl = ont.createOntClass("123");
		try {
			Object o = con.getEntity(cl.getFullName());
			assertTrue(o instanceof OntClass);
			// String plus char plus int gives "...testcase#333". No entity of that name exists,
			// and getEntity must return null for it rather than throw.
			Object o2 = con.getEntity(ont.getURI() + '#' + 333);
			assertTrue(o2 == null);
		} finally {
			cl.delete();
		}

	}
}
