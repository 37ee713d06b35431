/*
 * Carries the fields of a recipe being uploaded as public fields with no accessors, so callers set
 * them directly. The three lists start empty and the numeric fields start at 0.
 */
package hdt.com.hungryaarrecipes.bean;

import java.util.ArrayList;

public class UploadRecipeBean {
    public String title,bigImagePath,smallImagePath,authorId,isVeg,selectedLanguage,status,difficultyLevel,keywords,shortDesc;
    public int prepTime,cookTime,serves,spicyLevel;

public ArrayList<CategoriesBean>recipeCategory = new ArrayList<>();
public ArrayList<Ingredients>uploadIngredients = new ArrayList<>();
public ArrayList<Procedure>procedure = new ArrayList<>();

}
