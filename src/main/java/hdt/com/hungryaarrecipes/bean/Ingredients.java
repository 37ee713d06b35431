/*
 * Holds one ingredient's id, name and quantity, plus a cart flag that lives only on the device.
 * All fields are set and read through plain getters and setters.
 */
package hdt.com.hungryaarrecipes.bean;

/** One ingredient of a recipe; Gson-serialised inside UploadRecipeBean, so field names are JSON keys. */
public class Ingredients {
    private String ingredientId;
    private String ingredient;
    /**
     * A primitive, so a missing quantity reads as 0.0 rather than null.
     */
    private double quantity;
    /**
     * Transient fields are left out of Gson output and input, so this flag never reaches the
     * server and is false after parsing.
     */
    private transient boolean isAddedToCart;

    public String getIngredientId() {
        return ingredientId;
    }

    public void setIngredientId(String ingredientId) {
        this.ingredientId = ingredientId;
    }

    public String getIngredient() {
        return ingredient;
    }

    public void setIngredient(String ingredient) {
        this.ingredient = ingredient;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public boolean getIsAddedToCart() {
        return isAddedToCart;
    }

    public void setIsAddedToCart(boolean isAddedToCart) {
        this.isAddedToCart = isAddedToCart;
    }
}
