package org.telnerio.fast.util.mapmany;

/**
 * The int values of one property (storage.ovalues, storage.tintegers): an object to its values.
 */
public class BMapIntIntLazy extends BMapIntInt {
}
