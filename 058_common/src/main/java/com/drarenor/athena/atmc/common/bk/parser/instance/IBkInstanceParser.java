/*
 * Contract for turning metadata and a JSON data object into a list of business-key rows.
 */
package com.drarenor.athena.atmc.common.bk.parser.instance;

import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.IMetadataUnit;

import java.util.List;

import net.sf.json.JSONObject;

public interface IBkInstanceParser {

    List<JSONObject> parse(IMetadataUnit metadata, JSONObject data) throws Exception;


}
