/*
 * Shows three ways, low, mid and high level, to define a Person ontology with a name and age
 * property, add four persons, and print them sorted by name without regard to case. The low level
 * uses BoxWriter calls by id, the mid level uses the WHelper, RHelper, Sorter and VMap helpers,
 * and the high level uses the query language through QContext. main builds the data only when the
 * ontology entity is not yet present, so a later run over the same storage reads the existing data
 * instead of adding duplicates. It commits in a writable worker, then prints in a read-only
 * worker.
 */
package org.telnerio.test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.RHelper;
import org.telnerio.box.helper.SortMode;
import org.telnerio.box.helper.Sorter;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.WHelper;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;
import org.telnerio.storage.StorageBox;

public class DocExample {

   // ontology's and data's constants
   private static String ONTOLOGY = "http://person.example.com/";
   private static String PERSON_CLASS = ONTOLOGY+"#Person";
   private static String PERSON_NAME = ONTOLOGY+"#name";
   private static String PERSON_AGE = ONTOLOGY+"#age";
   /**
    * names and ages are parallel arrays: index i pairs one name with one age. Every data loop
    * iterates over names.length and indexes ages with the same i, so both arrays must have the
    * same length.
    */
   private static String[] names = new String[]{"Вася", "Петя", "Коля", "абв"};
   private static int[] ages = new int[]{23, 20, 30, 99};

   // create ontology and data
   private static void createLow(BoxWorker worker){ createStructureLow(worker); createDataLow(worker); }
   /**
    * Each variant pairs a structure builder with a data builder of the same level. The data
    * builders look up ids that the structure step created, so structure must come first.
    */
   private static void createMid(BoxWorker worker){ createStructureMid(worker); createDataMid(worker); }
   private static void createHigh(BoxWorker worker){ createStructureHigh(worker); createDataHigh(worker); }

   // create ontology
   private static void createStructureLow(BoxWorker worker){
      BoxWriter writer = worker.write();
      writer.newOntology(ONTOLOGY);
      // newClass and newTProperty return integer ids, which setDomain, setRange and annotate then
      // take in place of URIs.
      int person = writer.newClass(PERSON_CLASS);
      int name = writer.newTProperty(PERSON_NAME);
      writer.setDomain(name, person); writer.setRange(name, worker.resolve("http://telnerio.org/#string"));
      // The bound of 1 written here as a maxcard annotation also appears as the last tprop
      // argument in the mid variant and as [,1] in the high variant.
      writer.annotate(name, "http://telnerio.org/#maxcard", "1");
      int age = writer.newTProperty(PERSON_AGE);
      writer.setDomain(age, person); writer.setRange(age, worker.resolve("http://telnerio.org/#int"));
      writer.annotate(age, "http://telnerio.org/#maxcard", "1");
   }

   private static void createStructureMid(BoxWorker worker){
      BoxWriter writer = worker.write();
      writer.newOntology(ONTOLOGY);

      WHelper
         .ontclass(worker, PERSON_CLASS)
         .tprop(PERSON_NAME, "http://telnerio.org/#string", 1)
         .tprop(PERSON_AGE, "http://telnerio.org/#int", 1);
   }

   /**
    * The query declares the ontology, then a Person class whose name and age properties carry the
    * same types and bound of 1 as the other two variants.
    */
   private static void createStructureHigh(BoxWorker worker){
      worker.q(
         new QContext(),
         "ontology . \""+ONTOLOGY+"\";"+
         "class Person { name[,1] { xsd:string }, age[,1] { xsd:int } };"
      );
   }

   private static void createDataLow(BoxWorker worker){
      BoxWriter writer = worker.write();
      // worker.id resolves URIs that createStructureLow must already have defined.
      int ont = worker.id(ONTOLOGY);
      int person = worker.id(PERSON_CLASS);
      int name = worker.id(PERSON_NAME);
      int age = worker.id(PERSON_AGE);

      for (int i = 0, size = names.length; i < size; i++){
         // Each object gets a new name generated from the ontology id, then receives its class and
         // one value for each property.
         int obj = writer.newObject(writer.newName(ont));
         writer.addObjectClass(obj, person);
         writer.addString(obj, name, names[i]);
         writer.addInt(obj, age, ages[i]);
      }
   }

   private static void createDataMid(BoxWorker worker){
      int ont = worker.id(ONTOLOGY);
      for (int i = 0, size = names.length; i < size; i++){
         WHelper.object(worker, ont, PERSON_CLASS)
            .addString(PERSON_NAME, names[i])
            .addInt(PERSON_AGE, ages[i]);
      }
   }

