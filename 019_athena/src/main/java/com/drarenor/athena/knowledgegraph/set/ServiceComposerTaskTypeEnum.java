/*
 * Lists five service-composer task kinds, whose constant names keep their mixed casing.
 */
package com.drarenor.athena.knowledgegraph.set;

public enum ServiceComposerTaskTypeEnum {
	ESP,JS,Http,End,Decision;
}
