/*
 * Mutable bean of eight fields, an int position and seven strings, with no validation and with
 * Java's defaults of zero and null until set.
 */
package unnamed;

public class GemProductModel {

    /**
     * Ordering index; stays 0 until setPosition is called.
     */
    private int position;
    private String title;
    private String url;
    private String path;
    private String mimeType;
    private String status;
    private String md5;
    private String hash;

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setHash(String hash) {
this.hash = hash;
    }


}