   private static void createDataHigh(BoxWorker worker){
      QContext ctx = new QContext();
      ctx.setDefaultPrefix(ONTOLOGY);
      // The query is parsed once with two positional placeholders, and each loop pass fills slot 0
      // with the name and slot 1 with the age before running it.
      Query q = ctx.createQuery("Person &_ { name := ?, age := ? };");
      for (int i = 0, size = names.length; i < size; i++){
         q.setString(0, names[i]);
         q.setInt(1, ages[i]);
         worker.q(ctx, q);
      }
   }

   // read data
   private static class PersonName {
      public int person;
      public String name;
      private PersonName(int person, String name){ this.person = person; this.name = name; }
   }
   private static void printDataLow(BoxWorker worker){
      int name = worker.resolve(PERSON_NAME, Entity.TPROPERTY);
      int age = worker.resolve(PERSON_AGE, Entity.TPROPERTY);
      List<PersonName> persons = new ArrayList<PersonName>();
      for (int obj : worker.objects(worker.resolve(PERSON_CLASS))){
         // Only the first name value is used. An object with no name would make the [0] index
         // throw.
         persons.add(new PersonName(obj, worker.strings(obj, name)[0]));
      }
      // Lower-casing both sides makes the order ignore case: the names sort as "абв", "Вася",
      // "Коля", "Петя".
      Collections.sort(persons, new Comparator<PersonName>(){
         @Override public int compare(PersonName pn1, PersonName pn2){ return pn1.name.toLowerCase().compareTo(pn2.name.toLowerCase()); }
      });
      System.out.println("Person list (Low)");
      for (PersonName person : persons){
         System.out.println("Object: "+worker.name(person.person));
         System.out.println("Name: "+person.name);
         System.out.println("Age: "+worker.ints(person.person, age)[0]);
      }
   }

   private static void printDataMid(BoxWorker worker){
      int[] persons = worker.objects(worker.resolve(PERSON_CLASS));
      // sortIgnoreCase returns the sorted array, which replaces the unsorted one, so both Mid
      // blocks print in name order.
      persons = Sorter.sortIgnoreCase(worker, persons, SortMode.ASC, worker.resolve(PERSON_NAME, Entity.TPROPERTY));
      {
         System.out.println("Person list (Mid-1)");
         for (int person : persons){
            System.out.println("Object: "+worker.name(person));
            System.out.println("Name: "+RHelper.stringValue(worker, person, PERSON_NAME));
            System.out.println("Age: "+RHelper.intValue(worker, person, PERSON_AGE));
         }
      }
      {
         System.out.println("Person list (Mid-2)");
         for (int person : persons){
            // A VMap wraps one object, and the mString and mInteger lookups read its values by
            // property URI.
            VMap v = new VMap(worker, person);
            System.out.println("Object: "+v.name());
            System.out.println("Name: "+v.mString(PERSON_NAME));
            System.out.println("Age: "+v.mInteger(PERSON_AGE));
         }
      }
   }

   private static void printDataHigh(BoxWorker worker){
      QContext ctx = new QContext();
      ctx.setDefaultPrefix(ONTOLOGY);
      System.out.println("Person list (High)");
      // The lower-case expression inside the query mirrors the case-insensitive sort used by the
      // Low and Mid printers.
      List<VMap> persons = worker.qMaps(ctx, "Person<<name/fn:lower-case()>>");
      for (VMap v : persons){
         System.out.println("Object: "+v.name());
         System.out.println("Name: "+v.mString(PERSON_NAME));
         System.out.println("Age: "+v.mInteger(PERSON_AGE));
      }
   }

   public static void main(String[] args){
      Box box = new StorageBox();
      try {
         BoxWorker worker = box.work();
         try {
            // check structure
            if (worker.entity(ONTOLOGY) != Entity.ONTOLOGY){ createHigh(worker); }
            // The commit sits inside the try, so the created data is committed before the finally
            // closes the worker.
            worker.commit();
         }
         finally {
            worker.close();
         }

         // Printing needs only reads, so it uses a separate read-only worker opened after the
         // commit.
         worker = box.workRO();
         try {
            // read data
            printDataLow(worker);
            printDataMid(worker);
            printDataHigh(worker);
         }
         finally {
            worker.close();
         }
      }
      finally {
         // The outer finally closes the box even when opening or using a worker throws.
         box.close();
      }
   }

}
