/*
 * Empty class: no fields or methods, only the default constructor.
 */
package com.drarenor.athena.executionengine.model.trans;

public class ChooseColumnElement {
}
