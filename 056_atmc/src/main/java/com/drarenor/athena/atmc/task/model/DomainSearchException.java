package com.drarenor.athena.atmc.task.model;

/**
 * DomainSearchException
 */
public class DomainSearchException extends RuntimeException {

}
