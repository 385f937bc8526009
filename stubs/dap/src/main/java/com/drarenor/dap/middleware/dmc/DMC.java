// A stand-in for the platform's DAP framework: the DMC file store: keeps uploaded files in a local folder (setting dmc.local.dir, default <tmp>/dmc),
// one folder per bucket and file id, and returns real ids and share links under the DMC uri.
package com.drarenor.dap.middleware.dmc;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.dap.middleware.dmc.model.FileInfo;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.stream.Stream;

public class DMC {

    private final String uri;
    private final String bucket;

    DMC(String uri, String bucket) {
        this.uri = uri;
        this.bucket = bucket;
    }

    public FileInfo upload(byte[] bytes, FileInfo fileInfo) {
        String id = UUID.randomUUID().toString();
        String name = fileInfo.getFileName() != null ? fileInfo.getFileName() : id + "." + fileInfo.getExtension();
        try {
            Path dir = Files.createDirectories(bucketDir().resolve(id));
            Files.write(dir.resolve(Paths.get(name).getFileName()), bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FileInfo stored = new FileInfo();
        stored.setId(id);
        stored.setFileName(name);
        stored.setExtension(fileInfo.getExtension());
        stored.setSize(bytes.length);
        return stored;
    }

    public byte[] download(String fileId) {
        try {
            return Files.readAllBytes(file(fileId));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ShareInfo share(String fileId) {
        return new ShareInfo(fileId, file(fileId).getFileName().toString(),
                uri + "/api/dmc/v2/file/" + bucket + "/preview/" + fileId);
    }

    private Path file(String fileId) {
        try (Stream<Path> files = Files.list(bucketDir().resolve(Paths.get(fileId).getFileName()))) {
            return files.findFirst().orElseThrow(() -> new IllegalArgumentException("DMC file not found: " + fileId));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path bucketDir() {
        String root = DWApplicationConfigUtils.getProperty("dmc.local.dir",
                Paths.get(System.getProperty("java.io.tmpdir"), "dmc").toString());
        return Paths.get(root, bucket);
    }
}
