/*
 * Reads a module type-key mapping XML file into a tree of ModuleTypeKeyMappingInfo, MappingInfo,
 * Module and Item objects using JAXB, feeding the unmarshaller a StAX stream reader. The static
 * parser method turns file and stream errors into JAXBException, so callers handle a single
 * exception type. main runs parser on one local file and prints the MappingInfo list as JSON.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.module;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto.ModuleTypeKeyMappingInfo;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModuleTypeKeyMappingParser {

    public static ModuleTypeKeyMappingInfo parser(String path) throws JAXBException {

        // The context is built from the root class alone, and JAXB reaches MappingInfo, Module and
        // Item through the types of its fields.
        JAXBContext jaxbContext = JAXBContext.newInstance(ModuleTypeKeyMappingInfo.class);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        // Read through a reader that resolves no DTDs or external entities
        XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        // try-with-resources closes the file stream whether unmarshalling returns or throws.
        try (InputStream in = new FileInputStream(path)) {
            XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(in);
            // The cast holds because the context knows only one root element,
            // ModuleTypeKeyMappingInfo.
            return (ModuleTypeKeyMappingInfo) unmarshaller.unmarshal(
                    reader);
        } catch (IOException | XMLStreamException e) {
            throw new JAXBException(e);
        }
    }
    public static void main(String[] args) throws JAXBException {

        ModuleTypeKeyMappingInfo parser = parser("C:\\Users\\devuser\\Desktop\\新建文件夹\\E80KF-20251011092257\\LicenseCenter\\ModuleTypeKeyMapping.xml");
        System.out.println(JSON.toJSONString(parser.getMappingInfoList()));
    }
}
