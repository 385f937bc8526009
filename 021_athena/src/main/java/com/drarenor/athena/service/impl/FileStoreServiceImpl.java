/*
 * Stores files either by passing them to an external upload helper or by keeping them in MongoDB
 * as gzip-compressed chunks. uploadFile reads a stream fully and hashes it with MD5; when the
 * count found for that hash equals the chunk count on an existing record, it returns the existing
 * id. Otherwise it compresses the bytes, splits them with splitByteArray and inserts one record
 * per chunk under one new id. getFile reverses this by joining the chunks of an id and
 * decompressing them, relying on the chunk count and order index written on each record.
 */
package com.drarenor.athena.service.impl;

import cn.hutool.core.util.IdUtil;

import com.drarenor.athena.dao.FileStoreMongoDao;
import com.drarenor.athena.domain.FileStore;
import com.drarenor.athena.dto.FxUploadFileAResDto;
import com.drarenor.athena.http.distribution.FxApiHelper;
import com.drarenor.athena.http.distribution.UploadFileResDto;
import com.drarenor.athena.http.distribution.UploadParamDto;
import com.drarenor.athena.service.FileStoreService;
import com.drarenor.athena.utils.GzipUtil;
import com.drarenor.athena.utils.MD5Util;
import com.drarenor.athena.utils.user.UserHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

@Service
@Slf4j
public class FileStoreServiceImpl implements FileStoreService {

    /**
     * Largest chunk, applied to the compressed bytes: 15 * 1024 * 1024 = 15,728,640 bytes.
     */
    private static final Integer CHUNK_SIZE = 15 * 1024 * 1024;

    @Autowired
    private FileStoreMongoDao fileStoreMongoDao;

    @Autowired
    private FxApiHelper fxApiHelper;

    @Override
    public String fxUploadFile(MultipartFile file, String tableNo, String dslCode) throws IOException {
        UploadParamDto uploadParamDto = new UploadParamDto();

        // A plain ByteArrayResource reports no filename, so this subclass returns the client's
        // original name for the upload.
        ByteArrayResource byteArrayResource = new ByteArrayResource(file.getBytes()){
            @Override
            public String getFilename() {
                return file.getOriginalFilename();
            }
        };

        uploadParamDto.setAttach(byteArrayResource);
        uploadParamDto.setTableNo(tableNo);
        uploadParamDto.setDocumentNo(dslCode);

        UploadFileResDto res = fxApiHelper.upload(uploadParamDto);

        return res.getUrl();
    }

    @Override
    public FxUploadFileAResDto fxUploadFileA(MultipartFile file, String programCode) throws IOException {
        UploadParamDto uploadParamDto = new UploadParamDto();

        ByteArrayResource byteArrayResource = new ByteArrayResource(file.getBytes()) {
            @Override
            public String getFilename() {
                return file.getOriginalFilename();
            }
        };

        uploadParamDto.setAttach(byteArrayResource);
        uploadParamDto.setProgramCode(programCode);
        UploadFileResDto uploadFileResDto = fxApiHelper.fxUploadFile(uploadParamDto);

        FxUploadFileAResDto res = new FxUploadFileAResDto();
        res.setSize(uploadFileResDto.getFileSize());
        res.setUrl(uploadFileResDto.getUrl());
        res.setName(uploadFileResDto.getFileName());
        // The id is converted with toString, so the helper must return a non-null id.
        res.setFileId(uploadFileResDto.getId().toString());
        res.setFileType(uploadFileResDto.getFileType());

        return res;
    }

