/*
 * Spring bean named dateRangeTagInterpreter that chooses between two range components by the
 * field's data type: a "time" field gets a time range component and every other field a date range
 * component.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.DateRangeComponentImpl;
import com.drarenor.athena.uibot.component.TimeRangeComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dateRangeTagInterpreter")
public class DateRangeTagInterpreter implements TagInterpreter {

	@Autowired private DateRangeComponentImpl componentImpl;
	@Autowired private TimeRangeComponentImpl timeRangeComponent;

	@Override
	public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
		// The constant is on the left of equals, so a null data type falls through to the date
		// range branch, e.g. "date" or null both give DateRangeComponentImpl and only "time" gives
		// TimeRangeComponentImpl.
		if("time".equals(metadataField.getDataType())){
			return timeRangeComponent.createComponent(metadataField,tagDefinition,buildContext);
		}else{
			return componentImpl.createComponent(metadataField,tagDefinition,buildContext);
		}
	}

}
