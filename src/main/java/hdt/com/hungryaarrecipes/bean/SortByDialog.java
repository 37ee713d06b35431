/*
 * Holds one option of a sort or filter dialog: its id, its label and whether it is currently
 * clicked.
 */
package hdt.com.hungryaarrecipes.bean;

/** One option of a sort/filter dialog. */
public class SortByDialog {
    private String id;
    private String name;
    /**
     * Starts false, so a new option shows as unclicked until setIsClicked(true).
     */
    private boolean isClicked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsClicked() {
        return isClicked;
    }

    public void setIsClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }
}
