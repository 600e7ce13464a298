/*
 * Converts an in-memory model Ontology into an OWL API ontology and saves it to a file. Each
 * public entry point builds its own manager and data factory, then calls convertOntology and saves
 * the result. convertOntology creates the ontology under the model's URI and adds axioms in a
 * fixed sequence: ontology annotations, class hierarchy, data properties, object properties, then
 * individuals with their class and property assertions. Throughout, a missing class, domain or
 * range is mapped to owl:Thing by getOWLClass. Labels and comments come from two model annotation
 * keys.
 */
package org.fenvara.owlapi;

import java.io.File;
import java.net.URI;
import java.util.Collection;

import org.fenvara.model.NamedEntity;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;
import org.semanticweb.owl.apibinding.OWLManager;
import org.semanticweb.owl.io.OWLFunctionalSyntaxOntologyFormat;
import org.semanticweb.owl.model.OWLClass;
import org.semanticweb.owl.model.OWLConstant;
import org.semanticweb.owl.model.OWLDataFactory;
import org.semanticweb.owl.model.OWLDataProperty;
import org.semanticweb.owl.model.OWLDataRange;
import org.semanticweb.owl.model.OWLEntity;
import org.semanticweb.owl.model.OWLIndividual;
import org.semanticweb.owl.model.OWLObjectProperty;
import org.semanticweb.owl.model.OWLOntology;
import org.semanticweb.owl.model.OWLOntologyManager;

public class OWLAPI {

	/**
	 * Adds one SubClassOf axiom. The subclass name is used directly, so subClass must be non-null,
	 * or getFullName throws a NullPointerException. A null superClass goes through getOWLClass and
	 * becomes owl:Thing.
	 */
	private static void addSubClass(
			OWLOntologyManager manager, OWLOntology ontology, OWLDataFactory factory, OntClass subClass, OntClass superClass) throws Exception {
		OWLClass subCl = factory.getOWLClass(URI.create(subClass.getFullName()));
		OWLClass superCl = getOWLClass(factory, superClass);
		manager.addAxiom(ontology, factory.getOWLSubClassAxiom(subCl, superCl));
	}
	
	// A missing class stands for owl:Thing
	private static OWLClass getOWLClass(OWLDataFactory factory, OntClass cl) {
		if (cl == null) return factory.getOWLThing();
		return factory.getOWLClass(uri(cl));
	}

	/**
	 * Picks the OWL entity kind from the model object's runtime type, testing in the order written
	 * and stopping at the first match. A NamedEntity of any other kind gets no annotations.
	 */
	@SuppressWarnings("unchecked")
	private static void addAnnotations(
			OWLOntologyManager manager, OWLOntology ontology, OWLDataFactory factory, NamedEntity ae) throws Exception {
		OWLEntity owlEntity;
		if (ae instanceof OntClass)
			owlEntity = factory.getOWLClass(uri(ae));
		else if (ae instanceof OntObject)
			owlEntity = factory.getOWLIndividual(uri(ae));
		else if (ae instanceof TProperty)
			owlEntity = factory.getOWLDataProperty(uri(ae));
		else if (ae instanceof OProperty)
			owlEntity = factory.getOWLObjectProperty(uri(ae));
		else if (ae instanceof Type)
			owlEntity = factory.getOWLDataType(uri(ae));
		else
			return;
		// The title annotation becomes an rdfs:label and the comment annotation becomes an
		// rdfs:comment. A key with no value adds no axiom.
		String title = ae.getAnnotation("http://fenvara.org/model#title");
		if (title != null) {
			manager.addAxiom(ontology,
				factory.getOWLEntityAnnotationAxiom(owlEntity, factory.getOWLLabelAnnotation(title)));
		}
		String comment = ae.getAnnotation("http://fenvara.org/model#comment");
		if (comment != null) {
			manager.addAxiom(ontology,
				factory.getOWLEntityAnnotationAxiom(owlEntity, factory.getCommentAnnotation(comment)));
		}
	}
	
	/**
	 * Same two keys as the entity variant, but the annotations are attached to the ontology
	 * itself.
	 */
	@SuppressWarnings("unchecked")
	private static void addAnnotations(
			OWLOntologyManager manager, OWLOntology ontology, OWLDataFactory factory, Ontology ont) throws Exception {
		String title = ont.getAnnotation("http://fenvara.org/model#title");
		if (title != null) {
			manager.addAxiom(ontology,
				factory.getOWLOntologyAnnotationAxiom(ontology, factory.getOWLLabelAnnotation(title)));
		}
		String comment = ont.getAnnotation("http://fenvara.org/model#comment");
		if (comment != null) {
			manager.addAxiom(ontology,
				factory.getOWLOntologyAnnotationAxiom(ontology, factory.getCommentAnnotation(comment)));
		}
	}
	
