/*
 * Pairs a language name with the recipe id of that language's version, plus a selection flag for
 * choosing one version.
 */
package hdt.com.hungryaarrecipes.bean;

/** One language version of a recipe. */
public class LanguageBean {
    private String languageName;
    private String recipeId;
    private boolean isSelected;

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    /**
     * Named isSelected while its setter is setIsSelected; the flag starts false.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
