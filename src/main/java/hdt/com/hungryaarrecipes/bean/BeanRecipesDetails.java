/*
 * Holds one recipe's id and name with its ingredient lines as plain strings. The getter and setter
 * pass the same list reference in and out, so edits made through either one change the stored
 * list.
 */
package hdt.com.hungryaarrecipes.bean;

import java.util.ArrayList;

/** One recipe of the shopping list with its ingredient lines. */
public class BeanRecipesDetails {
    private String recipeId;
    private String recipeName;
    /**
     * Stays null until setIngredients is called, so callers must check it before iterating.
     */
    private ArrayList<String> ingredients;

    public String getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public ArrayList<String> getIngredients() {
        return ingredients;
    }

    public void setIngredients(ArrayList<String> ingredients) {
        this.ingredients = ingredients;
    }
}
