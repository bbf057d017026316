/*
 * Built by the constructor from three strings; the file and category are read back through
 * getters, and the folder has no getter.
 */
package com.obrivia.app.models.sticker;

/**
 * A sticker to download: the folder, the file (its name under the category on the sticker CDN,
 * and in the category's folder) and the category.
 */
public class StickerDownload {

    private String folder;
    private String filePath;
    private String categoryname;

    /**
     * All three parameters are Strings in folder, file, category order; swapping them still
     * compiles but points the download at the wrong place.
     */
    public StickerDownload(String folder, String filePath, String categoryname) {
        this.folder = folder;
        this.filePath = filePath;
        this.categoryname = categoryname;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCategoryname() {
        return categoryname;
    }
}
