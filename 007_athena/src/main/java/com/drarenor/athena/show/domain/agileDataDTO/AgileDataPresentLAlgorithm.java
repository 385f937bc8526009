/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

public class AgileDataPresentLAlgorithm {

}
