/*
 * Second step of the recipe upload, where ingredients are typed into a column of editable rows.
 * The rows mirror uploadIngredients on the static UploadRecipe.UPLOADRECIPE: each row carries its
 * list index as a tag, typing replaces the entry at that index, and adding or deleting edits the
 * list and rebuilds every row so tags match indices again. onResume rebuilds the rows each time
 * the step appears. Next needs one filled row, keeps only filled rows at quantity 0.0 and asks the
 * activity for the instructions step.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.AlertDialog;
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

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.UploadRecipe;
import hdt.com.hungryaarrecipes.bean.Ingredients;
import hdt.com.hungryaarrecipes.utils.Constants;

public class UploadRecipeFragment2 extends Fragment {
    TextView ingredientsTV, addMoreIngredientsTV, nextTV;
    RelativeLayout nextLayout;

    LayoutInflater inflaterLocal;
    /**
     * Regular and bold Lato faces, loaded from assets each time the view is created.
     */
    Typeface type, type_bold;

    /**
     * addMoreIngredientsLayout is the button that appends a row; addMoreIngredientsFieldLayout
     * holds the rows, one child per list entry.
     */
    LinearLayout addMoreIngredientsLayout, addMoreIngredientsFieldLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.create_recipe2_description, container, false);
        // Sets the activity's static step position to 2 while this fragment's view exists.
        UploadRecipe.FragmentPos = 2;
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - UploadRecipeFragment2");

        addMoreIngredientsLayout = (LinearLayout) rootView.findViewById(R.id.addMoreIngredientsLayout);
        addMoreIngredientsFieldLayout = (LinearLayout) rootView.findViewById(R.id.addMoreIngredientsFieldLayout);
        ingredientsTV = (TextView) rootView.findViewById(R.id.ingredientsTV);
        addMoreIngredientsTV = (TextView) rootView.findViewById(R.id.addMoreIngredientsTV);
        nextTV = (TextView) rootView.findViewById(R.id.nextTV);
        nextLayout = (RelativeLayout) rootView.findViewById(R.id.nextLayout);

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        ingredientsTV.setTypeface(type_bold);
        addMoreIngredientsTV.setTypeface(type);
        nextTV.setTypeface(type);
        inflaterLocal = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

        // Appends an empty entry to the shared list and a row tagged with the current child count,
        // which equals the new entry's index as long as rows and list had the same length.
        // updateRecipeIngredients also fires this through performClick to give an empty list one
        // blank row.
        addMoreIngredientsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ingredients tempIngredients = new Ingredients();
                UploadRecipe.UPLOADRECIPE.uploadIngredients.add(tempIngredients);
                addItemToView(addMoreIngredientsFieldLayout.getChildCount());
            }
        });


        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isValidate = true;
                // No rows at all: warn and stay on this step.
                if (addMoreIngredientsFieldLayout.getChildCount() == 0) {
                    isValidate = false;
                    Toast.makeText(getActivity(), "Please add Ingredient", Toast.LENGTH_SHORT).show();
                } else {
                    // valid as soon as one ingredient field is filled
                    isValidate = false;
                    // i is declared outside the loop so the check below can tell whether it ran to
                    // the end without finding text. With rows "", "salt", "" it breaks at i = 1
                    // and passes; with three empty rows i reaches 3, equal to the child count, and
                    // the warning shows. Text is not trimmed, so a row of spaces counts as filled.
                    int i = 0;
                    for (; i < addMoreIngredientsFieldLayout.getChildCount(); i++) {
                        RelativeLayout childview = (RelativeLayout) addMoreIngredientsFieldLayout.getChildAt(i);
                        // Expects the EditText to be the third child of each row inflated from
                        // add_more_layout; another row layout would break this cast.
                        EditText editText = (EditText) childview.getChildAt(2);
                        String ingredient = editText.getText().toString();
                        if (ingredient.length() > 0) {
                            isValidate = true;
                            break;
                        }
                    }
                    if (i == addMoreIngredientsFieldLayout.getChildCount()) {
                        Toast.makeText(getActivity(), "Please add Ingredient", Toast.LENGTH_SHORT).show();
                    }
                }

                if (isValidate) {
                    // The list is rebuilt from the visible rows, dropping empty ones; e.g. rows
                    // "salt", "", "oil" leave two entries, both at quantity 0.0.
                    UploadRecipe.UPLOADRECIPE.uploadIngredients.clear();
                    boolean addIngredient;
                    for (int i = 0; i < addMoreIngredientsFieldLayout.getChildCount(); i++) {
                        Ingredients ingredients = new Ingredients();
                        RelativeLayout childview = (RelativeLayout) addMoreIngredientsFieldLayout.getChildAt(i);
                        EditText editText = (EditText) childview.getChildAt(2);
                        String ingredient = editText.getText().toString();
                        if (ingredient.length() == 0) {
                            addIngredient = false;
                        } else {
                            ingredients.setQuantity(0.0);
                            ingredients.setIngredient(ingredient);
                            addIngredient = true;
                        }
                        if (addIngredient) {
                            UploadRecipe.UPLOADRECIPE.uploadIngredients.add(ingredients);
                        }
                    }
                    // Requires the host activity to be UploadRecipe.
                    UploadRecipe uploadRecipe = (UploadRecipe) getActivity();
                    uploadRecipe.changeTo3InstructionsFragment();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows from the shared list every time this step becomes visible, e.g. on
        // returning from a later step.
        updateRecipeIngredients();
        UploadRecipe uploadRecipe = (UploadRecipe) getActivity();
        uploadRecipe.setToolbarTitle("Upload Recipe (2/4)");
    }

    /**
     * Always starts from no rows. An empty list gets one blank row through the add button's click
     * handler; otherwise each entry becomes a row at its own index, showing the text alone when
     * quantity is 0, or quantity, a space and the text, e.g. 2.0 and eggs show as "2.0 eggs".
     */
    public void updateRecipeIngredients() {
        addMoreIngredientsFieldLayout.removeAllViews();
        if (UploadRecipe.UPLOADRECIPE.uploadIngredients.size() == 0) {
            addMoreIngredientsLayout.performClick();
        } else {
            for (int i = 0; i < UploadRecipe.UPLOADRECIPE.uploadIngredients.size(); i++) {
                Ingredients ingredient = UploadRecipe.UPLOADRECIPE.uploadIngredients.get(i);
                if (ingredient.getQuantity() == 0) {
                    addContentToEditText(ingredient.getIngredient(), i);
                } else {
                    addContentToEditText(ingredient.getQuantity()+" "+ingredient.getIngredient(), i);
                }

            }
        }
    }


    /**
     * The row's TextWatcher is attached before setText, so setting the text replaces the list
     * entry at this index with a new Ingredients holding only the shown text.
     */
    public void addContentToEditText(String text, int status) {
        EditText edittext = addItemToView(status);
        edittext.setText(text);
    }

    /**
     * Inflates one ingredient row, tags its EditText and both buttons with position, wires their
     * listeners and appends it to the rows layout. position must be the entry's index in the
     * shared list, since delete, insert and typing all use the tag as that index.
     */
    public EditText addItemToView(int position) {
        final ViewHolder holder = new ViewHolder();
        View tempLayout = inflaterLocal.inflate(R.layout.add_more_layout, null);
        holder.addmorerellayout = (RelativeLayout) tempLayout.findViewById(R.id.addmorerellayout);
        holder.addmoreImage = (TextView) tempLayout.findViewById(R.id.addmoreImage);
        holder.deleteImage = (TextView) tempLayout.findViewById(R.id.deleteImage);
        holder.ingredientsET = (EditText) tempLayout.findViewById(R.id.ingredientsET);
        holder.ingredientsET.setTag(position);
        holder.addmoreImage.setTag(position);
        holder.deleteImage.setTag(position);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 25 top margin is not scaled for screen density.
        params.setMargins(0, 25, 0, 0);
        holder.ingredientsET.setLayoutParams(params);

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is read at tap time and kept final so the dialog's YES handler removes the
                // same entry.
                final int pos = (int) v.getTag();
                // A row that is blank after trimming is removed without asking; a row with text
                // asks first, and NO leaves list and rows unchanged.
                if (holder.ingredientsET.getText().toString().trim().length() == 0) {
                    UploadRecipe.UPLOADRECIPE.uploadIngredients.remove(pos);
                    updateRecipeIngredients();
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage(Constants.DELETE_ALERT_INGREDIENT);
                    builder1.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            UploadRecipe.UPLOADRECIPE.uploadIngredients.remove(pos);
                            updateRecipeIngredients();
                        }
                    });
                    builder1.setNegativeButton("NO", null);
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }
        });


        holder.addmoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tagPos = (int) v.getTag();
                Ingredients tempIngredients = new Ingredients();
                // Inserts a blank entry just after this row; e.g. tapping on the row tagged 1 of
                // three inserts at index 2, and the rebuild shows the blank row third and retags
                // the old third row as 3.
                UploadRecipe.UPLOADRECIPE.uploadIngredients.add(tagPos + 1, tempIngredients);
                updateRecipeIngredients();
            }
        });

        holder.ingredientsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s , int start, int before, int count) {
                // The tag is read on each change, and the entry at that index is swapped for a new
                // Ingredients holding the current text, so the old entry's quantity is not carried
                // over.
                int pos = (int) holder.ingredientsET.getTag();
                Ingredients addIngredient = new Ingredients();
                if (s.length() == 0) {
                    addIngredient.setIngredient("");
                } else {
                    addIngredient.setIngredient(s + "");
                }
                UploadRecipe.UPLOADRECIPE.uploadIngredients.remove(pos);
                UploadRecipe.UPLOADRECIPE.uploadIngredients.add(pos, addIngredient);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addMoreIngredientsFieldLayout.addView(holder.addmorerellayout);
        return holder.ingredientsET;
    }

    /**
     * Keeps one row's views together so the listeners made in addItemToView reach that row's
     * EditText through the final holder.
     */
    private class ViewHolder {
        EditText ingredientsET;
        TextView addmoreImage;
        TextView deleteImage;
        RelativeLayout addmorerellayout;
    }
}
