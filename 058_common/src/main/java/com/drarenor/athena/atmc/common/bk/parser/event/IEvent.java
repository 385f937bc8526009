/*
 * Empty marker interface that IParser.parse accepts as its event argument.
 */
package com.drarenor.athena.atmc.common.bk.parser.event;

public interface IEvent {

}
