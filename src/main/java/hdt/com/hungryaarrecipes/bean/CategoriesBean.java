/*
 * Holds one category's id, name, image path, recipe count and a list of sample image paths, plus a
 * selection flag used only on screen. Every field is read and written through plain getters and
 * setters that do no checks.
 */
package hdt.com.hungryaarrecipes.bean;

import java.util.ArrayList;

/** One recipe category; Gson-serialised inside UploadRecipeBean, so field names are JSON keys. */
public class CategoriesBean {
    private String categoryId;
    private String category;
    private String imagePath;
    /**
     * Kept as a string exactly as received; it is never parsed as a number here.
     */
    private String noOfRecipes;
    private ArrayList<String> recipeImages;
    /**
     * Because it is transient, Gson skips it both when writing and when reading JSON, so a parsed
     * category always starts unselected.
     */
    private transient boolean isSelected;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getNoOfRecipes() {
        return noOfRecipes;
    }

    public void setNoOfRecipes(String noOfRecipes) {
        this.noOfRecipes = noOfRecipes;
    }

    public ArrayList<String> getRecipeImages() {
        return recipeImages;
    }

    public void setRecipeImages(ArrayList<String> recipeImages) {
        this.recipeImages = recipeImages;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
