/*
 * Lets the user edit a recipe's instruction steps as a column of editable rows kept in step with
 * the shared list EditRecipe.UPLOADRECIPE_EDIT.procedure, in the same way as the ingredient step.
 * Each row is tagged with its list index. Typing replaces that Procedure entry, while the row's
 * add and delete buttons insert or remove an entry and call updateRecipeProcedure to rebuild all
 * rows from the list. onResume rebuilds the rows on every return and seeds one blank row when the
 * list is empty. Next needs at least one filled row, then rewrites the list from the non-empty
 * rows with consecutive step numbers and switches the activity to the image upload step.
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
import hdt.com.hungryaarrecipes.bean.Procedure;
import hdt.com.hungryaarrecipes.utils.Constants;

public class EditRecipeFragment3 extends Fragment {

    LinearLayout addMoreInstructionsLayout;
    /**
     * Holds one row per instruction step; row order is step order.
     */
    LinearLayout addMoreIngredientsFieldLayout;

    TextView instructionsTV, addMoreInstructionsTV, nextTV;
    Typeface type, type_bold;
    LayoutInflater inflaterLocal;
    RelativeLayout nextLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View addInstructions = inflater.inflate(R.layout.edit_recipe3_add_ingredients, container, false);
        // Marks the activity as showing step 3, set each time this view is created.
        EditRecipe.FragmentPos = 3;
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - EditRecipeFragment3");

        addMoreInstructionsLayout = (LinearLayout) addInstructions.findViewById(R.id.addMoreInstructionsLayout);
        addMoreIngredientsFieldLayout = (LinearLayout) addInstructions.findViewById(R.id.addMoreIngredientsFieldLayout);
        instructionsTV = (TextView) addInstructions.findViewById(R.id.instructionsTV);
        addMoreInstructionsTV = (TextView) addInstructions.findViewById(R.id.addMoreInstructionsTV);
        nextTV = (TextView) addInstructions.findViewById(R.id.nextTV);
        nextLayout = (RelativeLayout) addInstructions.findViewById(R.id.nextLayout);

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        instructionsTV.setTypeface(type_bold);
        addMoreInstructionsTV.setTypeface(type);
        nextTV.setTypeface(type);

        inflaterLocal = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        addMoreInstructionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditRecipe.UPLOADRECIPE_EDIT.procedure.add(new Procedure());
                // Appends a blank Procedure and a row tagged with the current row count, which
                // matches the new entry's index while rows and entries are equal in number.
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
                        // Relies on the EditText being the third child of each row's
                        // RelativeLayout; the cast fails otherwise.
                        EditText tempEditText = (EditText) tempView.getChildAt(2);
                        String editTextValue = tempEditText.getText().toString();
                        // Untrimmed length, so a field with only spaces counts as a step.
                        if (editTextValue.length() > 0) {
                            break;
                        }
                    }

                    // Reaching the row count means no field had text; e.g. texts "", "stir" break
                    // at j = 1 and allow Next.
                    if (j == addMoreIngredientsFieldLayout.getChildCount()) {
                        nextClick = false;
                        Toast.makeText(getActivity(), "Please add procedure", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please add procedure", Toast.LENGTH_SHORT).show();
                    nextClick = false;
                }

                if (nextClick) {
                    // Clears and refills from the visible fields, so blank rows are dropped and
                    // step numbers count only kept rows: rows "mix", "", "bake" become "mix"
                    // numbered "0" and "bake" numbered "1".
                    EditRecipe.UPLOADRECIPE_EDIT.procedure.clear();
                    int positionActual = 0;
                    for (int i = 0; i < addMoreIngredientsFieldLayout.getChildCount(); i++) {
                        Procedure procedure = new Procedure();
                        RelativeLayout tempView = (RelativeLayout) addMoreIngredientsFieldLayout.getChildAt(i);
                        EditText tempEditText = (EditText) tempView.getChildAt(2);
                        String editTextValue = tempEditText.getText().toString();
                        if (editTextValue.length() != 0) {

                            procedure.setSteps(editTextValue);
                            // Step numbers start at 0 and are stored as strings.
                            procedure.setStepNumber("" + positionActual);
                            EditRecipe.UPLOADRECIPE_EDIT.procedure.add(procedure);
                            positionActual++;
                        }
                    }

                    ((EditRecipe) getActivity()).changeTo4UploadImage();
                }
            }
        });

        return addInstructions;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows from the shared list on every resume, so list changes made elsewhere
        // show up here.
        updateRecipeProcedure();
        ((EditRecipe) getActivity()).setToolbarTitle("Edit Recipe (3/4)");
    }

    public void updateRecipeProcedure(){
        // Clearing first keeps row tags aligned with list indexes; with an empty list the child
        // count is 0, so performClick creates entry and row 0 together.
        addMoreIngredientsFieldLayout.removeAllViews();
        if(EditRecipe.UPLOADRECIPE_EDIT.procedure.size() == 0) {
            addMoreInstructionsLayout.performClick();
        } else {
            for(int i = 0; i < EditRecipe.UPLOADRECIPE_EDIT.procedure.size(); i++) {
                Procedure procedure = EditRecipe.UPLOADRECIPE_EDIT.procedure.get(i);
                // setText in addContentToEditText fires the row's watcher, which replaces this
                // entry with a new Procedure holding only the text, so any stored step number is
                // dropped until Next renumbers the list.
                addContentToEditText(procedure.getSteps(), i);
            }
        }
    }

    public void addContentToEditText(String data, int index) {
        EditText editText = addItemToView(index);
        editText.setText(data);
    }

    public EditText addItemToView(int ingredientsETPosition) {
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "ADD ITEM VIEW INDEX :" + ingredientsETPosition);
        final ViewHolder holder = new ViewHolder();
        View addmoreTextView = inflaterLocal.inflate(R.layout.add_more_layout_procedure, null);

        holder.addmorerellayout = (RelativeLayout) addmoreTextView.findViewById(R.id.addmorerellayout);
        holder.addmoreImage = (TextView) addmoreTextView.findViewById(R.id.addmoreImage);
        holder.deleteImage = (TextView) addmoreTextView.findViewById(R.id.deleteImage);
        holder.ingredientsET = (EditText) addmoreTextView.findViewById(R.id.ingredientsET);

        // The same index goes on all three views for the handlers to read; since tags are fixed at
        // build time, every insert or delete rebuilds all rows to renumber them.
        holder.ingredientsET.setTag(ingredientsETPosition);
        holder.addmoreImage.setTag(ingredientsETPosition);
        holder.deleteImage.setTag(ingredientsETPosition);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 25, 0, 0);
        holder.ingredientsET.setLayoutParams(params);

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = (Integer) view.getTag();
                // Whitespace-only text is removed without asking; other text needs a YES in the
                // dialog, and NO changes nothing.
                if (holder.ingredientsET.getText().toString().trim().length() == 0) {

                    // Removes by int index; the rebuild renumbers the remaining rows and seeds a
                    // blank row if none remain.
                    EditRecipe.UPLOADRECIPE_EDIT.procedure.remove(pos);
                    updateRecipeProcedure();
                } else {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(Constants.DELETE_ALERT_INSTRUCTION);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditRecipe.UPLOADRECIPE_EDIT.procedure.remove(pos);
                            updateRecipeProcedure();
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
                Procedure procedure = new Procedure();
                // Inserts the blank step right after the tapped row; e.g. tapping row 0 of 2 puts
                // it at index 1 and shifts the old step 1 to index 2.
                EditRecipe.UPLOADRECIPE_EDIT.procedure.add(pos + 1, procedure);
                updateRecipeProcedure();
            }
        });


        holder.ingredientsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The index comes from the tag at the time of the change, as set when this row was
                // built.
                int ingredientsPosition = (Integer) holder.ingredientsET.getTag();
                Procedure procedure = new Procedure();
                if (charSequence.length() == 0) {

                    procedure.setSteps("");
                } else {

                    procedure.setSteps("" + charSequence);
                }
                // Replace-by-index keeps the list size fixed; the fresh Procedure carries only the
                // text, with no step number.
                EditRecipe.UPLOADRECIPE_EDIT.procedure.remove(ingredientsPosition);
                EditRecipe.UPLOADRECIPE_EDIT.procedure.add(ingredientsPosition, procedure);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The row is added last, after its listeners are attached, so rows appear in call order.
        addMoreIngredientsFieldLayout.addView(holder.addmorerellayout);
        return holder.ingredientsET;
    }

    /**
     * Lets the anonymous listeners reach the views of the row they belong to through the final
     * holder.
     */
    private class ViewHolder {
        RelativeLayout addmorerellayout;
        TextView addmoreImage, deleteImage;
        EditText ingredientsET;
    }
}
