/*
 * Reads program-info XML files into JAXB object trees, with one public entry point per root type.
 * Both entry points build a context for their root class and hand its unmarshaller to a shared
 * helper. That helper opens the file through a StAX reader with DTD support and external entities
 * switched off.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.job;

import com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.programInfo.ProgramInfoContainer;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.job.workflow.WorkFlowProgramInfoContainer;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ProgramInfoParser {

    /**
     * Builds a fresh JAXBContext on every call, so nothing is cached between files.
     */
    public static ProgramInfoContainer parser(String path) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(ProgramInfoContainer.class);
        // 创建 Unmarshaller 用于反序列化 XML
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

        // 将 XML 文件反序列化为对象
        return (ProgramInfoContainer) unmarshalFile(unmarshaller, path);
    }

    public static WorkFlowProgramInfoContainer workFlowParser(String path) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(WorkFlowProgramInfoContainer.class);
        // 创建 Unmarshaller 用于反序列化 XML
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

        // 将 XML 文件反序列化为对象
        return (WorkFlowProgramInfoContainer) unmarshalFile(unmarshaller, path);
    }

    private static Object unmarshalFile(Unmarshaller unmarshaller, String path) throws JAXBException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // 禁用 DTD 和外部实体，防止 XXE
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        // The reader's close does not close the underlying stream, so the outer try-with-resources
        // closes the file after the finally block closes the reader.
        try (InputStream in = new FileInputStream(new File(path))) {
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            try {
                return unmarshaller.unmarshal(reader);
            } finally {
                reader.close();
            }
        } catch (IOException | XMLStreamException e) {
            // File and parse errors, a missing file included, are rethrown as JAXBException so
            // callers handle a single checked type.
            throw new JAXBException(e);
        }
    }

}
