/*
 * Exposes two test POST endpoints under /api/test/. "tag" builds a relation tag from the request
 * body and asks TagService for theme-map tagging data. It loads the action's API metadata,
 * flattens its response fields and turns either every field or each tagged response path into a
 * "name(description)" label. "rule" returns the theme-map rules for an activity. Both endpoints
 * take the locale from an ExecuteContext built from the HTTP request.
 */
package com.drarenor.athena.uibot.tag.api;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.tag.service.TagService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/test/")
public class TestController {

	@Autowired
	private TagService tagService;

	@Autowired
	private MetadataService metadataService;

	@Autowired
	private ThemeMapService themeMapService;

	@PostMapping("tag")
	public ResponseEntity<?> getTag(HttpServletRequest request, @RequestBody HashMap queryMap) {
		ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
		RelationTag relationTag = new RelationTag();
		// Absent keys fall back to defaults: empty activityId, actionId and suffix, identity
		// "performer" and sourceType "TAG".
		relationTag.setActivityId(queryMap.getOrDefault("activityId", "").toString());
		relationTag.setIdentity(queryMap.getOrDefault("identity", "performer").toString());
		String actionId = queryMap.getOrDefault("actionId", "").toString();
		String sourceType = queryMap.getOrDefault("sourceType", "TAG").toString();
		String queryTagSuffix = queryMap.getOrDefault("queryTagSuffix", "").toString();
		TaggingData taggingData = this.tagService.getThemeMapTag(queryTagSuffix, relationTag, actionId, sourceType, executeContext);
		// The metadata is looked up with the locale of the context that was passed to the tag
		// service.
		ApiMetadata metadata = this.metadataService.getMetadata(executeContext.getLocale(), actionId);
		List<MetadataField> allFields = new ArrayList<>();
		// The flattening starts with an empty path, so top-level fields get "" as their path.
		this.expandAllFields("", allFields, metadata.getResponseFields());
		List<String> fields;
		// With no tagging data, every flattened field is listed, e.g. name "id" with description
		// "Order id" gives "id(Order id)".
		if (taggingData == null) {
			fields = allFields.stream()
					.map(metadataField -> (metadataField.getName() + "(" + metadataField.getDescription() + ")"))
					.collect(Collectors.toList());
		} else {
			// Otherwise the result has one label per tag result, in the same order.
			fields = taggingData.getMetadataTagResult().stream()
					.map(tag -> {
						// keep only the last two segments of the response path, e.g. "parent.field"
						String[] names = tag.getResourceContent().getResponse().split("\\.");
						// A response path with no dot is used as it is.
						String name = names.length < 2 ? tag.getResourceContent().getResponse()
								: names[names.length - 2] + "." + names[names.length - 1];
						// The two-segment name is compared with each field's full name, and the
						// first match wins; e.g. "order.detail.qty" becomes "detail.qty" and may
						// give "detail.qty(Quantity)".
						Optional<MetadataField> optionalMetadataField = allFields.stream().filter(field -> name.equals(field.getFullName()))
								.findFirst();
						if (optionalMetadataField.isPresent()) {
							return name + "(" + optionalMetadataField.get().getDescription() + ")";
						}
						// A tagged path with no matching field is listed without a description.
						return name;
					})
					.collect(Collectors.toList());
		}
		Map result = new HashMap<>();
		result.put("fields", fields);
		// "tag" holds the raw tagging data and is null when none was found.
		result.put("tag", taggingData);
		return ResponseEntity.ok(result);
	}

	/**
	 * Adds fields depth-first, each parent before its children, and writes the path onto each
	 * field object itself. Children get only their direct parent's name as path, not the full
	 * chain.
	 */
	private void expandAllFields(String path, List<MetadataField> allFields, List<MetadataField> metadataFields) {
		for (MetadataField responseField : metadataFields) {
			responseField.setPath(path);
			allFields.add(responseField);
			if (responseField.getSubFields() != null) {
				this.expandAllFields(responseField.getName(), allFields, responseField.getSubFields());
			}
		}
	}

	@PostMapping("rule")
	public ResponseEntity<?> getRule(HttpServletRequest request, @RequestBody HashMap queryMap) {
		ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
		String activityId = queryMap.getOrDefault("activityId", "").toString();
		// Rules are returned as the service built them, with no further processing.
		List<Map<String, Object>> rules = this.themeMapService.getRules(activityId, executeContext.getLocale());
		return ResponseEntity.ok(rules);
	}

}
