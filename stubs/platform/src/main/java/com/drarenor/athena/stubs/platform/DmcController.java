// Stands in for the platform's DMC file store for reading: previews a file that stubs/dap's DMC client stored in the shared
// folder (setting dmc.local.dir, as in stubs/dap): <dir>/<bucket>/<file id>/<file name>.
package com.drarenor.athena.stubs.platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DmcController {

    @Value("${dmc.local.dir}")
    private String dir;

    @GetMapping("/api/dmc/v2/file/{bucket}/preview/{fileId}")
    public ResponseEntity<FileSystemResource> preview(@PathVariable String bucket, @PathVariable String fileId) throws IOException {
        Path folder = Paths.get(dir, Paths.get(bucket).getFileName().toString(), Paths.get(fileId).getFileName().toString());
        if (!Files.isDirectory(folder)) {
            return ResponseEntity.notFound().build();
        }
        Optional<Path> file;
        try (Stream<Path> files = Files.list(folder)) {
            file = files.findFirst();
        }
        if (file.isEmpty()) {
            return ResponseEntity.notFound().build();
        }
        FileSystemResource resource = new FileSystemResource(file.get());
        return ResponseEntity.ok()
                .contentType(MediaTypeFactory.getMediaType(resource).orElse(MediaType.APPLICATION_OCTET_STREAM))
                .body(resource);
    }
}
