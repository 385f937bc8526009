/*
 * Declares a single no-argument callback that returns an Object result.
 */
package com.drarenor.athena.sccommon.template.service;

@FunctionalInterface
public interface IForkTaskService {

    Object execute();

}
