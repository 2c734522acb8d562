// Stand-in for the comics player's DRM picture decoder (com.ralvavan.avecomics.drm.ralvavan.AFAveDRMReader),
// whose scheme is not in the source: it decodes nothing. Nothing in the program turns DRM on; a picture that
// would need decoding gives no bytes (null), so it is not shown.
package com.ralvavan.avecomics.drm.ralvavan;

public class AFAveDRMReader {

    private final String avePath;
    private final String pictureName;
    private final String userLogin;
    private byte[] fileByte;

    public AFAveDRMReader(String avePath, String pictureName, String userLogin) {
        this.avePath = avePath;
        this.pictureName = pictureName;
        this.userLogin = userLogin;
    }

    public void setFileByte(byte[] fileByte) {
        this.fileByte = fileByte;
    }

    public byte[] uncode() {
        return null;
    }
}
