/*
 * Lets the user edit a recipe's ingredient list as a column of editable rows kept in step with the
 * shared list EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients. Each row carries its list index as a
 * tag. Typing replaces the list entry at that index, while the row's add and delete buttons insert
 * or remove an entry and then rebuild every row from the list through updateRecipeIngredients.
 * onResume rebuilds the rows whenever the fragment returns, seeding one blank row when the list is
 * empty. Next requires at least one filled row, rewrites the list from the non-empty rows only,
 * and switches the activity to the instructions step.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hdt.com.hungryaarrecipes.EditRecipe;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.Ingredients;
import hdt.com.hungryaarrecipes.utils.Constants;

public class EditRecipeFragment2 extends Fragment {

    LinearLayout addMoreIngredientsLayout;
    /**
     * Holds one inflated row per ingredient; rebuilds clear it first, so row order matches list
     * order.
     */
    LinearLayout addMoreIngredientsFieldLayout;

    TextView ingredientsTV, addMoreIngredientsTV, nextTV;
    Typeface type, type_bold;
    /**
     * Inflater taken from the system service so addItemToView can create rows outside
     * onCreateView.
     */
    LayoutInflater inflaterLocal;
    RelativeLayout nextLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View chooseIngredients = inflater.inflate(R.layout.edit_recipe2_description, container, false);
        // Marks the activity as showing step 2; it is set on each view creation, so it reflects
        // whichever fragment created its view last.
        EditRecipe.FragmentPos = 2;
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - EditRecipeFragment2");

        addMoreIngredientsLayout = (LinearLayout) chooseIngredients.findViewById(R.id.addMoreIngredientsLayout);
        addMoreIngredientsFieldLayout = (LinearLayout) chooseIngredients.findViewById(R.id.addMoreIngredientsFieldLayout);
        ingredientsTV = (TextView) chooseIngredients.findViewById(R.id.ingredientsTV);
        addMoreIngredientsTV = (TextView) chooseIngredients.findViewById(R.id.addMoreIngredientsTV);
        nextTV = (TextView) chooseIngredients.findViewById(R.id.nextTV);
        nextLayout = (RelativeLayout) chooseIngredients.findViewById(R.id.nextLayout);

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        ingredientsTV.setTypeface(type_bold);
        addMoreIngredientsTV.setTypeface(type);
        nextTV.setTypeface(type);

        inflaterLocal = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        addMoreIngredientsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends a blank entry, then a row tagged with the current row count, so the new
                // row's tag equals the new entry's index as long as rows and entries are equal in
                // number (e.g. 3 rows and 3 entries give both index 3).
                EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.add(new Ingredients());
                addItemToView(addMoreIngredientsFieldLayout.getChildCount());
            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean nextClick = true;
                if (addMoreIngredientsFieldLayout.getChildCount() != 0) {
                    // Proceed as soon as one field holds text
                    int j = 0;
                    for (j = 0; j < addMoreIngredientsFieldLayout.getChildCount(); j++) {
                        RelativeLayout tempView = (RelativeLayout) addMoreIngredientsFieldLayout.getChildAt(j);
                        // Assumes the EditText is the third child of each row's RelativeLayout;
                        // the cast fails if the row layout orders its children differently.
                        EditText tempEditText = (EditText) tempView.getChildAt(2);
                        String editTextValue = tempEditText.getText().toString();
                        // Length is checked untrimmed, so a field holding only spaces counts as
                        // filled.
                        if (editTextValue.length() > 0) {
                            break;
                        }
                    }

                    // j only reaches the row count when no row broke out of the loop, meaning
                    // every field was empty; e.g. texts "", "salt", "" stop at j = 1 and allow
                    // Next.
                    if (j == addMoreIngredientsFieldLayout.getChildCount()) {
                        nextClick = false;
                        Toast.makeText(getActivity(), "Please add Ingredient", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please add Ingredient", Toast.LENGTH_SHORT).show();
                    nextClick = false;
                }

                if (nextClick) {
                    // The list is rebuilt from the visible fields rather than the
                    // watcher-maintained entries, so blank rows are dropped and each kept entry
                    // gets quantity 0.0 with the whole typed text as its name; e.g. rows "" and "2
                    // cups flour" leave one entry named "2 cups flour".
                    EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.clear();
                    for (int i = 0; i < addMoreIngredientsFieldLayout.getChildCount(); i++) {
                        Ingredients ingredients = new Ingredients();
                        RelativeLayout tempView = (RelativeLayout) addMoreIngredientsFieldLayout.getChildAt(i);
                        EditText tempEditText = (EditText) tempView.getChildAt(2);
                        String editTextValue = tempEditText.getText().toString();
                        if (editTextValue.length() != 0) {
                            ingredients.setQuantity(0.0);
                            ingredients.setIngredient(editTextValue);
                            EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.add(ingredients);
                        }
                    }

                    ((EditRecipe) getActivity()).changeTo3InstructionsFragment();
                }
            }
        });

        return chooseIngredients;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here discards rows left from before and picks up any changes made to the
        // shared list while the fragment was away.
        updateRecipeIngredients();
        ((EditRecipe) getActivity()).setToolbarTitle("Edit Recipe (2/4)");
    }

    public void updateRecipeIngredients(){
        // Clearing first keeps row tags 0..n-1 aligned with the list; the empty-list branch relies
        // on the child count being 0, so performClick adds one blank entry and a matching row,
        // both at index 0.
        addMoreIngredientsFieldLayout.removeAllViews();
        if(EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.size() == 0) {
            addMoreIngredientsLayout.performClick();
        } else {
            for(int i = 0; i < EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.size(); i++) {
                Ingredients ingredients = EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.get(i);
                String data = "";
                // A non-zero quantity is shown ahead of the name, separated by a space; a zero
                // quantity shows only the name.
                if(ingredients.getQuantity() == 0) {
                    data = ingredients.getIngredient();
                } else {
                    data = ingredients.getQuantity() + " " + ingredients.getIngredient();
                }
                addContentToEditText(data, i);
            }
        }
    }

    public void addContentToEditText(String data, int index) {
        EditText editText = addItemToView(index);
        // setText fires the row's TextWatcher, which replaces the list entry with a new
        // Ingredients holding only the displayed text, so a quantity shown in front of the name
        // becomes part of the ingredient string.
        editText.setText(data);
    }

    public EditText addItemToView(int ingredientsETPosition) {
        final ViewHolder holder = new ViewHolder();
        View addmoreTextView = inflaterLocal.inflate(R.layout.add_more_layout, null);

        holder.addmorerellayout = (RelativeLayout) addmoreTextView.findViewById(R.id.addmorerellayout);
        holder.addmoreImage = (TextView) addmoreTextView.findViewById(R.id.addmoreImage);
        holder.deleteImage = (TextView) addmoreTextView.findViewById(R.id.deleteImage);
        holder.ingredientsET = (EditText) addmoreTextView.findViewById(R.id.ingredientsET);

        // All three tags hold the same index, read back by the delete, add and text handlers; tags
        // are never updated in place, so after an insert or delete every row must be rebuilt to
        // renumber them, which each handler does.
        holder.ingredientsET.setTag(ingredientsETPosition);
        holder.addmoreImage.setTag(ingredientsETPosition);
        holder.deleteImage.setTag(ingredientsETPosition);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixel values, so the 25 top margin is in pixels.
        params.setMargins(0, 25, 0, 0);
        holder.ingredientsET.setLayoutParams(params);

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = (Integer) view.getTag();
                // A blank or whitespace-only field is deleted at once; any other text asks for
                // confirmation first, and choosing NO leaves both list and rows unchanged.
                if (holder.ingredientsET.getText().toString().trim().length() == 0) {

                    // pos is a primitive int, so this removes by index, not by object; the rebuild
                    // then renumbers the remaining rows, and if the list is now empty it seeds a
                    // new blank row.
                    EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.remove(pos);
                    updateRecipeIngredients();
                } else {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(Constants.DELETE_ALERT_INGREDIENT);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.remove(pos);
                            updateRecipeIngredients();
                        }
                    });
                    builder.setNegativeButton("NO", null);
                    builder.show();
                }
            }
        });



        holder.addmoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = (Integer) view.getTag();
                // Inserts a blank entry directly after this row; e.g. tapping row 1 of 3 puts it
                // at index 2 and shifts the old index 2 to 3, and the rebuild gives every row its
                // new index.
                EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.add(pos + 1, new Ingredients());
                updateRecipeIngredients();
            }
        });

        holder.ingredientsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The tag is read on every change, so edits land at the index assigned when this
                // row was last built.
                int ingredientsPosition = (Integer) holder.ingredientsET.getTag();
                Ingredients ingredients = new Ingredients();
                if (charSequence.length() == 0) {

                    ingredients.setIngredient("");
                } else {

                    ingredients.setIngredient("" + charSequence);
                }

                // Replacing by index keeps the list size unchanged; the entry is a fresh
                // Ingredients, so nothing but the name is carried over from the previous entry.
                EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.remove(ingredientsPosition);
                EditRecipe.UPLOADRECIPE_EDIT.uploadIngredients.add(ingredientsPosition, ingredients);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Rows are appended after their listeners are set, so they appear in the order
        // addItemToView is called.
        addMoreIngredientsFieldLayout.addView(holder.addmorerellayout);
        return holder.ingredientsET;
    }

    /**
     * Groups one row's views so the anonymous listeners can reach that row's EditText through the
     * final holder.
     */
    private class ViewHolder {
        RelativeLayout addmorerellayout;
        TextView addmoreImage, deleteImage;
        EditText ingredientsET;
    }
}
