/*
 * Shows the recipes saved to the shopping list as an expandable list, one group per recipe with
 * its ingredient names as children. Data comes from two content-provider tables: rows at the cte
 * URI give each recipe's id and name, and rows at cte2 hold ingredient names keyed by recipeId.
 * DBAsynctask clears arrRecipes, refills it through getValuesFromDB and hands it to
 * ShoppingListExpAdapter, so the fragment, the task and the adapter all share that one list. A
 * submit reported by the adapter deletes that recipe from both tables and starts a fresh reload.
 * onPause cancels an unfinished load and onResume restarts it.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.ShoppingListExpAdapter;
import hdt.com.hungryaarrecipes.bean.BeanRecipesDetails;
import hdt.com.hungryaarrecipes.utils.AnimatedExpandableListView;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.util.ArrayList;

public class ShoppingList extends Fragment {
    TextView noItemsInfoTV;
    SharedPreferences sharedpreferences;
    String accessToken,userName;
    AnimatedExpandableListView addShoppingExpandableList;
    ProgressBar progress;
    ShoppingListExpAdapter adapter;
    /**
     * Current load task; a new instance is made for every reload because an AsyncTask can be
     * executed only once.
     */
    DBAsynctask db;
    /**
     * Backing list for the adapter; it starts empty and is cleared and refilled on the task's
     * background thread at every load.
     */
    ArrayList<BeanRecipesDetails> arrRecipes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shopping_list, container, false);
        if (Constants.SHOW_LOG) Log.e(Constants.TAG, "com.HDT.hungryaarrecipes - ShoppingList");
        // Get tracker.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        // Set screen name.
        t.setScreenName(Constants.ANALYTICS_TEST + " Shopping List");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        addShoppingExpandableList = (AnimatedExpandableListView) rootView.findViewById(R.id.addShoppingListLayout);
        progress = (ProgressBar) rootView.findViewById(R.id.progressBarshop);
        noItemsInfoTV = (TextView) rootView.findViewById(R.id.listNoItemTV);

        //getting details from shared Pref
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // Both values fall back to guest defaults when the keys are absent from the preferences
        // file.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");


        //setting up groups and child for grouped expandable listview
        adapter = new ShoppingListExpAdapter(getActivity(), arrRecipes);
        LayoutInflater myInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter.setInflater(myInflater, getActivity());
        addShoppingExpandableList.setAdapter(adapter);

        // The list is still empty when the view is first created, so this loop expands nothing
        // then; the load started below fills it later.
        for (int i = 0; i < arrRecipes.size(); i++) {
            addShoppingExpandableList.expandGroup(i);
        }
        // Starts the first load off the main thread; operationId 0 selects the reload path in
        // doInBackground.
        db = new DBAsynctask(getActivity(), progress, 0);
        db.execute();

        // Fires when the adapter submits a recipe: its rows are removed from both tables, then a
        // new task reloads so that recipe's group disappears. The isDataSubmitted flag is not
        // consulted.
        adapter.setOnDataSubmitListener(new ShoppingListExpAdapter.OnDataSubmitListener() {
            @Override
            public void onDataSubmitted(Boolean isDataSubmitted, String recipeId) {
                deleteRecipeFromtables(recipeId);
                db = new DBAsynctask(getActivity(), progress, 0);
                db.execute();
            }
        });


        addShoppingExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View clickedView, int groupPosition, long id) {
                // We call collapseGroupWithAnimation(int) and
                // expandGroupWithAnimation(int) to animate group
                // expansion/collapse.

                if (addShoppingExpandableList.isGroupExpanded(groupPosition)) {
                    addShoppingExpandableList.collapseGroupWithAnimation(groupPosition);
                } else {
                    addShoppingExpandableList.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the click, so ExpandableListView does not run its own
                // unanimated expand or collapse on top of the animated one.
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the host activity to be LandingScreen; the cast fails otherwise.
        LandingScreen myActivity = (LandingScreen) getActivity();
        myActivity.changeToolBarTitle("Shopping List");
        myActivity.setDRAWER_POSITION(R.id.nav_shopping_list);
        // A load cancelled in onPause never reaches onPostExecute, so the progress bar would stay
        // visible and the list unfilled; the load is rerun here. A load that finished or was never
        // cancelled is not repeated.
        if (db != null && db.isCancelled()) {
            db = new DBAsynctask(getActivity(), progress, 0);
            db.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling with interrupt stops an in-flight load from touching the views while the
        // fragment is paused; onResume restarts it.
        if (db != null && db.getStatus() != AsyncTask.Status.FINISHED) {
            db.cancel(true);
        }
    }

    //delete all contents in given recipe id
    public void deleteFromRecipeTable(String recipeId) {
        Uri uri = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte");
        getActivity().getContentResolver().delete(uri, "recipeId" + " = ?", new String[]{recipeId + ""});
    }

    // delete data from both table
    public void deleteRecipeFromtables(String recipeId) {
        Uri uri = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte2");
        getActivity().getContentResolver().delete(uri, "recipeId" + " = ?", new String[]{recipeId + ""});
        deleteFromRecipeTable(recipeId);
    }

    /**
     * Appends to arrRecipes without clearing it, so the caller must clear first. For each cte row,
     * in _id order, it queries cte2 for rows with the same recipeId and collects their
     * ingredientName values in _id order; e.g. a recipe with three cte2 rows becomes one bean
     * holding three ingredients. On an empty cte cursor moveToFirst leaves isAfterLast true, so
     * nothing is added.
     */
    public void getValuesFromDB() {
        Uri uri = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte");
        Cursor dbCursor = getActivity().getContentResolver().query(uri, null, null, null, "_id");
        dbCursor.setNotificationUri(getActivity().getContentResolver(), uri);

        dbCursor.moveToFirst();
        while (!dbCursor.isAfterLast()) {
            BeanRecipesDetails beanRecipesDetails = new BeanRecipesDetails();
            String recipeId = dbCursor.getString(dbCursor.getColumnIndex("recipeId"));
            beanRecipesDetails.setRecipeName(dbCursor.getString(dbCursor.getColumnIndex("recipeName")));
            beanRecipesDetails.setRecipeId(recipeId);

            Uri uri2 = Uri.parse("content://hdt.com.hungryaarrecipes.utils.RecipeProvider/cte2");
            // One extra query per recipe; each ingredient cursor is closed before the outer cursor
            // moves on.
            Cursor dbCursor2 = getActivity().getContentResolver().query(uri2, null, "recipeId" + " = ?", new String[]{recipeId + ""}, "_id");
            dbCursor2.setNotificationUri(getActivity().getContentResolver(), uri2);

            dbCursor2.moveToFirst();
            ArrayList<String> ingredientList = new ArrayList<>();
            while (!dbCursor2.isAfterLast()) {
                String ingredient = dbCursor2.getString(dbCursor2.getColumnIndex("ingredientName"));
                ingredientList.add(ingredient);
                dbCursor2.moveToNext();
            }
            dbCursor2.close();
            beanRecipesDetails.setIngredients(ingredientList);
            dbCursor.moveToNext();
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Recipe id (Shopping list): " + beanRecipesDetails.getRecipeId());
            arrRecipes.add(beanRecipesDetails);
        }
        dbCursor.close();
    }

    /**
     * Reloads the shopping list: the progress bar shows first, doInBackground records SUCCESS or
     * FAILURE in result, and onPostExecute reads it back to update the views. Only operationId 0
     * has work; any other value yields FAILURE and a warning dialog.
     */
    public class DBAsynctask extends AsyncTask<String, Void, String> {

        Context mContext;
        ProgressBar latest_favProgressBar;
        int operationId;
        /**
         * Written in doInBackground and read in onPostExecute through getResult.
         */
        protected Constants.ServerResult result;

        DBAsynctask(Context context, ProgressBar latest_favProgressBar, int x) {
            this.mContext = context;
            this.latest_favProgressBar = latest_favProgressBar;
            this.operationId = x;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            latest_favProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            if (operationId == 0) {
                // Cleared first because getValuesFromDB only appends; without it each reload would
                // list every recipe again.
                arrRecipes.clear();
                getValuesFromDB();
                result = Constants.ServerResult.SUCCESS;
            } else {
                result = Constants.ServerResult.FAILURE;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            latest_favProgressBar.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS:
                    if (operationId == 0) {
                        // With no recipes left the list view is hidden and the empty-state text
                        // shown instead; the adapter is still handed the list in both branches.
                        if (arrRecipes.size() == 0) {
                            adapter.changeData(arrRecipes);
                            addShoppingExpandableList.setVisibility(View.GONE);
                            noItemsInfoTV.setVisibility(View.VISIBLE);
                            noItemsInfoTV.setText("No items in shopping list");
                        } else {
                            adapter.changeData(arrRecipes);
                        }
                    }
                    break;

                case FAILURE:
                    // the returned view carries its dialog as tag
                    Utils.warningAlertDialog(mContext, Constants.FAILURE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }
}
