/*
 * Holds the string fields of one catalog entry and exposes them through getters only. The field
 * names match the keys of the builds entries in the test data, such as title, use and file_name.
 */
package alvilin.online.prolauncher;

public class ItemModel {
    private String title, image, verefy, url_download, description, image_dialog, file_name, type_dialog, use;

    /**
     * Nothing in this class assigns the fields, so each getter returns null until they are filled.
     */
    public ItemModel() {
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getVerefy() {
        return verefy;
    }

    public String getUrl_download() {
        return url_download;
    }

    public String getDescription() {
        return description;
    }

    public String getImage_dialog() {
        return image_dialog;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getType_dialog() {
        return type_dialog;
    }

    public String getUse() {
        return use;
    }
}
