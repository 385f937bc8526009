package com.drarenor.athena.apimgmt.validator;

import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.exception.JsonFormatValidationException;
import com.drarenor.athena.apimgmt.exception.JsonSyntaxValidationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jackson.JsonLoader;
import com.github.fge.jsonschema.core.report.LogLevel;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchemaFactory;

import java.util.Iterator;
import java.util.Scanner;

public class JsonSchemaValidator {
	private static final String INSTANCE = "instance";
	private static final String POINTER = "pointer";
	private static final String AT_STRING = " at ";
	
	/**
	 * Returns only on success, with state SUCCESS and the parsed node. Every failure throws.
	 * pSchemaFileName must name a resource under /schema/.
	 */
	public ValidatorResult validate(String pMessage, String pSchemaFileName) throws BaseException, Exception{
		ValidatorResult tResult = new ValidatorResult();
		try {
			// The schema is read from the classpath under /schema/; lines are joined without
			// newlines, which JSON parsing tolerates.
			final Scanner reader = new Scanner(this.getClass().getResourceAsStream("/schema/"+pSchemaFileName));
			final StringBuilder builder = new StringBuilder();
			while (reader.hasNextLine()) {
				builder.append(reader.nextLine());
			}
			String jsonSchema = builder.toString();
			reader.close();
			final JsonNode schemaNode = JsonLoader.fromString(jsonSchema);
			final JsonNode jsonNode = JsonLoader.fromString(pMessage);
			// validateUnchecked reports schema problems as messages in the report instead of
			// throwing.
			ProcessingReport report = JsonSchemaFactory.byDefault().getValidator().validateUnchecked(schemaNode, jsonNode);
			// A report that fails with only warnings ends in the format exception that carries no
			// message.
			if (!report.isSuccess()) {
				Iterator<ProcessingMessage> iterator = report.iterator();
				while (iterator.hasNext()) {
					ProcessingMessage processMessage = iterator.next();
					// Warnings are skipped; only the first non-warning message is reported, and it
					// ends validation by throwing.
					if (!LogLevel.WARNING.equals(processMessage.getLogLevel())) {
						// set invalid json validator result
						tResult.setState(ValidateStateEnum.FORMAT_ERROR);
						JsonNode instanceNode = processMessage.asJson().get(INSTANCE);
						JsonNode pointerNode = instanceNode.get(POINTER);
						// Quotes are stripped so the path reads like /a/b instead of "/a/b".
						tResult.setErrorNodePath(pointerNode.toString().replace("\"", ""));
						tResult.setMessage(processMessage.getMessage().replace("\"", ""));
						// throw json format exception
						throw new JsonFormatValidationException(
								tResult.getMessage() + AT_STRING + tResult.getErrorNodePath()
								, this.getClass());
					}
				}
				// if not SUECCESS but no any ERROR process message
				throw new JsonFormatValidationException(this.getClass());
			}
			// set valid json validator result
			tResult.setState(ValidateStateEnum.SUCCESS);
			// The parsed node is kept so callers need not parse the message again.
			tResult.setJsonContent(jsonNode);
			
		} 
		/**
		 * Jackson parse exception
		 * syntax error
		 *  */
		catch (JsonParseException e) {
			// Malformed JSON in either the schema or the message surfaces here as a syntax error,
			// not a format error.
			throw new JsonSyntaxValidationException(e, this.getClass());
		}
		/**
		 * json-schema-validator exception
		 * format error */
		catch (BaseException e) {
			// Rethrown as is so the format exception thrown above is not wrapped.
			throw e;
		}
		// Reached only when the report succeeded.
		return tResult;
	}
}
