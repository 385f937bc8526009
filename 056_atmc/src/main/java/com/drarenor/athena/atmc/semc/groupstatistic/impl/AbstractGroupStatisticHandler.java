/*
 * Empty package-private base shared by the handlers. It adds nothing to the interface.
 */
package com.drarenor.athena.atmc.semc.groupstatistic.impl;

import com.drarenor.athena.atmc.semc.groupstatistic.IGroupStatisticHandler;

abstract class AbstractGroupStatisticHandler implements IGroupStatisticHandler {

}
