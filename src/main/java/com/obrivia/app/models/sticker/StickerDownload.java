package com.obrivia.app.models.sticker;

/**
 * A sticker to download: the folder, the file name and the category.
 */
public class StickerDownload {

    private String filePath;
    private String fileName;
    private String categoryname;

    public StickerDownload(String filePath, String fileName, String categoryname) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.categoryname = categoryname;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCategoryname() {
        return categoryname;
    }
}
