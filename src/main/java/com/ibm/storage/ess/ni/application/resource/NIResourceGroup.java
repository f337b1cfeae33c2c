package com.ibm.storage.ess.ni.application.resource;

/**
 * A resource group: the resources a user with the matching resource scope may manage.
 */
public interface NIResourceGroup extends NIResource {
}
