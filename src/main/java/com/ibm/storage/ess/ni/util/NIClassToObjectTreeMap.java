/*
 * A TreeMap keyed by Class whose lookups resolve a class to its closest registered ancestor. Only
 * containsKey and get walk the hierarchy, while put, remove and iteration use exact class keys in
 * name order.
 */
package com.ibm.storage.ess.ni.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Maps classes to objects, ordered by class name. A class without an entry of its own takes the
 * entry of its nearest superclass or interface (the class first, then breadth first up its
 * hierarchy, superclass before interfaces).
 */
public class NIClassToObjectTreeMap extends TreeMap {
	private static final long serialVersionUID = 1L;

	/**
	 * Orders by fully qualified name, so two distinct classes with the same name from different
	 * class loaders count as one key.
	 */
	private static final Comparator CLASS_NAME_ORDER = new Comparator() {
		public int compare(Object a, Object b) {
			return ((Class) a).getName().compareTo(((Class) b).getName());
		}
	};

	public NIClassToObjectTreeMap() {
		super(CLASS_NAME_ORDER);
	}

	@Override
	public boolean containsKey(Object key) {
		return findKey(key) != null;
	}

	@Override
	public Object get(Object key) {
		Class found = findKey(key);
		return found == null ? null : super.get(found);
	}

	/**
	 * The nearest class in the hierarchy of key that has an entry, or null.
	 */
	private Class findKey(Object key) {
		// A key that is not a Class gives false or null instead of a ClassCastException from the
		// comparator.
		if (!(key instanceof Class)) {
			return null;
		}
		List pending = new ArrayList();
		pending.add(key);
		// The list grows while it is walked, which gives breadth-first order. For C extends B
		// implements I, the order is C, B, I, then B's supertypes; interfaces reached twice are
		// simply checked again.
		for (int i = 0; i < pending.size(); i++) {
			Class c = (Class) pending.get(i);
			if (super.containsKey(c)) {
				return c;
			}
			if (c.getSuperclass() != null) {
				pending.add(c.getSuperclass());
			}
			pending.addAll(Arrays.asList(c.getInterfaces()));
		}
		return null;
	}
}
