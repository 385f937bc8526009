package com.drarenor.athena.sccommon.pojo.model;

/**
 * BaseModel is the superclass of all entity objects
 */
public class BaseModel {

}
