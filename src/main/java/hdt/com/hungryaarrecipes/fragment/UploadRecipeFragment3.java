/*
 * Shows the third upload step, where the user edits an ordered list of recipe procedure steps,
 * with one editable row for each entry of the shared UPLOADRECIPE.procedure list. The list is the
 * source of truth: each add, insert or delete changes it first, and then updateRecipeProcedure
 * discards all rows and rebuilds them, so each row's tag equals its list position. Typing writes
 * into the list at once through each row's text watcher. The next button checks that at least one
 * step has text, rewrites the list with only the non-empty steps numbered from zero, and asks the
 * activity to move on to the image step.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Activity;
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
import hdt.com.hungryaarrecipes.bean.Procedure;
import hdt.com.hungryaarrecipes.utils.Constants;

import static hdt.com.hungryaarrecipes.UploadRecipe.UPLOADRECIPE;

public class UploadRecipeFragment3 extends Fragment {

    LinearLayout addMoreInstructionsLayout;
    LinearLayout addMoreIngredientsFieldLayout;
    /**
     * Set in onCreateView and used by addItemToView, so rows can only be added after the view has
     * been created.
     */
    LayoutInflater inflaterLocal;
    TextView instructionsTV, addMoreInstructionsTV, nextTV;
    RelativeLayout nextLayout;
    Typeface type, type_bold;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_recipe3_add_ingredients, container, false);
        // Records on UploadRecipe that step 3 is now showing.
        UploadRecipe.FragmentPos = 3;
        if(Constants.SHOW_LOG) Log.e(Constants.TAG,"hdt.com.hungryaarrecipes.fragment - UploadRecipeFragment3");

        addMoreInstructionsLayout = (LinearLayout)view.findViewById(R.id.addMoreInstructionsLayout);
        addMoreIngredientsFieldLayout = (LinearLayout)view.findViewById(R.id.addMoreIngredientsFieldLayout);
        instructionsTV = (TextView)view.findViewById(R.id.instructionsTV);
        addMoreInstructionsTV = (TextView)view.findViewById(R.id.addMoreInstructionsTV);
        nextTV = (TextView)view.findViewById(R.id.nextTV);
        nextLayout = (RelativeLayout) view.findViewById(R.id.nextLayout);

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        instructionsTV.setTypeface(type_bold);
        addMoreInstructionsTV.setTypeface(type);
        nextTV.setTypeface(type);

        // This must be set before onResume's rebuild, which inflates the first rows.
        inflaterLocal = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


        addMoreInstructionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is appended before the row, so the row's index (the child count before
                // adding) names that entry, as long as the rows and the list have the same length.
                UPLOADRECIPE.procedure.add(new Procedure());
                addItemToView(addMoreIngredientsFieldLayout.getChildCount());
            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFull = true;
                // With no rows at all, the user is only shown a toast and the screen does not
                // advance.
                if(addMoreIngredientsFieldLayout.getChildCount() == 0) {
                    isFull = false;
                    Toast.makeText(getActivity(),"Please add procedure",Toast.LENGTH_SHORT).show();
                }
                else{
                    int i=0;
                    isFull =true;
                    // stop at the first step that has text; only all-empty steps block moving on
                    for(; i< addMoreIngredientsFieldLayout.getChildCount();i++){
                        RelativeLayout rll = (RelativeLayout) addMoreIngredientsFieldLayout.getChildAt(i);
                        EditText stepsET =(EditText) rll.getChildAt(2);
                        if(!(stepsET.getText().toString().length() > 0)){
                            isFull = false;
                        }else {
                            isFull = true;
                            break;
                        }
                    }
                    // Reaching the end means every row was empty, and isFull is already false from
                    // the last pass, so only the toast is shown.
                    if(i == addMoreIngredientsFieldLayout.getChildCount()){
                        Toast.makeText(getActivity(),"Please add procedure",Toast.LENGTH_SHORT).show();
                    }
                }

                if(isFull){
                    // The list is rebuilt from the rows instead of being trusted, which drops
                    // blank rows and renumbers the rest. For example, rows "Boil", "" and "Serve"
                    // give two entries with step numbers "0" and "1".
                    UPLOADRECIPE.procedure.clear();
                    int stepnumber = 0;
                    for(int i=0; i< addMoreIngredientsFieldLayout.getChildCount();i++){
                        Procedure p = new Procedure();
                        RelativeLayout rll = (RelativeLayout) addMoreIngredientsFieldLayout.getChildAt(i);
                        // Like the check above, this expects the step EditText to be child 2 of
                        // each row layout; the cast fails if the row layout puts another view
                        // there.
                        EditText stepsET =(EditText) rll.getChildAt(2);

                        String steps = stepsET.getText().toString();
                        if(steps.length() != 0){
                            p.setSteps(steps);
                            p.setStepNumber("" + stepnumber);
                            UPLOADRECIPE.procedure.add(p);
                            stepnumber++;
                        }
                    }

                    ((UploadRecipe)getActivity()).changeTo4UploadImage();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume restores the rows from the shared list when the user returns from
        // another step; an empty list gets one blank row through the add button's click listener.
        updateRecipeProcedure();
        ((UploadRecipe)getActivity()).setToolbarTitle("Upload Recipe (3/4)");
    }

    public void updateRecipeProcedure(){
        // All rows are removed first, so the rebuilt rows get tags 0 to n-1 that match their list
        // positions.
        addMoreIngredientsFieldLayout.removeAllViews();
        if(UPLOADRECIPE.procedure.size() == 0) {
            addMoreInstructionsLayout.performClick();
        }
        else{
            for (int i=0; i< UPLOADRECIPE.procedure.size();i++){
                addContentToEditText(UPLOADRECIPE.procedure.get(i).getSteps(), i);
            }

        }
    }

    public void addContentToEditText(String text, int pos){
        // Setting the text fires the new row's watcher, which replaces the list entry at pos with
        // a fresh Procedure that holds only this text.
        EditText ET = addItemToView(pos);
        ET.setText(text);
    }

    /**
     * Inflates one step row, tags its text field and both buttons with index, wires the delete,
     * insert and text listeners, and appends the row to the container. The listeners use index
     * directly as a list position, so it must match the row's entry.
     */
    public EditText addItemToView(int index){
        Log.e(Constants.TAG, "ADD ITEM VIEW INDEX :" + index);
        ViewHolder holder = new ViewHolder();
        View convertView = inflaterLocal.inflate(R.layout.add_more_layout_procedure, null);
        holder.addmorerellayout = (RelativeLayout) convertView.findViewById(R.id.addmorerellayout);
        holder.addmoreImage = (TextView) convertView.findViewById(R.id.addmoreImage);
        holder.deleteImage = (TextView) convertView.findViewById(R.id.deleteImage);

        holder.ingredientsET = (EditText) convertView.findViewById(R.id.ingredientsET);
        holder.ingredientsET.setTag(index);
        holder.addmoreImage.setTag(index);
        holder.deleteImage.setTag(index);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Gives each row a 10 pixel top gap, since setMargins takes pixels.
        params.setMargins(0, 10, 0, 0);
        holder.addmorerellayout.setLayoutParams(params);
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int) v.getTag();

                // An empty step is deleted at once, while one with text needs confirmation first.
                // Either way the entry is removed and the rows are rebuilt, which retags the later
                // rows; for example, deleting row 1 of 3 leaves tags 0 and 1.
                if(holder.ingredientsET.getText().toString().trim().length() == 0)
                {
                    UPLOADRECIPE.procedure.remove(pos);
                    updateRecipeProcedure();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(Constants.DELETE_ALERT_INSTRUCTION);

                    builder.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UPLOADRECIPE.procedure.remove(pos);
                                    updateRecipeProcedure();
                                }
                            });

                    // A null listener means "NO" only closes the dialog and leaves the list
                    // unchanged.
                    builder.setNegativeButton("NO", null);
                    builder.show();
                }
            }
        });
        holder.addmoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // Inserts a blank entry just after the tapped row. For example, tapping row 1 of 3
                // puts the new entry at 2 and moves the old entry 2 to 3, and the rebuild retags
                // every row.
                UPLOADRECIPE.procedure.add(pos + 1, new Procedure());
                updateRecipeProcedure();
            }
        });

        holder.ingredientsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The tag is read from the field itself, so the entry edited is the one this row
                // was last built for.
                int tag = (int) holder.ingredientsET.getTag();
                Procedure p = new Procedure();
                if((s.length() == 0))
                    p.setSteps("");
                else
                    p.setSteps("" + s);
                // Removing and then adding at the same index keeps the list length, but it swaps
                // in a new Procedure, so any step number set earlier is dropped until next
                // rebuilds the list.
                UPLOADRECIPE.procedure.remove(tag);
                UPLOADRECIPE.procedure.add(tag, p);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        addMoreIngredientsFieldLayout.addView(holder.addmorerellayout);
        // The field is returned so that addContentToEditText can fill it with saved text.
        return holder.ingredientsET;
    }

    /**
     * Holds the views of one row; the listeners capture it, so each listener acts on its own row.
     */
    private class ViewHolder {
        TextView deleteImage, addmoreImage;
        EditText ingredientsET;
        RelativeLayout addmorerellayout;
    }

}
