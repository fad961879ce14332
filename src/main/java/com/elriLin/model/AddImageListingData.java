package com.elriLin.model;

/**
 * One lesson attachment row: an image (path or URL plus the ImageLoader URI) or a video URL.
 */
public class AddImageListingData {
    String id;
    String imgPath;
    String imgLoad;
    // true for items that came from the server, false for new picks and blank rows
    boolean fromServer;

    public AddImageListingData(String id, String imgPath, String imgLoad, boolean fromServer) {
        this.id = id;
        this.imgPath = imgPath;
        this.imgLoad = imgLoad;
        this.fromServer = fromServer;
    }

    public String getImgPath() {
        return imgPath;
    }

    /**
     * Only the path changes. imgLoad keeps the URI the item was built with, so the shown image
     * stays the same.
     */
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgLoad() {
        return imgLoad;
    }
}
