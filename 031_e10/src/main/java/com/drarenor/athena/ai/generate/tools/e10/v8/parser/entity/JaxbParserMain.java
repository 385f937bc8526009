/*
 * Command-line entry that finds MetadataContainer.dcxml files under a fixed BusinessObjects
 * folder, unmarshals a metadata container into this package's entity classes and prints each data
 * entity type to standard output. main calls parseMateFile, which asks getPaths for the file list
 * and, when the list is not empty, parses a container file. parse builds a namespace-aware SAX
 * reader with external entity and DTD loading switched off and hands it to a JAXB unmarshaller for
 * MetadataContainer. It then passes each DataEntityType to printDataEntityType.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity;

import com.drarenor.athena.ai.generate.tools.e10.util.FileLister;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JaxbParserMain {

    /**
     * Collects the paths of files named MetadataContainer.dcxml through FileLister; FileLister
     * interprets the argument 2.
     */
    public static List<String> getPaths(){
        String path = "C:\\Users\\demo_user\\Desktop\\新建文件夹\\E80KF-20251011092257\\Server\\Application\\BusinessObjects";
        List<String> filePathsWithFileName = FileLister.getFilePathsWithFileName(path, "MetadataContainer.dcxml", 2);
        return filePathsWithFileName;
    }

    public static void parseMateFile(){
        List<String> paths = JaxbParserMain.getPaths();
        // A null or empty list skips parsing entirely, since CollectionUtils.isNotEmpty treats
        // null as empty.
        if(CollectionUtils.isNotEmpty(paths)){
            String filePath = "C:\\Users\\demo_user\\Desktop\\新建文件夹\\E80KF-20251011092257\\Server\\Application\\BusinessObjects\\MO_BATCH_CHANGE\\MetadataContainer.dcxml";
            parse(filePath);
        }
    }

    public static void main(String[] args) {
        parseMateFile();
    }

    public static void parse(String xmlFilePath) {
        try {
            // A new JAXBContext is built on every call. It is rooted at MetadataContainer, and
            // JAXB reaches the other entity classes through the annotated property types.
            JAXBContext jaxbContext = JAXBContext.newInstance(MetadataContainer.class);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

            // 从文件中解析XML
            File xmlFile = new File(xmlFilePath);
            // 禁止加载外部实体和外部DTD
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Namespace awareness is needed because every element mapping in these classes is
            // qualified by the MetadataContainerElement namespace; without it, incoming element
            // names would not match the annotated names.
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The file goes to the reader as a file URI, so the reader opens the file itself.
            // Passing this reader inside a SAXSource makes the unmarshaller use this parser
            // configuration in place of its own default.
            SAXSource xmlSource = new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(xmlFile.toURI().toString()));
            MetadataContainer metadataContainer = (MetadataContainer) unmarshaller.unmarshal(xmlSource);

            // 打印解析结果
            for (DataEntityType det : metadataContainer.getDataEntityTypes()) {
                printDataEntityType(det);
            }
        } catch (JAXBException | ParserConfigurationException | SAXException e) {
            // Errors are only printed: parse returns normally, and the caller gets no sign that
            // nothing was read.
            e.printStackTrace();
        }
    }

    /**
     * Prints one entity type as a block framed by dash lines. The header fields come first, then
     * each non-empty group in a fixed order: simple properties, reference properties, collection
     * properties, indexes and interface references.
     */
    private static void printDataEntityType(DataEntityType det) {
        System.out.println("----------------------------------------");
        System.out.println("Data Entity Type: " + det.getName() + " (" + det.getDisplayName() + ")");
        System.out.println("  Type: " + det.getDataEntityTypeType());
        System.out.println("  Primary Key: " + det.getPrimaryKey());
        System.out.println("  Business Primary Key: " + det.getBusinessPrimaryKey());

        // Each group is printed only when its list is non-null and non-empty, because JAXB leaves
        // an absent group null.
        if (det.getProperties().getSimpleProperties() != null && !det.getProperties().getSimpleProperties().isEmpty()) {
            System.out.println("  Simple Properties:");
            det.getProperties().getSimpleProperties().forEach(p -> {
                System.out.printf("    - %s: %s (DB Type: %s)%n", p.getName(), p.getDisplayName(), p.getDbType());
                if(!ObjectUtils.isEmpty(p.getBusinessTypeName())){
                }
            });
        }

        if (det.getProperties().getReferenceProperties() != null && !det.getProperties().getReferenceProperties().isEmpty()) {
            System.out.println("  Reference Properties:");
            det.getProperties().getReferenceProperties().forEach(p ->
                    System.out.printf("    - %s: %s (DB Type: %s) %s %n", p.getName(), p.getDisplayName(), p.getDbType(),p.getReferenceToName()));
        }

        if (det.getProperties().getCollectionProperties() != null && !det.getProperties().getCollectionProperties().isEmpty()) {
            System.out.println("  Collection Properties:");
            det.getProperties().getCollectionProperties().forEach(p ->
                    System.out.printf("    - %s: Item Type = %s%n", p.getName(), p.getItemDataEntityTypeName()));
        }

        if (det.getDataEntityIndexes() != null && !det.getDataEntityIndexes().isEmpty()) {
            System.out.println("  Data Entity Indexes:");
            det.getDataEntityIndexes().forEach(idx ->
                    System.out.printf("    - %s: Unique = %b, Properties = %s%n", idx.getName(), idx.isUnique(), idx.getRelatedProperties()));
        }

        if (det.getInterfaceReferences() != null && !det.getInterfaceReferences().isEmpty()) {
            System.out.println("  Interface References:");
            det.getInterfaceReferences().forEach(ref ->
                    System.out.printf("    - %s%n", ref.getName()));
        }
        System.out.println("----------------------------------------");
        System.out.println();
    }
}
