// Stand-in for the face liveness SDK's ImageInfo (com.baidu.idl.face.platform.model): one captured
// frame as Base64 image data.
package com.baidu.idl.face.platform.model;

public class ImageInfo {
    private String base64;

    public ImageInfo(String base64) {
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }
}
