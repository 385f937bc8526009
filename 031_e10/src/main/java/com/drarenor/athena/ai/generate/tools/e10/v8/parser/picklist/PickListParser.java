/*
 * Reads PickListType XML documents into objects with JAXB. parser builds one context and
 * unmarshaller and reuses them for each path, in input order. main gathers paths from a directory
 * listing filtered by a file-name prefix, turns them into strings and passes them to parser.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist;

import com.drarenor.athena.ai.generate.tools.e10.util.FileLister;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.dto.PickListType;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PickListParser {

    /**
     * Returns one entry per path, in the same order, and an empty input gives an empty list. If
     * any file fails with a JAXBException, the stack trace is printed and null is returned, so
     * entries already read are dropped.
     */
    public static List<PickListType> parser(List<String> xmlFile) {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(PickListType.class);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

            List<PickListType> list = new ArrayList<>();
            for (String file : xmlFile) {
                // The cast expects the root element to bind to PickListType. Any other root throws
                // ClassCastException, which this catch does not handle.
                PickListType pickListType = (PickListType) unmarshaller.unmarshal(new File(file));
                list.add(pickListType);
            }
            return list;
        } catch (JAXBException e) {
            e.printStackTrace();
            return null;
        }

    }

    public static void main(String[] args) {
        List<Path> filePathsWithPrefix = FileLister.getFilePathsWithPrefix(
                "C:\\Users\\sample\\Desktop\\新建文件夹\\E80KF-20251011092257\\Server\\Application\\BusinessObjects\\MetadataContainerElement", "PickListType.", 1);
        List<String> files = filePathsWithPrefix.stream().map(it -> it.toString()).collect(Collectors.toList());
        parser(files);
    }
}
