/*
 * Exercises typed properties through a live session against a throwaway ontology that setUp
 * creates and tearDown deletes, so every test starts from an empty ontology. The tests cover
 * domain and range rules, value checks per range type, index-based removal, value and owner
 * lookups, and how domainless properties spread to all classes. Entities are made inside nested
 * try blocks or registered with an OntologyCleaner, so they are deleted even when an assertion
 * fails. testBinary and testSorter go below the model to the BoxWorker of the same connection,
 * using integer ids taken from full names.
 */
package org.fenvara.model.test;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.fenvara.model.Connection;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;
import org.fenvara.model.test.support.OntologyCleaner;
import org.fenvara.model.test.support.SessionTestCase;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.exception.DomainException;
import org.telnerio.box.helper.RHelper;
import org.telnerio.box.helper.SortMode;
import org.telnerio.box.helper.Sorter;

/**
 * tests for {@link TProperty}
 *
 */
public class TPropertyTestCase extends SessionTestCase {
	
	/**
	 * Connection and ontology shared by all tests; both are replaced in setUp before each test and
	 * released in tearDown.
	 */
	private Connection con;
	private Ontology ont;
	
	@Override
	protected void setUp() throws Exception {
		con = session.openConnection();
		ont = con.createOntology("http://models.example/testcase");
	}

