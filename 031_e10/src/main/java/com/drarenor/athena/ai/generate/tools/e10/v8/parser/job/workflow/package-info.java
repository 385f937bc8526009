/**
 * Puts the elements of this package's bindings in the given namespace, so input XML must be
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://schemas.dcms.com/configuration/ProgramInfoContainerElement", elementFormDefault = XmlNsForm.QUALIFIED)
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.workflow;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
