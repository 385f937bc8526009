/*
 * Base class for parameter handlers: accept checks a string, and parse turns a serializable Input
 * into an Output.
 */
package com.drarenor.athena.knowledgegraph.rule;

import java.io.Serializable;

public abstract  class AbstractMonitorRuleMechanismParameterService<Input extends Serializable, Output> {

    public abstract boolean accept(String s);

    public abstract Output parse(Input val);

}
