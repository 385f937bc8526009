// Stands in for the platform's DMC file store: sign-in, upload, download, share, preview and delete of files kept in the shared
// folder (setting dmc.local.dir, as in stubs/dap's DMC client): <dir>/<bucket>/<file id>/<file name>.
package com.drarenor.athena.stubs.platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.MediaType;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaTypeFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@RestController
public class DmcController {

    @Value("${dmc.local.dir}")
    private String dir;

    private static final String USER_TOKEN = "digi-middleware-auth-user";

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private final Map<String, String> shares = new ConcurrentHashMap<>();

    private final IamController iam;

    public DmcController(IamController iam) {
        this.iam = iam;
    }

    @PostMapping("/api/dmc/v1/auth/login")
    public ResponseEntity<Map<String, Object>> login(@RequestBody Map<String, Object> body) {
        if (body.get("username") == null) {
            return fail(HttpStatus.BAD_REQUEST, "username is required");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return ResponseEntity.ok(Map.of("userToken", token));
    }

    @PostMapping("/api/dmc/v2/file/{bucket}/upload")
    public ResponseEntity<Map<String, Object>> upload(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                      @PathVariable String bucket, @RequestPart("file") MultipartFile file) throws IOException {
        if (token == null || !tokens.contains(token)) {
            return fail(HttpStatus.UNAUTHORIZED, "invalid user token");
        }
        String id = UUID.randomUUID().toString();
        String name = file.getOriginalFilename() == null ? id : Paths.get(file.getOriginalFilename()).getFileName().toString();
        Path folder = folder(bucket, id);
        Files.createDirectories(folder);
        file.transferTo(folder.resolve(name));
        return ok(Map.of("id", id));
    }

    @GetMapping("/api/dmc/v2/file/{bucket}/download/{fileId}")
    public ResponseEntity<FileSystemResource> download(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                       @PathVariable String bucket, @PathVariable String fileId) throws IOException {
        if (token == null || !tokens.contains(token)) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        return preview(bucket, fileId);
    }

    @PostMapping("/api/dmc/v2/file/{bucket}/share")
    public ResponseEntity<Map<String, Object>> share(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                     @PathVariable String bucket, @RequestBody Map<String, Object> body) throws IOException {
        if (token == null || !tokens.contains(token)) {
            return fail(HttpStatus.UNAUTHORIZED, "invalid user token");
        }
        Object ids = body.get("fileIds");
        String fileId = String.valueOf(ids instanceof Collection ? ((Collection<?>) ids).iterator().next() : body.get("fileId"));
        if (file(folder(bucket, fileId)).isEmpty()) {
            return fail(HttpStatus.NOT_FOUND, "file not found: " + fileId);
        }
        String shareId = UUID.randomUUID().toString();
        shares.put(shareId, fileId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shareId", shareId);
        data.put("url", ServletUriComponentsBuilder.fromCurrentContextPath()
                .path("/api/dmc/v2/file/{bucket}/preview/{fileId}").buildAndExpand(bucket, fileId).toUriString());
        return ok(data);
    }

    @PostMapping("/api/dmc/v2/file/{bucket}/share/delete")
    public ResponseEntity<Map<String, Object>> deleteShare(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                           @RequestBody Map<String, Collection<String>> body) {
        if (token == null || !tokens.contains(token)) {
            return fail(HttpStatus.UNAUTHORIZED, "invalid user token");
        }
        body.getOrDefault("shareIds", Set.of()).forEach(shares::remove);
        return ok(null);
    }

    /** Deletes the files of body fileIds that exist (with their shares): {success, code, data: [deleted ids]}. */
    @PostMapping("/api/dmc/v2/file/{bucket}/delete/batch")
    public ResponseEntity<Map<String, Object>> deleteBatch(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                           @PathVariable String bucket, @RequestBody Map<String, Collection<String>> body) throws IOException {
        if (!signedIn(token)) {
            return fail(HttpStatus.UNAUTHORIZED, "invalid user token");
        }
        List<String> deleted = new ArrayList<>();
        for (String fileId : body.getOrDefault("fileIds", Set.of())) {
            if (delete(bucket, fileId)) {
                deleted.add(fileId);
            }
        }
        return ok(deleted);
    }

    @DeleteMapping("/api/dmc/v2/file/{bucket}/delete/{fileId}")
    public ResponseEntity<Map<String, Object>> deleteFile(@RequestHeader(value = USER_TOKEN, required = false) String token,
                                                          @PathVariable String bucket, @PathVariable String fileId) throws IOException {
        if (!signedIn(token)) {
            return fail(HttpStatus.UNAUTHORIZED, "invalid user token");
        }
        return delete(bucket, fileId) ? ok(fileId) : fail(HttpStatus.NOT_FOUND, "file not found: " + fileId);
    }

    @GetMapping("/api/dmc/v2/file/{bucket}/preview/{fileId}")
    public ResponseEntity<FileSystemResource> preview(@PathVariable String bucket, @PathVariable String fileId) throws IOException {
        Optional<Path> file = file(folder(bucket, fileId));
        if (file.isEmpty()) {
            return ResponseEntity.notFound().build();
        }
        FileSystemResource resource = new FileSystemResource(file.get());
        return ResponseEntity.ok()
                .contentType(MediaTypeFactory.getMediaType(resource).orElse(MediaType.APPLICATION_OCTET_STREAM))
                .body(resource);
    }

    private Path folder(String bucket, String fileId) {
        return Paths.get(dir, Paths.get(bucket).getFileName().toString(), Paths.get(fileId).getFileName().toString());
    }

    /** a token of a DMC sign-in, or one IAM issued (the programs pass their users' IAM tokens) */
    private boolean signedIn(String token) {
        return token != null && (tokens.contains(token) || iam.identity(token) != null);
    }

    private boolean delete(String bucket, String fileId) throws IOException {
        Path folder = folder(bucket, fileId);
        if (!Files.isDirectory(folder)) {
            return false;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path path : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(path);
            }
        }
        shares.values().removeIf(fileId::equals);
        return true;
    }

    private static Optional<Path> file(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return Optional.empty();
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.findFirst();
        }
    }

    private static ResponseEntity<Map<String, Object>> ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        body.put("code", 200);
        body.put("data", data);
        return ResponseEntity.ok(body);
    }

    private static ResponseEntity<Map<String, Object>> fail(HttpStatus status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", false);
        body.put("message", message);
        return ResponseEntity.status(status).body(body);
    }
}
