/*
 * Holds one list entry's image path and label; both are set in the constructor and have no
 * setters.
 */
package unnamed;

/**
 * キャラクター一覧の項目 (画像の絶対パスと名前)
 */
public class CharaListItem {

    private String imagePath;
    private String label;

    public CharaListItem(String imagePath, String label) {
        this.imagePath = imagePath;
        this.label = label;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLabel() {
        return label;
    }
}
