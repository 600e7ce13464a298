/*
 * Static conversions between primitive arrays or primitive lists and string arrays, and back.
 * Dates go through DateHelper, booleans and numbers through String.valueOf and the standard parse
 * methods, and every method sizes its result from the input's length or size first, so an empty
 * input gives an empty array and a null array throws NullPointerException.
 */
package org.telnerio.box.helper;

import com.teacode.collection.primitive.BooleanList;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.LongList;
import com.teacode.collection.primitive.process.BooleanProcessor;
import com.teacode.collection.primitive.process.IntProcessor;
import com.teacode.collection.primitive.process.LongProcessor;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

public class ArrayHelper {

  public static String[] intsToStrings(int[] ints) {
    int size = ints.length;
    String[] ret = new String[size];
    for (int t = 0; t < size; t++) {
      // Example: {1, -2} gives {"1", "-2"}.
      ret[t] = String.valueOf(ints[t]);
    }
    return ret;
  }

  public static String[] intsToStrings(IntList ints) {
    // The array is sized from size() beforehand, so forEach must visit exactly that many elements
    // or the index overruns or leaves null slots.
    final String[] ret = new String[ints.size()];
    ints.forEach(new IntProcessor() {
      // index belongs to this processor instance and counts the slots filled so far, starting at
      // 0.
      int index = 0;

      @Override
      public boolean process(int i) {
        ret[index++] = String.valueOf(i);
        return true;
      }
    });
    return ret;
  }

  public static String[] longsToStrings(long[] longs) {
    int size = longs.length;
    String[] ret = new String[size];
    for (int t = 0; t < size; t++) {
      ret[t] = String.valueOf(longs[t]);
    }
    return ret;
  }


  public static String[] longsToStrings(LongList longs) {
    final String[] ret = new String[longs.size()];
    // Same fill pattern as the IntList version, with index tracking the next free slot.
    longs.forEach(new LongProcessor() {
      int index = 0;

      @Override
      public boolean process(long i) {
        ret[index++] = String.valueOf(i);
        return true;
      }
    });
    return ret;
  }

  public static String[] datesToStrings(long[] longs) {
    int size = longs.length;
    String[] ret = new String[size];
    for (int t = 0; t < size; t++) {
      // Each long is taken as epoch milliseconds for java.util.Date and then formatted by
      // DateHelper.
      ret[t] = DateHelper.format(new Date(longs[t]));
    }
    return ret;
  }

  public static String[] datesToStrings(LongList longs) {
    final String[] ret = new String[longs.size()];
    // Same as the array version, filling slots in the order forEach visits them.
    longs.forEach(new LongProcessor() {
      int index = 0;

      @Override
      public boolean process(long i) {
        ret[index++] = DateHelper.format(new Date(i));
        return true;
      }
    });
    return ret;
  }

  public static String[] booleansToStrings(BooleanList booleans) {
    final String[] ret = new String[booleans.size()];
    booleans.forEach(new BooleanProcessor() {
      int index = 0;

      @Override
      public boolean process(boolean i) {
        // String.valueOf yields "true" or "false" for each element.
        ret[index++] = String.valueOf(i);
        return true;
      }
    });
    return ret;
  }

  public static int[] stringsToInts(String[] strings) {
    int size = strings.length;
    int[] ints = new int[size];
    for (int t = 0; t < size; t++) {
      // Integer.parseInt throws NumberFormatException on any entry that is not a decimal int, such
      // as "1.5" or "3000000000".
      ints[t] = Integer.parseInt(strings[t]);
    }
    return ints;
  }

  public static long[] stringsToLongs(String[] strings) {
    int size = strings.length;
    long[] longs = new long[size];
    for (int t = 0; t < size; t++) {
      // Long.parseLong throws NumberFormatException on any non-integer entry, such as "" or "7L".
      longs[t] = Long.parseLong(strings[t]);
    }
    return longs;
  }

  public static boolean[] stringsToBooleans(String[] strings) {
    int size = strings.length;
    boolean[] booleans = new boolean[size];
    for (int t = 0; t < size; t++) {
      // parseBoolean never throws: only "true", in any letter case, maps to true, so "yes" or null
      // become false.
      booleans[t] = Boolean.parseBoolean(strings[t]);
    }
    return booleans;
  }

  public static Date[] stringsToDateTimes(String[] strings) {
    int size = strings.length;
    Date[] ret = new Date[size];
    for (int t = 0; t < size; t++) {
      // Each entry is handed to DateHelper.parse in order.
      ret[t] = DateHelper.parse(strings[t]);
    }
    return ret;
  }

  public static int[] conv(Collection<Integer> cls) {
    int[] ret = new int[cls.size()];
    int pos = 0;
    // Unboxes in the collection's iteration order; a null element throws NullPointerException on
    // unboxing.
    for (int cl : cls)
      ret[pos++] = cl;
    return ret;
  }


  public static String[] objectsToStrings(Set values) {
    String ret[] = new String[values.size()];
    int pos = 0;
    // Order follows the set's iterator, and String.valueOf turns a null element into "null".
    for (Object v : values)
      ret[pos++] = String.valueOf(v);
    return ret;
  }
}
