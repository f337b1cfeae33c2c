/*
 * Keeps one process-wide registry that maps interface types to the service object implementing
 * them, so commands can look up shared services by interface. Objects are added and removed in
 * bulk through the interfaces their class declares directly, and getServiceInterface throws
 * NIUnsupportedException for any interface that is not registered. The map is a Hashtable, so each
 * single put, get and remove is synchronized.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Hashtable;

/**
 * Container for holding reference to all services an Server Object could make use of. A service object contributes a provider based 
 * implementation for a service interface geared towards a particular company. A service interface is what is given to the 
 * command object to indicate what common services are available for use. 
 *
 */
public class NIServicesContainer implements NIServicesInterface
{
	//Static Fields
	/**
	 * The command agent logger. 
	 */
	private static final Logger logger = NILoggerFactory.getLogger(NIServicesContainer.class);
	
	//Fields
	/**
	 * Hashtable used to hold references to individual service objects. The key used is the actual class interface 
	 * being supported as the objects will always be stored back in this as opposed to a base class object.
	 */
	private Hashtable serviceClasses = new Hashtable();
	
	/**
	 * Instance of the container object. 
	 */
	private static NIServicesContainer instance = null;
	
	/**
	 * Getter for instance.
	 * @return singleton instance of NIServicesContainer
	 */
	public static synchronized NIServicesContainer getInstance()
	{
		// getInstance is synchronized, so concurrent first calls still create only one container.
		if(instance == null)
		{
			instance = new NIServicesContainer();
		}
		
		return instance;
	}
	
	/**
	 * Private constructor for this class.
	 */
	private NIServicesContainer()
	{
		//no operation
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface#getServiceInterface(java.lang.Class)
	 */
	public Object getServiceInterface(Class serviceClass) throws NIUnsupportedException
	{
		// Lookup uses the exact Class key, so asking for the implementation class or a
		// superinterface of a registered interface finds nothing.
		Object service = serviceClasses.get(serviceClass);
	
		
		if(service == null)
		{
			logger.error("Service class requested is not registered as a service on this command agent", NIServicesContainer.class.getSimpleName(), "getServiceInterface", new Object[]{serviceClass});
			// A missing service is logged and raised as NIUnsupportedException, so callers never
			// receive null from this method.
			throw new NIUnsupportedException("Requested service class " + serviceClass.getName() +  " not supported on this node"); 
		}
		
		return service;
	}
	
	/**
	 * This method will add the interfaces associated with the specified service object into the container as valid service objects.
	 * A successful addition to this container will make the service interface methods available to any instance of a NICommand being run on this server.
	 * This method will ignore any service objects in the array that are null
	 * @param serviceObjects service object to pull service interface out of 
	 */
	public void addServiceInterface(Object[] serviceObjects)
	{
		//Check for any null or empty input
		if(serviceObjects == null || serviceObjects.length == 0)
		{
			// A null or empty array leaves the registry unchanged.
			return;
		}
		
		Class[] interfaces = null;
		int count;
		int count2;
		Object service = null;
		
		//Loop through the list of service objects
		for(count = 0; count < serviceObjects.length; count ++)
		{
			//If the object is not valid, ignore it
			if(serviceObjects[count] == null)
			{
				continue;
			}
		
			// getInterfaces on the runtime class returns only the interfaces that class declares
			// directly, not those a superclass implements.
			service = serviceObjects[count];
			//Get the remote interfaces
			interfaces = service.getClass().getInterfaces();
			
			// Example: an object x of a class implementing A and B is stored as A to x and B to x;
			// a later object that also implements B replaces the B entry, because put overwrites
			// an existing key.
			for(count2 = 0; count2 < interfaces.length; count2 ++)
			{
				//Add this servicein
				serviceClasses.put(interfaces[count2], service);
			}
		}
	}
	
	/**
	 * This method will remove the interfaces associated with the specified service objects from the container.
	 * Every interface implemented by a given service object is removed from the container, regardless of which
	 * object is currently registered for that interface. This method will ignore any service objects in the
	 * array that are null.
	 *  
	 * @param serviceObjects the array of service objects whose interfaces we should try to remove from the service container
	 */
	public void removeServiceInterface(Object[] serviceObjects)
	{
		//Check for any null or empty input
		if(serviceObjects == null || serviceObjects.length == 0)
		{
			return;
		}
		
		Class[] interfaces = null;
		int count;
		int count2;
		Object service = null;
		
		//Loop through the list of service objects
		for(count = 0; count < serviceObjects.length; count ++)
		{
			//If the object is not valid, ignore it
			if(serviceObjects[count] == null)
			{
				continue;
			}
			
			service = serviceObjects[count];
			//Get the remote interfaces
			interfaces = service.getClass().getInterfaces();
			
			// Uses the same getInterfaces lookup as addServiceInterface, so for a given class the
			// keys that add would write are removed, and keys that are absent are simply skipped.
			for(count2 = 0; count2 < interfaces.length; count2 ++)
			{
				serviceClasses.remove(interfaces[count2]);
			}
		}
	}
}
