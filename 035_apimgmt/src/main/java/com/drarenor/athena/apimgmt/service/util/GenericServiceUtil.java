/*
 * Base for static service holders; subclasses store the injected service in setService.
 */
package com.drarenor.athena.apimgmt.service.util;

public abstract class GenericServiceUtil<T> {
    public abstract void setService(T pService);
}
