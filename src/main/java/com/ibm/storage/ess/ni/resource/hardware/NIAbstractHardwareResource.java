/*
 * Builds one hardware component from a name-to-text attribute table and places it in a tree of
 * parent and children. setCommonAttrs turns the shared attributes into fields, reading the state
 * as a number or through the static strToInt table, and splits the child labels into
 * childrenIdList. Child objects are linked separately through addChild, which sets the parent on
 * both sides. clone copies everything but gives the copy its own children list.
 */
package com.ibm.storage.ess.ni.resource.hardware;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.hardware.NIHardwareResource;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHardwareResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Base of the hardware resources built from the attribute table (name to text value) that the
 * console's hardware view reports for one component. The constructor stores the place of the
 * component, lets the subclass read its attributes (setSpecialAttrs, which calls setCommonAttrs)
 * and then builds its ID (buildID).
 */
public abstract class NIAbstractHardwareResource implements NIHardwareResource {

	private static final long serialVersionUID = 1L;

	protected static final Logger logger = NILoggerFactory.getLogger(NIAbstractHardwareResource.class);

	/**
	 * Lowercase attribute text to enumerated value, filled by the subclasses' static blocks.
	 */
	protected static Hashtable strToInt = new Hashtable();

	protected static final String ATTR_COMPONENT_NAME = "Name";
	protected static final String ATTR_STATE = "State";
	protected static final String ATTR_LOCATION_CODE = "Location Code";
	protected static final String ATTR_SERIAL = "Serial Number";
	protected static final String ATTR_MTMS = "MTMS";
	protected static final String ATTR_SERVICEABLE_EVENT_NUMBER = "Number of Open Serviceable Events";
	/**
	 * Child labels come from "items", or from "extentions" when "items" is absent; both keys are
	 * matched exactly as written.
	 */
	protected static final String ATTR_ITEMS = "items";
	protected static final String ATTR_EXTENTIONS = "extentions";

	protected NIResourceID rsrcID;
	protected NIStorageFacilityID sfID;
	protected NIHardwareResource parent;
	protected boolean isLogical;
	protected String displayID;
	protected String[] unitType;
	protected boolean isCombined;
	protected String componentName;
	protected int state;
	protected String locationCode;
	protected String serial;
	protected String mtms;
	protected int serviceableEventNum;
	protected String[] childrenIdList;
	/**
	 * Child objects linked by addChild; childrenIdList holds only their labels, and nothing here
	 * keeps the two in step.
	 */
	protected ArrayList children;

	protected NIAbstractHardwareResource(NIStorageFacilityID sfID, NIHardwareResource parent, boolean isLogical,
			String displayID, Hashtable attrs, String[] unitType, boolean isCombined) {
		this.sfID = sfID;
		this.parent = parent;
		this.isLogical = isLogical;
		this.displayID = displayID;
		this.unitType = unitType;
		this.isCombined = isCombined;
		// Created before setSpecialAttrs runs, so children is never null during or after
		// construction.
		this.children = new ArrayList();
		// With a null table no attribute is read, and every attribute field keeps its default
		// (null, 0 or false).
		if (attrs != null) {
			setSpecialAttrs(attrs);
		}
		// It runs after the attributes are read, so an override can use them; both calls come from
		// this constructor, so a subclass's own field initializers have not run yet when they
		// execute.
		buildID();
	}

	/**
	 * Reads the attributes of this kind of hardware; implementations call setCommonAttrs first.
	 */
	public abstract void setSpecialAttrs(Hashtable attrs);

	/**
	 * Builds rsrcID from sfID and displayID; kinds with an ID class of their own override it.
	 */
	protected void buildID() {
		// The ID is made from the facility ID and the display label only, so two components with
		// the same label in one facility get equal inputs.
		rsrcID = new NIHardwareResourceID(sfID, displayID);
	}