    @Override
    public String uploadFile(InputStream inputStream, String fileName, String fileType) {
        try {
            // The whole stream is buffered in memory, because the bytes are used twice: once to
            // hash, then to compress.
            byte[] buffer = new byte[8192]; // 缓冲区大小
            int bytesRead;
            // 将 InputStream 转换为字节数组
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                byte[] byteArray = outputStream.toByteArray();
                // A fresh stream over the copied bytes is needed because the caller's stream has
                // already been consumed.
                InputStream byteStream = new ByteArrayInputStream(byteArray);
                String fileHash = MD5Util.getFileHash(byteStream);
                FileStore existFileStore = fileStoreMongoDao.selectFileBasicInfoByMD5(fileHash);
                if (existFileStore != null) {
                    Long count = fileStoreMongoDao.selectExistByMD5(fileHash);
                    //判断文件是否已有有效文件, 有的话直接取用
                    if (existFileStore.getDataSheet().equals(count.intValue())) {
                        // Reuse only on an exact match, e.g. dataSheet 3 and count 3 returns the
                        // old id, while count 2 falls through and stores a full new copy under a
                        // new id.
                        return existFileStore.getFileId();

                    }
                }
                byte[] compress = GzipUtil.compress(byteArray);
                List<byte[]> contentArr = splitByteArray(compress);
                // Each record repeats name, type, md5 and total chunk count, so any single record
                // describes the whole file.
                String newFileId = IdUtil.fastSimpleUUID();
                for (int i = 0; i < contentArr.size(); i++) {
                    byte[] c = contentArr.get(i);
                    FileStore fileStore = new FileStore();
                    fileStore.setFileId(newFileId);
                    fileStore.setFileName(fileName);
                    fileStore.setDataSheet(contentArr.size());
                    fileStore.setFileType(fileType);
                    fileStore.setContent(c);
                    // The order index tells the position of this chunk within the compressed data.
                    fileStore.setOrder(i);
                    fileStore.setMd5(fileHash);
                    UserHelper.fillEditInfo(fileStore);
                    UserHelper.fillCreateInfo(fileStore);
                    // Audit fields are filled on each record before its own insert; an insert
                    // failure leaves earlier chunks stored.
                    fileStoreMongoDao.insert(fileStore);
                }
                return newFileId;
            }
        } catch (IOException e) {
            log.error("文件读取失败:" + e.getMessage(), e);
            // Read and hashing failures are rethrown unchecked, which is why this method declares
            // no IOException.
            throw new RuntimeException("文件读取失败");
        } finally {
            try {
                // The caller's stream is closed on every path, including the early return of a
                // reused id.
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public FileStore getFile(String fileId) throws IOException {

        List<FileStore> fileStores = fileStoreMongoDao.selectByFileId(fileId);
        // An unknown id fails here with IllegalArgumentException.
        Assert.isTrue(!fileStores.isEmpty(), "不存在对应的文件");
        // 计算总长度
        int totalLength = 0;
        for (FileStore fileStore : fileStores) {
            // A sizing pass so the result array is allocated once, e.g. chunks of 15,728,640 and
            // 1,000 bytes give 15,729,640.
            totalLength += fileStore.getContent().length;
        }

        // 创建最终的字节数组
        byte[] result = new byte[totalLength];

        // 拼接字节数组
        int currentPos = 0;
        // Chunks are joined in the order the DAO returns them, which must follow the stored order
        // index or the gzip data will not decompress.
        for (FileStore part : fileStores) {
            byte[] content = part.getContent();
            if (content != null) {
                System.arraycopy(content, 0, result, currentPos, content.length);
                currentPos += content.length;
            }
        }
        byte[] decompress = GzipUtil.decompress(result);
        // Metadata comes from the first record because every chunk repeats it; the result carries
        // only name, type, id and the decompressed content.
        FileStore old = fileStores.get(0);
        FileStore fileStore = new FileStore();
        fileStore.setFileName(old.getFileName());
        fileStore.setFileType(old.getFileType());
        fileStore.setFileId(old.getFileId());
        fileStore.setContent(decompress);
        return fileStore;
    }


    // 将字节数组分割成多个块
    public static List<byte[]> splitByteArray(byte[] data) {
        // Cuts consecutive CHUNK_SIZE slices, the last one shorter, e.g. 40,000,000 bytes give
        // 15,728,640, 15,728,640 and 8,542,720; empty input gives an empty list.
        List<byte[]> chunks = new ArrayList<>();
        int offset = 0;
        while (offset < data.length) {
            // Math.min keeps the last slice within the array bounds.
            int end = Math.min(offset + CHUNK_SIZE, data.length);
            byte[] chunk = Arrays.copyOfRange(data, offset, end);
            chunks.add(chunk);
            offset = end;
        }
        return chunks;
    }

}
