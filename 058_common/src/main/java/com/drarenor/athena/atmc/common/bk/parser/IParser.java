/*
 * Contract that turns an event and the acting user into a list of ParserBo results;
 * implementations may throw any exception.
 */
package com.drarenor.athena.atmc.common.bk.parser;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.event.IEvent;

import java.util.List;

public interface IParser {

    List<ParserBo> parse(IEvent event, AuthoredUser user) throws Exception;

}
