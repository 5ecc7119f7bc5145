package unnamed;

/**
 * Type and path can be set, but only name has a getter.
 */
public class QuestionItem {

    private String name;
    private String type;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) { this.name = name; }

    public void setType(String type){
        this.type = type;
    }

    public void setPath(String path){
        this.path = path;
    }

}
