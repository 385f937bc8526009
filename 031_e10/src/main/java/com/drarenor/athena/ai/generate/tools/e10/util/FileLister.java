/*
 * Walks a directory tree with Files.walk and returns the regular files whose bare file name passes
 * a test. Every public lookup goes through find, and the lookups differ only in the name test and
 * the depth limit. Results are sorted, and a null or non-directory root yields an empty list
 * instead of an error. getRootNodeList goes further: it parses each match with DOM to build a
 * RootEntity from the parent folder name and the first DisplayName and Description elements.
 */
package com.drarenor.athena.ai.generate.tools.e10.util;

import com.drarenor.athena.ai.generate.tools.e10.v8.parser.business.RootEntity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Finds the E10 metadata files under a directory.
 */
public class FileLister {

    /**
     * Files at any depth whose name matches the regex.
     */
    public static List<String> getFilePathsWithSuffix(String dir, String regex) {
        // Because matcher.find is used, the regex may hit any part of the name. For example,
        // ".dcxml$" matches "MetadataContainer.dcxml".
        Pattern pattern = Pattern.compile(regex);
        return find(dir, Integer.MAX_VALUE, name -> pattern.matcher(name).find()).stream().map(Path::toString).collect(Collectors.toList());
    }

    /**
     * Files whose name starts with prefix, at most maxDepth levels below dir (1 = directly in dir).
     */
    public static List<Path> getFilePathsWithPrefix(String dir, String prefix, int maxDepth) {
        return find(dir, maxDepth, name -> name.startsWith(prefix));
    }

    public static List<String> getFilePathsWithFileName(String dir, String fileName, int maxDepth) {
        return find(dir, maxDepth, fileName::equals).stream().map(Path::toString).collect(Collectors.toList());
    }

    /**
     * Variant with no depth limit that returns Path objects rather than strings.
     */
    public static List<Path> getFilePathsWithFileName(String dir, String fileName) {
        return find(dir, Integer.MAX_VALUE, fileName::equals);
    }

    /**
     * One RootEntity per sub folder of root that holds rootEntityFileName; its display name and description are the
     * first DisplayName and Description elements of that file.
     */
    public static List<RootEntity> getRootNodeList(String root, String rootEntityFileName) {
        List<RootEntity> list = new ArrayList<>();
        // Depth 2 reaches root/folder/file. A match lying directly in root is skipped below, so
        // only files one folder down become entities.
        for (Path file : find(root, 2, rootEntityFileName::equals)) {
            Path folder = file.getParent();
            if (folder.equals(Paths.get(root))) {
                continue;
            }
            try {
                // A new factory is built for each file. Because doctype declarations are
                // disallowed, any file containing a DOCTYPE fails to parse and lands in the catch
                // below.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Namespace awareness is required for the "*" wildcard in firstText to match
                // elements that carry a namespace.
                factory.setNamespaceAware(true);
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document document = factory.newDocumentBuilder().parse(file.toFile());
                RootEntity rootEntity = new RootEntity();
                rootEntity.setFolderName(folder.getFileName().toString());
                rootEntity.setDisplayName(firstText(document, "DisplayName"));
                rootEntity.setDescription(firstText(document, "Description"));
                list.add(rootEntity);
            } catch (Exception e) {
                // One file that cannot be parsed aborts the whole listing. The message names the
                // file and the cause is kept.
                throw new IllegalStateException("解析根实体文件失败：" + file, e);
            }
        }
        return list;
    }

    private static String firstText(Document document, String localName) {
        // Matches the local name in any namespace across the whole document, returning the first
        // match in document order, which may be a nested element.
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        // A missing element yields null, not an empty string.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static List<Path> find(String dir, int maxDepth, Predicate<String> nameFilter) {
        // A null or missing dir returns an empty mutable list, which keeps Files.walk from
        // throwing.
        if (dir == null || !new File(dir).isDirectory()) {
            return new ArrayList<>();
        }
        try (Stream<Path> paths = Files.walk(Paths.get(dir), maxDepth)) {
            // Directories never pass the filter. Sorting the paths gives every caller the same
            // order on each call.
            return paths.filter(Files::isRegularFile).filter(p -> nameFilter.test(p.getFileName().toString())).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