	/**
	 * Entities from every section are referenced by URI only. The OWL API creates the same entity
	 * for equal URIs, so a class named here and again in a property's domain ends up as one class.
	 */
	private static OWLOntology convertOntology(OWLOntologyManager manager, OWLDataFactory factory, Ontology ont) throws Exception {
		OWLOntology ontology = manager.createOntology(URI.create(ont.getURI()));
		// Ontology annotations
		addAnnotations(manager, ontology, factory, ont);
		for (OntClass ontClass : ont.getOntClasses()){
			//Class dependencies
			Collection<OntClass> superClasses = ontClass.getSuperClasses();
			// A class with no superclasses still gets a SubClassOf owl:Thing axiom, so it appears
			// in the output.
			if (superClasses.isEmpty()) {
				addSubClass(manager, ontology, factory, ontClass, null);
			} else {
				for (OntClass superClass: superClasses) {
					addSubClass(manager, ontology, factory, ontClass, superClass);
				}
			}
			// annotations
			addAnnotations(manager, ontology, factory, ontClass);
		}
		
		// tproperties
		for (TProperty tprop : ont.getAllTProperties()) {
			OWLDataProperty dataProperty = factory.getOWLDataProperty(uri(tprop));
			// A null domain becomes owl:Thing, so every data property has a domain axiom.
			manager.addAxiom(ontology, factory.getOWLDataPropertyDomainAxiom(dataProperty, getOWLClass(factory, tprop.getDomain())));
			Type type = tprop.getRange();
			// Unlike the domain, a null range adds no range axiom at all.
			if (type != null) {
				OWLDataRange range = factory.getOWLDataType(URI.create(type.getFullName()));
				manager.addAxiom(ontology, factory.getOWLDataPropertyRangeAxiom(dataProperty, range));
			}
			// annotations
			addAnnotations(manager, ontology, factory, tprop);
		}
		
		// oproperties
		for (OProperty oprop : ont.getAllOProperties()) {
			OWLObjectProperty objectProperty = factory.getOWLObjectProperty(uri(oprop));
			// Both domain and range fall back to owl:Thing when null, so each object property gets
			// exactly two axioms.
			manager.addAxiom(ontology, factory.getOWLObjectPropertyDomainAxiom(objectProperty,
					getOWLClass(factory, oprop.getDomain())));
			manager.addAxiom(ontology, factory.getOWLObjectPropertyRangeAxiom(objectProperty,
					getOWLClass(factory, oprop.getRange())));
			// annotations
			addAnnotations(manager, ontology, factory, oprop);
		}
		
		// objects
		for (OntObject object : ont.getAllOntObjects()) {
			OWLIndividual ind = factory.getOWLIndividual(uri(object));
			Collection<OntClass> classes = object.getOntClasses();
			// An individual with no classes is asserted as an owl:Thing, so it is still emitted.
			if (classes.isEmpty()) {
				manager.addAxiom(ontology, factory.getOWLClassAssertionAxiom(ind, getOWLClass(factory, null)));
			} else {
				for (OntClass cl : classes) {
					manager.addAxiom(ontology, factory.getOWLClassAssertionAxiom(ind, getOWLClass(factory, cl)));
				}
			}
			for (OProperty oprop : object.getAllOProperties()) {
				OWLObjectProperty objectProperty = factory.getOWLObjectProperty(uri(oprop));
				for (OntObject value : object.getOPropertyValues(oprop)) {
					// Null entries in the value list are skipped rather than turned into
					// individuals.
					if (value == null) continue;
					manager.addAxiom(ontology, factory.getOWLObjectPropertyAssertionAxiom(ind, objectProperty, 
							factory.getOWLIndividual(uri(value))));
				}
			}
			for (TProperty tprop : object.getAllTProperties()) {
				OWLDataProperty dataProperty = factory.getOWLDataProperty(uri(tprop));
				for (String value : object.getTPropertyStrings(tprop)) {
					if (value == null) continue;
					OWLConstant constant;
					// Each value's literal type follows the property's range. For example, value
					// "42" on a property whose range has full name R becomes the typed literal
					// "42"^^R. With no range, the value is written as an untyped literal.
					Type range = tprop.getRange();
					if (range != null) {
						constant = factory.getOWLTypedConstant(value, factory.getOWLDataType(uri(range)));
					} else {
						constant = factory.getOWLUntypedConstant(value);
					}
					manager.addAxiom(ontology, factory.getOWLDataPropertyAssertionAxiom(ind, dataProperty, constant));
				}
			}
			// annotations
			addAnnotations(manager, ontology, factory, object);
		}

		return ontology;
	}
	
	/**
	 * Saves in the manager's default format for a new ontology. A fresh manager per call keeps
	 * each conversion independent of earlier ones.
	 */
	public static void createRDFOWL(Ontology ont, File file) throws Exception {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		OWLOntology ontology = convertOntology(manager, factory, ont);
		manager.saveOntology(ontology, file.toURI());
	}
	
	/**
	 * Same conversion as createRDFOWL, but saved explicitly in OWL functional syntax.
	 */
	public static void createFSyntax(Ontology ont, File file) throws Exception {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		OWLOntology ontology = convertOntology(manager, factory, ont);
		manager.saveOntology(ontology, new OWLFunctionalSyntaxOntologyFormat(), file.toURI());
	}

	/**
	 * URI.create throws IllegalArgumentException if a full name is not a valid URI, which aborts
	 * the whole conversion.
	 */
	private static URI uri(NamedEntity ne) {
		return URI.create(ne.getFullName());
	}
}
