// Stands in for the cloudeia picture-recognition service (certificate OCR) that atdm proxies. It does no recognition:
// it decodes the base64 picture sent as a plain-text body and answers what it can read off it (function id, image
// format, width, height); a body that is not a picture gets 400.
package com.drarenor.athena.stubs.platform;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CloudeiaController {

    @PostMapping("/datasnap/rest/TServerMethods1/PictureRecognition/{funcId}")
    public ResponseEntity<Map<String, Object>> recognize(@PathVariable String funcId, @RequestBody String base64) throws Exception {
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1).trim());
        } catch (IllegalArgumentException e) {
            return ResponseEntity.badRequest().body(Map.of("funcId", funcId, "error", "body is not base64"));
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(picture))) {
            var readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return ResponseEntity.badRequest().body(Map.of("funcId", funcId, "error", "body is not a picture"));
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            return ResponseEntity.ok(Map.of("funcId", funcId, "format", reader.getFormatName().toLowerCase(),
                    "width", reader.getWidth(0), "height", reader.getHeight(0)));
        }
    }
}
