/*
 * Scans a copy services call's arguments in order and records, in a fresh NIAddressInfo, the index
 * and kind of the first one whose class names the ESS; NICSInvocationHandler then unwraps that
 * argument down to its ESS name.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/**
 * Finds where the ESS is in the arguments of a copy services call.
 */
public class NICSAddresser
{
	/**
	 * The first argument that is a resource ID, a resource or an ID pair, or an array of them,
	 * names the ESS; an array by its first element, a pair by its source. Without one,
	 * elementNumber stays -1.
	 */
	public static NIAddressInfo findAddressInfo(Object[] args)
	{
		NIAddressInfo info = new NIAddressInfo();
		for (int i = 0; (args != null) && (i < args.length); i++)
		{
			if (args[i] == null)
				continue;
			Class type = args[i].getClass();
			boolean list = type.isArray();
			// Only the array's declared component type counts, not its elements: an empty
			// NIResourceID[] matches, while an Object[] holding IDs is passed over.
			if (list)
				type = type.getComponentType();
			if (NIResourceIDPair.class.isAssignableFrom(type) || NIResource.class.isAssignableFrom(type)
					|| NIResourceID.class.isAssignableFrom(type))
			{
				info.elementNumber = i;
				info.list = list;
				info.pair = NIResourceIDPair.class.isAssignableFrom(type);
				info.resource = NIResource.class.isAssignableFrom(type);
				break;
			}
		}
		return info;
	}
}