	@Override
	protected void tearDown() {
		// Failures here are only printed, so a cleanup error cannot hide the result of the test
		// that just ran.
		try {
			ont.delete();
			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void testTPropertyDomain() throws Exception {
		OntClass cl1 = ont.createOntClass("c1");
		OntClass cl2 = ont.createOntClass("c2");
		OntClass cl3 = ont.createOntClass("c3");
		try {
			// adding subclass
			cl1.addSubClass(cl3);
			
			// creating ontproperties
			TProperty t1 = ont.createTProperty("t1", cl1, "http://telnerio.org/#string", 0, 4);
			// t1 names its range by full type name, t2 passes the Type looked up from the
			// connection and leaves both cardinalities null, and t3 has no domain and no range.
			TProperty t2 = ont.createTProperty("t2", cl1, con.getTypeByFullName("http://telnerio.org/#int"), null, null);
			TProperty t3 = ont.createTProperty("t3", null, (Type)null, 0, 4);
			try {
				// checking just created properties
				Collection<TProperty> tprops = ont.getAllTProperties();
				assertEquals(3, tprops.size());
				assertTrue(tprops.contains(t1));
				assertTrue(tprops.contains(t2));
				assertTrue(tprops.contains(t3));
				
				// Null cardinalities stay null rather than turning into a default number.
				assertTrue(null == t2.getMinCardinality());
				assertTrue(null == t2.getMaxCardinality());
				assertEquals(Integer.valueOf(0), t3.getMinCardinality());
				assertEquals(Integer.valueOf(4), t3.getMaxCardinality());
				
				assertEquals(cl1, t1.getDomain());
				assertEquals(cl1, t2.getDomain());
				assertTrue(t3.getDomain() == null);
				
				assertEquals(con.getTypeByFullName("http://telnerio.org/#string"), t1.getRange());
				assertEquals(con.getTypeByFullName("http://telnerio.org/#int"), t2.getRange());
				assertTrue(t3.getRange() == null);
				
				// reset domain and range and check result
				assertEquals(3, ont.getAllTProperties().size());
				// Domain and range are saved so they can be restored, and the later asserts check
				// that setting them to null and back leaves t2 and t3 untouched.
				OntClass oldDomain = t1.getDomain();
				Type oldRange = t1.getRange();
				t1.setDomain(cl2);
				t1.setRange(null);
				assertEquals(cl2, t1.getDomain());
				assertTrue(t1.getRange() == null);
				t1.setDomain(null);
				assertTrue(t1.getDomain() == null);
				t1.setDomain(oldDomain);
				t1.setRange(oldRange);
				assertEquals(cl1, t1.getDomain());
				assertEquals(cl1, t2.getDomain());
				assertTrue(t3.getDomain() == null);
				assertEquals(con.getTypeByFullName("http://telnerio.org/#string"), t1.getRange());
				assertEquals(con.getTypeByFullName("http://telnerio.org/#int"), t2.getRange());
				assertTrue(t3.getRange() == null);
				assertEquals(3, ont.getAllTProperties().size());
				
				// get all properties of instance
				OntObject obj = ont.createOntObject();
				try {
					// A new object has no class yet, so only the domainless t3 applies to it.
					tprops = obj.getAllTProperties();
					assertEquals(1, tprops.size());
					assertTrue(tprops.contains(t3));
					
					// t1's domain is cl1 and the object has no class, so the value is refused.
					try {
						obj.addTPropertyString(t1, "test1");
						fail("should raise DomainException");
					} catch (DomainException e) {
					}
					// t2's range is int, so a decimal string must be rejected.
					try {
						obj.addTPropertyString(t2, "123.123");
						fail("should raise Exception");
					} catch (Exception e) {
					}
					obj.addTPropertyString(t3, "e");
					obj.addOntClass(cl2);
					// Membership in cl2 alone does not satisfy t1's domain cl1, because cl2 is not
					// a subclass of cl1.
					try {
						obj.addTPropertyString(t1, "test2");
						fail("should raise DomainException");
					} catch (DomainException e) {
					}
					// cl3 is a subclass of cl1, so from here on t1 accepts values.
					obj.addOntClass(cl3);
					obj.addTPropertyString(t1, "test3");
					obj.addTPropertyString(t3, "e2");
					
					assertEquals(obj.getTPropertyString(t1), "test3");
					
					// Now the object's classes cover cl1's domain, so t2 counts as well, though it
					// holds no value.
					tprops = obj.getAllTProperties();
					assertEquals(3, tprops.size());
					assertTrue(tprops.contains(t1));
					assertTrue(tprops.contains(t2));
					assertTrue(tprops.contains(t3));
				} finally {
					obj.delete();
				}
			} finally {
				// Deletion runs in reverse order of creation: values' object first, then
				// properties, then classes.
				t3.delete();
				t2.delete();
				t1.delete();
			}
		} finally {
			cl3.delete();
			cl2.delete();
			cl1.delete();
		}
	}
	
	public void testGetValue() throws Exception {
		TProperty tprop = ont.createTProperty("testoprop", null, (Type)null, 0, null);
		try {
			OntObject obj = ont.createOntObject();
			try {
				try {
					// A null value is refused even though the property has no range.
					obj.addTPropertyString(tprop, null);
					fail("should raise Exception");
				} catch (Exception e) {
				}
				obj.addTPropertyString(tprop, "value");
				// The list getter and the single-value getter must agree when only one value is
				// stored.
				assertEquals(obj.getTPropertyStrings(tprop).get(0), "value");
				assertEquals(obj.getTPropertyString(tprop), "value");
				
			} finally {
				// Values are removed before the object itself is deleted.
				obj.removeTValues(tprop);
				obj.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			tprop.delete();
		}
	}
	
	/**
	 * tests deletion {@link TProperty} value by number
	 * @throws Exception
	 */
	public void testRemove() throws Exception {
		TProperty tprop = ont.createTProperty("testoprop", null, (Type)null, 0, null);
		TProperty tprop2 = ont.createTProperty("testoprop2", null, (Type)null, 0, null);
		try {
			OntObject obj = ont.createOntObject();
			try {
				// The dummy value goes onto the object before tprop's values, yet index 1 below
				// removes "356", which shows the index counts within tprop's values alone.
				obj.addTPropertyString(tprop2, "dummy");
				// initial 123 & 356
				obj.addTPropertyString(tprop, "123");
				obj.addTPropertyString(tprop, "356");
				
				// now 123
				obj.removeTPropertyValue(tprop, 1);
				List<String> vals = obj.getTPropertyStrings(tprop);
				assertEquals(1, vals.size());
				assertTrue(vals.contains("123"));
				
				// empty
				obj.removeTPropertyValue(tprop, 0);
				vals = obj.getTPropertyStrings(tprop);
				assertEquals(0, vals.size());
				
				// empty -> fail
				try {
					// Index 0 on an empty value list must throw.
					obj.removeTPropertyValue(tprop, 0);
					fail("should raise DomainException");
				} catch (Exception e) {
				}
				
				// add 123, 356
				// remove 123
				obj.addTPropertyString(tprop, "123");
				obj.addTPropertyString(tprop, "356");
				// Index 0 addresses the first value added: of "123" and "356", removing 0 leaves
				// "356".
				obj.removeTPropertyValue(tprop, 0);
				vals = obj.getTPropertyStrings(tprop);
				assertEquals(1, vals.size());
				assertTrue(vals.contains("356"));
				
				// empty again
				obj.removeTPropertyValue(tprop, 0);
				vals = obj.getTPropertyStrings(tprop);
				assertEquals(0, vals.size());
			} finally {
				obj.removeAllValues();
				obj.delete();
			}
		} finally {
			tprop.delete();
			tprop2.delete();
		}
	}
	
	public void testAllValues() throws Exception {
		TProperty tprop = ont.createTProperty("testoprop", null, (Type)null, 0, null);
		try {
			OntObject obj = ont.createOntObject();
			OntObject obj2 = ont.createOntObject();
			try {
				
				obj.addTPropertyString(tprop, "value");
				obj.addTPropertyString(tprop, "value2");
				obj.addTPropertyString(tprop, "123");
				obj.addTPropertyString(tprop, "444");
				obj2.addTPropertyString(tprop, "444");
				obj2.addTPropertyString(tprop, "a");
				// getAllValues gathers values across every object. Six values were added, but
				// "444" is on both objects, so the expected size of 5 shows duplicates are merged.
				List<String> v = tprop.getAllValues();
				assertTrue(v.contains("value"));
				assertTrue(v.contains("value2"));
				assertTrue(v.contains("123"));
				assertTrue(v.contains("444"));
				assertTrue(v.contains("a"));
				assertEquals(5, v.size());
			} finally {
				obj.removeAllValues();
				obj.delete();
				obj2.removeAllValues();
				obj2.delete();
			}
		} finally {
			tprop.delete();
		}
	}
	
	/**
	 * test methods: (Ont)Class.[get/add]TProperties and (Ont)Class.getAllTProperties
	 * @throws Exception
	 */
	public void testAllProperties() throws Exception {
		OntClass cl = ont.createOntClass("bbbb");
		OntClass cl2 = ont.createOntClass("cccc");
		try {
			OntObject obj = ont.createOntObject();
			try {
				obj.addOntClass(cl2);
				
				// getAllTProperties includes inherited and domainless properties, while
				// getTProperties lists only those whose domain is that class.
				assertEquals(0, cl.getAllTProperties().size());
				assertEquals(0, cl2.getAllTProperties().size());
				assertEquals(0, obj.getAllTProperties().size());
				assertEquals(0, cl.getTProperties().size());
				assertEquals(0, cl2.getTProperties().size());
				
				// A property with a null domain shows up in every class and on the object, but is
				// declared by neither class.
				TProperty tprop = ont.createTProperty("n", null, (Type)null, null, null);
				try {
					assertEquals(1, cl.getAllTProperties().size());
					assertTrue(cl.getAllTProperties().contains(tprop));
					assertEquals(1, cl2.getAllTProperties().size());
					assertTrue(cl2.getAllTProperties().contains(tprop));
					assertEquals(1, obj.getAllTProperties().size());
					assertTrue(obj.getAllTProperties().contains(tprop));
					assertEquals(0, cl.getTProperties().size());
					assertEquals(0, cl2.getTProperties().size());
					
					// tprop2's domain is cl, and cl2 is not yet cl's subclass, so it reaches
					// neither cl2 nor obj.
					TProperty tprop2 = ont.createTProperty("t", cl, (Type)null, null, null);
					try {
						assertEquals(2, cl.getAllTProperties().size());
						assertTrue(cl.getAllTProperties().contains(tprop2));
						assertEquals(1, cl2.getAllTProperties().size());
						assertFalse(cl2.getAllTProperties().contains(tprop2));
						assertEquals(1, obj.getAllTProperties().size());
						assertFalse(obj.getAllTProperties().contains(tprop2));
						assertEquals(1, cl.getTProperties().size());
						assertEquals(0, cl2.getTProperties().size());
						
						// Making cl2 a subclass of cl passes tprop2 on to cl2 and to obj, which is
						// in cl2; getTProperties of cl2 stays empty.
						cl.addSubClass(cl2);
						
						assertEquals(2, cl.getAllTProperties().size());
						assertTrue(cl.getAllTProperties().contains(tprop2));
						assertTrue(cl.getAllTProperties().contains(tprop));
						assertEquals(2, cl2.getAllTProperties().size());
						assertTrue(cl2.getAllTProperties().contains(tprop2));
						assertTrue(cl2.getAllTProperties().contains(tprop));
						assertEquals(2, obj.getAllTProperties().size());
						assertTrue(obj.getAllTProperties().contains(tprop2));
						assertTrue(obj.getAllTProperties().contains(tprop));
						assertEquals(1, cl.getTProperties().size());
						assertEquals(0, cl2.getTProperties().size());
					} finally {
						tprop2.delete();
					}
				} finally {
					tprop.delete();
				}
			} finally {
				obj.delete();
			}
		} finally {
			cl2.delete();
			cl.delete();
		}
	}
	
	public void testTProperty() throws Exception {
		// The cleaner gathers every created entity and deletes them in cleanup, replacing the
		// nested try blocks of the earlier tests.
		OntologyCleaner cleaner = new OntologyCleaner();
		try {
			OntClass cl = ont.createOntClass("test");
			cleaner.addEntity(cl);
			TProperty tprop = ont.createTProperty("integervalue", cl, con.getTypeByFullName("http://telnerio.org/#int"), 0, null);
			cleaner.addEntity(tprop);
			
			TProperty tprop2 = ont.createTProperty("stringvalue", cl, "http://telnerio.org/#string", 0, null);
			cleaner.addEntity(tprop2);
			
			TProperty tprop3 = ont.createTProperty("booleanvalue", cl, "http://telnerio.org/#boolean", 0, null);
			cleaner.addEntity(tprop3);
			
			TProperty tprop4 = ont.createTProperty("doubletvalue", cl, "http://telnerio.org/#double", 0, null);
			cleaner.addEntity(tprop4);
			
			OntObject obj = ont.createOntObject("t", cl);
			cleaner.addEntity(obj);
			
			obj.addTPropertyString(tprop2, "just a value");
			
			obj.addTPropertyString(tprop, "123");
			
			// should rise Exception (value is not integer)
			try {
				obj.addTPropertyString(tprop, "bbbb");
				fail("should raise Exception");
			} catch (Exception e) {
			}
			
			// should rise exception (value is undefined for integer)
			try {
				// The value is a valid long but falls outside the int range of tprop.
				obj.addTPropertyString(tprop, String.valueOf(Long.MAX_VALUE));
				fail("should raise Exception");
			} catch (Exception e) {
			}
			
			// The boolean range accepts these spellings regardless of case.
			obj.addTPropertyString(tprop3, "true");
			obj.addTPropertyString(tprop3, "false");
			obj.addTPropertyString(tprop3, "TRUE");
			obj.addTPropertyString(tprop3, "False");
			obj.addTPropertyString(tprop4, "-1");
			obj.addTPropertyString(tprop4, "-1.5");
			// The double range accepts a trailing dot with no fraction digits.
			obj.addTPropertyString(tprop4, "1.");
			try {
				obj.addTPropertyString(tprop4, "a1");
				fail("should raise Exception");
			} catch (Exception e) {
			}
		} finally {
			cleaner.cleanup();
		}
	}
	
	/**
	 * tests storing strings
	 */
	public void testStrings() throws Exception {
		OntologyCleaner cleaner = new OntologyCleaner();
		try {
			TProperty tprop = ont.createTProperty("strings", (OntClass)null, (Type)null, null, null);
			cleaner.addEntity(tprop);
			
			OntObject obj = ont.createOntObject();
			cleaner.addEntity(obj);
			
			// Strings with spaces, newlines, a lone space, a control character below space, the
			// empty string and punctuation must all be stored without error.
			obj.addTPropertyString(tprop, "value with spaces");
			obj.addTPropertyString(tprop, "new\nline\n");
			obj.addTPropertyString(tprop, " ");
			obj.addTPropertyString(tprop, String.valueOf((char)31));
			obj.addTPropertyString(tprop, "");
			obj.addTPropertyString(tprop, "?");
		} finally {
			cleaner.cleanup();
		}
	}
	
	public void testBinary() throws Exception {
		OntologyCleaner cleaner = new OntologyCleaner();
		try {
			TProperty tprop = ont.createTProperty("strings", (OntClass)null, "http://telnerio.org/#dmapBinary", 0, null);
			cleaner.addEntity(tprop);
			
			OntObject obj = ont.createOntObject();
			cleaner.addEntity(obj);
			
			
			
			// From here values are written through the low-level worker, which addresses the
			// object and the property by integer ids.
			BoxWorker worker = con.getWorker();
			
			int o = worker.id(obj.getFullName());
			int t = worker.id(tprop.getFullName());
			
			worker.write().addBinary(o, t, new byte[] {(byte)0, (byte)0xff, (byte)0x7f, (byte)0x81});
			// Base64 form of the bytes written above
			String s = "AP9/gQ==";
			assertEquals(s, worker.strings(o, t)[0]);
			// Reading the same value back as bytes is only printed, not asserted.
			System.out.println(Arrays.toString(worker.binaries(o, t)[0]));
			
			
			// Clearing the object first makes index 0 below read the string added next and not the
			// earlier binary.
			worker.write().removeValues(o);
			
			// A string in the same encoded form is accepted for the binary property and reads back
			// unchanged.
			worker.write().addString(o, t, s);
			assertEquals(s, worker.strings(o, t)[0]);
			System.out.println(Arrays.toString(worker.binaries(o, t)[0]));
			
			
			BoxWriter writer = worker.write();
			Random rnd = new Random();
			// Random arrays of length 0 to 99 are stored, so an empty array is among them.
			for (int i=0; i<100; i++) {
				byte[] v = new byte[i];
				rnd.nextBytes(v);
				writer.addBinary(o, t, v);
			}
			
			// Strings that are not in the accepted encoded form must be refused by the binary
			// property.
			try {
				writer.addString(o, t, "!@#$%");
				fail("should raise exeption");
			} catch (Exception e) {
			}
			try {
				writer.addString(o, t, "!@#$");
				fail("should raise exeption");
			} catch (Exception e) {
			}
			try {
				writer.addString(o, t, "=aaa");
				fail("should raise exeption");
			} catch (Exception e) {
			}
		} finally {
			cleaner.cleanup();
		}
	}
	
	public void testOwner() {
		OntologyCleaner cleaner = new OntologyCleaner();
		try {
			OntClass cl = ont.createOntClass("owner");
			cleaner.addEntity(cl);
			TProperty tprop1 = ont.createTProperty("tprop1", cl, "http://telnerio.org/#dmapString", 0, null);
			cleaner.addEntity(tprop1);
			TProperty tprop2 = ont.createTProperty("tprop2", cl, (Type)null, null, null);
			cleaner.addEntity(tprop2);
			
			// Names are "object" plus t+1000 or t+2000, so for t from 0 to 999 each name has 10
			// characters and starts with "object1" or "object2".
			final int SIZE = 1000;
			
			for (int t=0; t<SIZE; t++) {
				OntObject obj = ont.createOntObject("object" + (t+1000));
				cleaner.addEntity(obj);
				obj.addOntClass(cl);
				// Even t adds "a" a second time, yet 1000 owners of "a" are expected, so each
				// object must be listed only once however many times it holds the value.
				obj.addTPropertyString(tprop1, "a");
				
				if (t % 2 == 0) {
					obj.addTPropertyString(tprop1, "a");
				}
			}
			
			for (int t=0; t<SIZE; t++) {
				OntObject obj = ont.createOntObject("object" + (t+2000));
				cleaner.addEntity(obj);
				obj.addOntClass(cl);
				obj.addTPropertyString(tprop2, "b");
				
				if (t % 2 == 0) {
					// Only even t of the 1000 gets "a" on tprop2, which gives the 500 owners
					// expected below.
					obj.addTPropertyString(tprop2, "a");
				}
			}
			
			verifyOwners(tprop1.getOwners("a"), 1000, "1");
			assertEquals(0, tprop1.getOwners("b").size());
			
			verifyOwners(tprop2.getOwners("a"), 500, "2");
			verifyOwners(tprop2.getOwners("b"), 1000, "2");
			
		} finally {
			cleaner.cleanup();
		}
	}

	/**
	 * Checks the count, that no owner repeats (the set keeps the same size), and that each name
	 * has the length and prefix of its loop.
	 */
	private static void verifyOwners(Collection<OntObject> owners, int expectedSize, String startString) {
		assertEquals(expectedSize, owners.size());
		Set<OntObject> set = new HashSet<OntObject>(owners);
		assertEquals(owners.size(), set.size());
		for (OntObject ontObject : owners) {
			String name = ontObject.getName();
			assertEquals(10, name.length());
			assertTrue(name.startsWith("object" + startString));
			assertTrue(set.contains(ontObject));
		}
	}
	
	public void testSorter() {
		OntologyCleaner cleaner = new OntologyCleaner();
		try {
			OntClass cl = ont.createOntClass("cl");
			cleaner.addEntity(cl);
			final TProperty str = ont.createTProperty("s", cl, (String)null, 0, null);
			cleaner.addEntity(str);
			
			for (int t=0; t<1000; t++) {
				OntObject o = ont.createOntObject(cl);
				cleaner.addEntity(o);
				String v = String.valueOf(t);
				// Pads numbers to three digits, e.g. 7 becomes "007" and 42 becomes "042", so a
				// descending string sort matches descending numeric order.
				o.addTPropertyString(str, "000".substring(v.length()) + v);
			}
			
			final BoxWorker worker = con.getWorker();
			int[] allObjects = worker.objects(worker.id(cl.getFullName()));
			// Objects are sorted by their string value of the property, read per object id through
			// RHelper.
			int[] sorted = Sorter.sortTyped(allObjects, SortMode.DESC, new Sorter.ValueGenerator() {
				@Override
				public Comparable value(int objectId) {
					return RHelper.stringValue(worker, objectId, str.getFullName());
				}
			});
			// Starting at Integer.MAX_VALUE lets the first value pass; the check v >= prev also
			// fails on equal neighbours, so order must be strictly decreasing.
			int prev = Integer.MAX_VALUE;
			for (int objectId : sorted) {
				int v = Integer.parseInt(RHelper.stringValue(worker, objectId, str.getFullName()));
				if (v >= prev) {
					fail(v + ">=" + prev);
				}
				prev = v;
			}
			
		} finally {
			cleaner.cleanup();
		}
	}
	
}
