/*
 * Serves GET /restful/service/knowledgegraph/package/tenantAll with a fixed empty list, using no
 * service calls or state.
 */
package com.drarenor.athena.agiledataquery.controller;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/restful/service/knowledgegraph/package"})
public class PackageController {
	private static final Logger log = LoggerFactory.getLogger(PackageController.class);

	@GetMapping(value = {"/tenantAll"})
	public Object tenantAll() throws Exception {
		// Collections.emptyList returns a shared immutable list, which is serialized as an empty
		// JSON array.
		return Collections.emptyList();
	}

}