	/**
	 * Reads the attributes every kind of hardware has. Absent attributes keep their value.
	 */
	protected void setCommonAttrs(Hashtable attrs) {
		if (attrs.containsKey(ATTR_COMPONENT_NAME)) {
			componentName = getAttrVal(attrs, ATTR_COMPONENT_NAME);
		}
		if (attrs.containsKey(ATTR_STATE)) {
			// Trimmed, then read as a number if it is one; otherwise it is looked up in strToInt.
			// Example: "3" gives 3, a word is looked up lowercase, and an unknown word gives -1.
			String text = getAttrVal(attrs, ATTR_STATE).trim();
			try {
				state = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				state = getEnumVal(text);
			}
		}
		if (attrs.containsKey(ATTR_LOCATION_CODE)) {
			locationCode = getAttrVal(attrs, ATTR_LOCATION_CODE);
		}
		if (attrs.containsKey(ATTR_SERIAL)) {
			serial = getAttrVal(attrs, ATTR_SERIAL);
		}
		if (attrs.containsKey(ATTR_MTMS)) {
			mtms = getAttrVal(attrs, ATTR_MTMS);
		}
		if (attrs.containsKey(ATTR_SERVICEABLE_EVENT_NUMBER)) {
			// getAttrIntVal throws NumberFormatException on non-numeric text, and it is not caught
			// here.
			serviceableEventNum = getAttrIntVal(attrs, ATTR_SERVICEABLE_EVENT_NUMBER);
		}
		// "items" takes precedence whenever its key is present, even with an empty value; with
		// neither key, items is null and childrenIdList keeps its value.
		String items = attrs.containsKey(ATTR_ITEMS) ? getAttrVal(attrs, ATTR_ITEMS) : getAttrVal(attrs, ATTR_EXTENTIONS);
		if (items != null && items.trim().length() > 0) {
			// Only the outer spaces are trimmed: "R1-I1, R1-I2" gives "R1-I1" and " R1-I2", with
			// the inner space kept.
			setChildrenIdList(items.trim().split(","));
		}
	}

	/**
	 * The text of an attribute, or null when it is absent.
	 */
	protected String getAttrVal(Hashtable attrs, String name) {
		Object value = attrs.get(name);
		// Values may be any object; their toString is the text the parsers read.
		return value == null ? null : value.toString();
	}

	protected int getAttrIntVal(Hashtable attrs, String name) {
		// Throws NullPointerException when the attribute is absent and NumberFormatException when
		// the text is not an integer; setCommonAttrs checks containsKey first.
		return Integer.parseInt(getAttrVal(attrs, name).trim());
	}

	/**
	 * Parses a time attribute with the given format; null when absent or unreadable.
	 */
	protected Calendar getAttrDateVal(Hashtable attrs, String name, SimpleDateFormat format) {
		String text = getAttrVal(attrs, name);
		if (text == null) {
			return null;
		}
		try {
			// The Calendar uses the default zone; the parsed instant depends on the time zone of
			// the given format.
			Calendar time = Calendar.getInstance();
			time.setTime(format.parse(text.trim()));
			return time;
		} catch (ParseException e) {
			// Unreadable text is logged at debug level and treated like an absent attribute.
			logger.debug_general("Invalid time value " + text + " of " + name);
			return null;
		}
	}

	/**
	 * The enumerated value of an attribute text (case ignored), -1 when unknown.
	 */
	protected int getEnumVal(String text) {
		if (text == null) {
			return -1;
		}
		// Keys in strToInt must be lowercase, since the lookup lowercases the trimmed text; the
		// table is static and shared by all subclasses, so one word maps to one value for every
		// kind.
		Integer value = (Integer) strToInt.get(text.trim().toLowerCase());
		return value == null ? -1 : value.intValue();
	}

	/**
	 * The resources whose state changes with this one's state. By default only this one, whose
	 * state is not combined with any other.
	 */
	public NIHardwareResource[] getCombinedHardwareResource() {
		// A new one-element array on each call.
		return new NIHardwareResource[] { this };
	}

	public NIResourceID getID() {
		return rsrcID;
	}

	public NIStorageFacilityID getSFID() {
		return sfID;
	}

	/**
	 * The label of the component, for example "R1-I1".
	 */
	public String getDisplayID() {
		return displayID;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isCombined() {
		return isCombined;
	}

	public void setCombined(boolean isCombined) {
		this.isCombined = isCombined;
	}

	public int getServiceableEventNum() {
		return serviceableEventNum;
	}

	public NIHardwareResource getParent() {
		return parent;
	}

	public List getChildren() {
		// The list itself is returned, so changes made through it change this resource's children.
		return children;
	}

	public void addChild(NIAbstractHardwareResource child) {
		children.add(child);
		// Also sets the child's parent, but does not remove the child from an earlier parent's
		// list or check for duplicates.
		child.parent = this;
	}

	/**
	 * The labels of the children, as last reported.
	 */
	public String[] getChildrenIdList() {
		// The array set last, not a copy; setCommonAttrs replaces it only when it reads a
		// non-empty child list.
		return childrenIdList;
	}

	public void setChildrenIdList(String[] ids) {
		childrenIdList = ids;
	}

	/**
	 * A copy with its own children list (holding the same children).
	 */
	public Object clone() {
		try {
			NIAbstractHardwareResource copy = (NIAbstractHardwareResource) super.clone();
			// super.clone copies fields shallowly, so without a new list both objects would share
			// one children list; the children, parent, ID and arrays stay shared.
			copy.children = new ArrayList(children);
			return copy;
		} catch (CloneNotSupportedException e) {
			// cannot happen: this class is Cloneable
			throw new InternalError(e.toString());
		}
	}
}
