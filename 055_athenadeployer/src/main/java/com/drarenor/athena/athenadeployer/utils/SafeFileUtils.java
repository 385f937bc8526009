/*
 * Screens file-system paths before File objects are built. isValidPath returns true for a path to
 * reject, and createFile turns that into an IllegalArgumentException. Rejections cover null or
 * empty input, syntax the platform cannot parse, paths that change under normalisation, and paths
 * under a listed system directory.
 */
package com.drarenor.athena.athenadeployer.utils;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeFileUtils {

    private static final Logger log = LoggerFactory.getLogger(SafeFileUtils.class);

    private static final List<String> BLACKLISTED_DIRECTORIES = Arrays.asList(
            "/etc", "/bin", "/sbin", "/root", "/dev", "/proc"
    );

    /**
     * Returns true when the path is rejected: empty, malformed, not normalized
     * or inside a blacklisted directory.
     */
    public static boolean isValidPath(String path) {
        if (path != null && !path.isEmpty()) {
            try {
                Path resolvedPath = Paths.get(path).toAbsolutePath();

                // A path with . or .. segments changes when normalised and is rejected; for
                // example "logs/../x" resolves against the working directory and differs from its
                // normal form.
                if (!resolvedPath.normalize().toString().equals(resolvedPath.toString())) {
                    return true;
                }

                for (String blacklistedDir : BLACKLISTED_DIRECTORIES) {
                    // Path.startsWith compares whole name elements, so /etc/hosts matches while
                    // /etcetera does not.
                    if (resolvedPath.startsWith(blacklistedDir)) {
                        log.error("Path starts with a blacklisted directory: {}", blacklistedDir);
                        return true;
                    }
                }

            } catch (InvalidPathException e) {
                log.error("Invalid path format: {}", path, e);
                return true;
            }
        } else {
            log.error("current absolute path is empty ,path is:{}", path);
            return true;
        }

        return false;
    }

    public static File createFile(String path) {
        if (isValidPath(path)) {
            throw new IllegalArgumentException("Invalid file path: " + path);
        }

        return new File(path);
    }
}
