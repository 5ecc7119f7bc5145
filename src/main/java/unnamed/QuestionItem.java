package unnamed;

/**
 * Label and index can be set, but only id has a getter.
 */
public class QuestionItem {

    private String id;
    private String label;
    private String index;

    public String getId() {
        return id;
    }

    public void setId(String id) { this.id = id; }

    public void setLabel(String label){
        this.label = label;
    }

    public void setIndex(String index){
        this.index = index;
    }

}
