/*
 * Shows the first step of editing a recipe: title, servings, times, difficulty, spice level, veg
 * flag, language, description, keywords and categories. On a fresh entry it fetches the full
 * category list from the server in a background task. It marks the categories the recipe already
 * has as selected and stores that list in the shared static EditRecipe.UPLOADRECIPE_EDIT, then
 * fills the form from that object. When backFromUploadFragment2 is set, the fetch is skipped and
 * the form is refilled straight from UPLOADRECIPE_EDIT. On Next, the inputs are validated, written
 * back into UPLOADRECIPE_EDIT, and the activity moves to the description step.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import hdt.com.hungryaarrecipes.EditRecipe;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.adapter.DialogCategoryAdapter;
import hdt.com.hungryaarrecipes.bean.CategoriesBean;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import static hdt.com.hungryaarrecipes.EditRecipe.FragmentPos;
import static hdt.com.hungryaarrecipes.EditRecipe.UPLOADRECIPE_EDIT;
import static hdt.com.hungryaarrecipes.EditRecipe.backFromUploadFragment2;

public class EditRecipeFragment1 extends Fragment {

    ScrollView scrollView;
    RelativeLayout progressLayout;
    /**
     * Veg and non-veg preferences read from SharedPreferences; they are used only to build
     * isVegStr, the filter sent with the category request.
     */
    Boolean isVeg, isNonVeg;
    String accessToken, userName, platform, isVegStr;
    SharedPreferences sharedpreferences;
    TextView progressTV, titleTV, servesTV, noOfPersonsTV, preparationTimeTV, preparationTimMinTV, cookingTimeTV;
    TextView cookingTimMinTV, difficultyLevelTV, difficultyAllLevelsTV, spicyLevelTV, spicyAllLevelsTV, otherDetailsTV;
    TextView categoryTV, nextTV, descriptionTV, keywordTV;
    EditText descriptionET, keywordET;
    EditText titleET, noOfPersonsET, preparationTimeET, cookingTimeET;
    RadioButton vegRadioBtn, nonVegRadioBtn, englishRadioBtn, hindiRadioBtn, kannadaRadioBtn;
    RadioGroup vegNonVegRadioGroup, languageRadioGroup;
    /**
     * Form choices that are copied into UPLOADRECIPE_EDIT on Next. They start as "Y" and "ENGLISH"
     * and change through the radio-group listeners, including when updateUI checks a button in
     * code.
     */
    String isVegSelected = "Y", selectedLanguage = "ENGLISH";
    Spinner difficultyLevelSpinr, spicyLevelSpinr;
    RelativeLayout nextLayout;
    Typeface type, type_bold;
    LayoutInflater inflaterObj;
    ArrayList<CategoriesBean> recipeCategory = new ArrayList<>();
    /**
     * Receives the parsed server categories in doInBackground and is then merged into
     * UPLOADRECIPE_EDIT.recipeCategory in onPostExecute.
     */
    ArrayList<CategoriesBean> arrCategory = new ArrayList<>();
    Button selectCategoryBtn;
    TextView categorySelectedTV, languageTV;
    /**
     * Kept as a field so onPause can cancel a running fetch and onResume can start a new one.
     */
    GetCategoryAsynctask getCategoryTask;
    ArrayAdapter<String> adapterDifficultyLevel, adapterSpicyLevel;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_recipe1_title, container, false);
        // Shared static step index in EditRecipe; set here so the activity knows step 1 is
        // showing.
        FragmentPos = 1;
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - EditRecipeFragment1");
        progressLayout = (RelativeLayout) v.findViewById(R.id.progressLayout);
        progressTV = (TextView) v.findViewById(R.id.progressTV);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        titleTV = (TextView) v.findViewById(R.id.titleTV);
        titleET = (EditText) v.findViewById(R.id.titleET);
        // The title cannot be edited here, but its text is still read and checked for emptiness on
        // Next.
        titleET.setEnabled(false);
        servesTV = (TextView) v.findViewById(R.id.servesTV);
        noOfPersonsTV = (TextView) v.findViewById(R.id.noOfPersonsTV);
        noOfPersonsET = (EditText) v.findViewById(R.id.noOfPersonsET);
        preparationTimeTV = (TextView) v.findViewById(R.id.preparationTimeTV);
        preparationTimMinTV = (TextView) v.findViewById(R.id.preparationTimMinTV);
        preparationTimeET = (EditText) v.findViewById(R.id.preparationTimeET);
        cookingTimeTV = (TextView) v.findViewById(R.id.cookingTimeTV);
        cookingTimeET = (EditText) v.findViewById(R.id.cookingTimeET);
        cookingTimMinTV = (TextView) v.findViewById(R.id.cookingTimMinTV);
        difficultyLevelTV = (TextView) v.findViewById(R.id.difficultyLevelTV);
        difficultyAllLevelsTV = (TextView) v.findViewById(R.id.difficultyAllLevelsTV);
        difficultyLevelSpinr = (Spinner) v.findViewById(R.id.difficultyLevelSpinr);
        spicyLevelTV = (TextView) v.findViewById(R.id.spicyLevelTV);
        categorySelectedTV = (TextView) v.findViewById(R.id.categorySelectedTV);
        languageTV = (TextView) v.findViewById(R.id.languageTV);
        spicyAllLevelsTV = (TextView) v.findViewById(R.id.spicyAllLevelsTV);
        spicyLevelSpinr = (Spinner) v.findViewById(R.id.spicyLevelSpinr);
        otherDetailsTV = (TextView) v.findViewById(R.id.otherDetailsTV);
        vegRadioBtn = (RadioButton) v.findViewById(R.id.vegRadioBtn);
        nonVegRadioBtn = (RadioButton) v.findViewById(R.id.nonVegRadioBtn);
        englishRadioBtn = (RadioButton) v.findViewById(R.id.engRadioBtn);
        // The language buttons are all disabled, so the language can only be set by updateUI from
        // the stored recipe.
        englishRadioBtn.setEnabled(false);
        hindiRadioBtn = (RadioButton) v.findViewById(R.id.hinRadioBtn);
        hindiRadioBtn.setEnabled(false);
        kannadaRadioBtn = (RadioButton) v.findViewById(R.id.kanRadioBtn);
        kannadaRadioBtn.setEnabled(false);
        vegNonVegRadioGroup = (RadioGroup) v.findViewById(R.id.vegNonVegRadioGroup);
        languageRadioGroup = (RadioGroup) v.findViewById(R.id.languageRadioGroup);
        selectCategoryBtn = (Button) v.findViewById(R.id.selectCategoryBtn);
        categoryTV = (TextView) v.findViewById(R.id.categoryTV);
        nextTV = (TextView) v.findViewById(R.id.nextTV);
        nextLayout = (RelativeLayout) v.findViewById(R.id.nextLayout);
        descriptionTV = (TextView) v.findViewById(R.id.descriptionTV);
        descriptionET = (EditText) v.findViewById(R.id.descriptionET);
        keywordTV = (TextView) v.findViewById(R.id.keywordTV);
        keywordET = (EditText) v.findViewById(R.id.keywordET);
        // The stored token and username fall back to guest defaults when absent; both are sent as
        // parameters of the category request.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        isVeg = sharedpreferences.getBoolean("isVeg", false);
        isNonVeg = sharedpreferences.getBoolean("isNonVeg", false);
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        titleTV.setTypeface(type_bold);
        titleET.setTypeface(type);
        servesTV.setTypeface(type);
        noOfPersonsTV.setTypeface(type);
        preparationTimeTV.setTypeface(type);
        preparationTimMinTV.setTypeface(type);
        cookingTimeTV.setTypeface(type);
        cookingTimMinTV.setTypeface(type);
        difficultyLevelTV.setTypeface(type);
        difficultyAllLevelsTV.setTypeface(type);
        spicyLevelTV.setTypeface(type);
        spicyAllLevelsTV.setTypeface(type);
        noOfPersonsET.setTypeface(type);
        preparationTimeET.setTypeface(type);
        cookingTimeET.setTypeface(type);
        vegRadioBtn.setTypeface(type);
        nonVegRadioBtn.setTypeface(type);
        englishRadioBtn.setTypeface(type);
        hindiRadioBtn.setTypeface(type);
        kannadaRadioBtn.setTypeface(type);
        descriptionTV.setTypeface(type_bold);
        descriptionET.setTypeface(type);
        categorySelectedTV.setTypeface(type);
        categoryTV.setTypeface(type_bold);
        languageTV.setTypeface(type_bold);
        otherDetailsTV.setTypeface(type_bold);
        nextTV.setTypeface(type);
        keywordTV.setTypeface(type_bold);
        keywordET.setTypeface(type);
        inflaterObj = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The form stays hidden until categories load with SUCCESS or the user is returning from
        // step 2; on any fetch error it remains hidden.
        scrollView.setVisibility(View.GONE);
        // Maps the two preference flags to the request filter: neither or both give "Both", only
        // veg gives "Y", only non-veg gives "N". For example, isVeg true and isNonVeg false yields
        // "Y", which becomes params[1] of the task.
        if (!isVeg && !isNonVeg) {
            isVegStr = "Both";
        } else if (isVeg && isNonVeg) {
            isVegStr = "Both";
        } else if (isVeg) {
            isVegStr = "Y";
        } else {
            isVegStr = "N";
        }
        // When returning from step 2, UPLOADRECIPE_EDIT already holds the merged category list and
        // the user's edits, so no fetch is made.
        if (backFromUploadFragment2) {
            scrollView.setVisibility(View.VISIBLE);
        } else {
            getCategoryTask = new GetCategoryAsynctask(getActivity());
            getCategoryTask.execute(URLS.GET_CATEGORIES_URL, isVegStr);
        }
        // Because RadioGroup also reports checks made with setChecked, this listener updates
        // isVegSelected when updateUI restores the stored value, not only on user taps.
        vegNonVegRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.vegRadioBtn) {
                    isVegSelected = "Y";
                } else if (checkedId == R.id.nonVegRadioBtn) {
                    isVegSelected = "N";
                }
            }
        });
        // Fires for the setChecked calls in updateUI even though the buttons are disabled, which
        // is how a stored language reaches selectedLanguage.
        languageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.engRadioBtn) {
                    selectedLanguage = "ENGLISH";
                } else if (checkedId == R.id.hinRadioBtn) {
                    selectedLanguage = "HINDI";
                } else if (checkedId == R.id.kanRadioBtn) {
                    selectedLanguage = "KANNADA";
                }
            }
        });
        // Both overrides apply the regular Lato face, to the collapsed spinner item and to each
        // dropdown row; the casts require both layouts to produce a TextView.
        adapterDifficultyLevel = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout_upload_recipe, Constants.DIFFICULTY_LEVEL) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cast the spinner collapsed item (non-popup item) as a text view
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTypeface(type);
                return tv;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                tv.setTypeface(type);
                return tv;
            }
        };
        adapterDifficultyLevel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        difficultyLevelSpinr.setAdapter(adapterDifficultyLevel);
        // Starts on the first entry; updateUI later moves the spinner to the stored value.
        difficultyLevelSpinr.setSelection(0);
        adapterSpicyLevel = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout_upload_recipe, Constants.SPICY_LEVEL) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cast the spinner collapsed item (non-popup item) as a text view
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTypeface(type);
                return tv;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                tv.setTypeface(type);
                return tv;
            }
        };
        adapterSpicyLevel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spicyLevelSpinr.setAdapter(adapterSpicyLevel);
        spicyLevelSpinr.setSelection(0);
        // Must run after both adapters are set, because updateUI looks up spinner positions
        // through adapterDifficultyLevel and adapterSpicyLevel.
        if (backFromUploadFragment2) {
            updateUI();
        }
        // Runs every check before deciding, so all empty fields show their errors at once,
        // together with the category toast.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = titleET.getText().toString();
                String difficultyLevel = difficultyLevelSpinr.getSelectedItem().toString();
                // Spice levels are numeric strings in the adapter and are stored as an int.
                // updateUI converts them back with + "" to find the position, so a stored 3
                // selects the entry "3".
                int spicyLevel = Integer.parseInt(spicyLevelSpinr.getSelectedItem().toString());
                String keywords = keywordET.getText().toString();
                boolean isReady = true;
                if (title.length() == 0) {
                    titleET.setError("Please enter title");
                    isReady = false;
                }
                if (noOfPersonsET.getText().toString().length() == 0) {
                    noOfPersonsET.setError("Please enter no of servings");
                    isReady = false;
                }
                if (preparationTimeET.getText().toString().length() == 0) {
                    preparationTimeET.setError("Please enter preparation time");
                    isReady = false;
                }
                if (cookingTimeET.getText().toString().length() == 0) {
                    cookingTimeET.setError("Please enter cooking time");
                    isReady = false;
                }
                // Checks the shared UPLOADRECIPE_EDIT list, which the category dialog edits in
                // place.
                if (!isCategorySelected()) {
                    Toast.makeText(getActivity(), "Please select at least one category", Toast.LENGTH_SHORT).show();
                    isReady = false;
                }
                // UPLOADRECIPE_EDIT is updated and the activity moves to step 2 only when every
                // check passed; otherwise nothing is written.
                if (isReady) {
                    UPLOADRECIPE_EDIT.shortDesc = descriptionET.getText().toString().length() == 0 ? "" : descriptionET.getText().toString();
                    // Parsing happens only after the emptiness checks, so these fields hold at
                    // least one character here.
                    int numberOfServes = Integer.parseInt(noOfPersonsET.getText().toString());
                    int prepTime = Integer.parseInt(preparationTimeET.getText().toString());
                    int cookingTime = Integer.parseInt(cookingTimeET.getText().toString());
                    UPLOADRECIPE_EDIT.title = "";
                    UPLOADRECIPE_EDIT.title = title;
                    UPLOADRECIPE_EDIT.serves = 0;
                    UPLOADRECIPE_EDIT.serves = numberOfServes;
                    UPLOADRECIPE_EDIT.prepTime = 0;
                    UPLOADRECIPE_EDIT.prepTime = prepTime;
                    UPLOADRECIPE_EDIT.cookTime = 0;
                    UPLOADRECIPE_EDIT.cookTime = cookingTime;
                    UPLOADRECIPE_EDIT.difficultyLevel = "";
                    UPLOADRECIPE_EDIT.difficultyLevel = difficultyLevel;
                    UPLOADRECIPE_EDIT.spicyLevel = 0;
                    UPLOADRECIPE_EDIT.spicyLevel = spicyLevel;
                    UPLOADRECIPE_EDIT.isVeg = "";
                    UPLOADRECIPE_EDIT.isVeg = isVegSelected;
                    UPLOADRECIPE_EDIT.selectedLanguage = "";
                    UPLOADRECIPE_EDIT.selectedLanguage = selectedLanguage;
                    UPLOADRECIPE_EDIT.keywords = "";
                    UPLOADRECIPE_EDIT.keywords = keywords;
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "isVeg: " + isVegSelected);
                        Log.e(Constants.TAG, "difficultyLevel: " + difficultyLevel);
                        Log.e(Constants.TAG, "spicyLevel: " + spicyLevel);
                        Log.e(Constants.TAG, "selectedLanguage: " + selectedLanguage);
                        Log.e(Constants.TAG, "keywords: " + keywords);
                    }
                    ((EditRecipe) getActivity()).changeTo2DescriptionFragment();
                }
            }
        });
        // Opens the category dialog, which works directly on UPLOADRECIPE_EDIT.recipeCategory.
        selectCategoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryDialog();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((EditRecipe) getActivity()).setToolbarTitle("Edit Recipe (1/4)");
        // Restarts the fetch only if onPause cancelled it. A finished task, or no task when
        // returning from step 2, leaves the current state as it is.
        if (getCategoryTask != null && getCategoryTask.isCancelled()) {
            getCategoryTask = new GetCategoryAsynctask(getActivity());
            getCategoryTask.execute(URLS.GET_CATEGORIES_URL, isVegStr);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the background work, and AsyncTask then skips onPostExecute. The
        // task is marked cancelled, which onResume uses to start it again.
        if (getCategoryTask != null && getCategoryTask.getStatus() != AsyncTask.Status.FINISHED)
            getCategoryTask.cancel(true);
    }

    /**
     * Scans the shared category list and stops at the first selected entry; an empty list gives
     * false.
     */
    public boolean isCategorySelected() {
        boolean isSelected = false;
        for (int index = 0; index < UPLOADRECIPE_EDIT.recipeCategory.size(); index++) {
            if (UPLOADRECIPE_EDIT.recipeCategory.get(index).getIsSelected()) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Shows the category list in a dialog. The adapter receives the shared list itself, so any
     * selection state it changes on those beans is what isCategorySelected and updateCategoryText
     * read later.
     */
    public void showCategoryDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.list_custom_dialog);
        dialog.setTitle((Html.fromHtml("<font color='#000000'>" + "All Category" + "</font>")));
        ListView listView = (ListView) dialog.findViewById(R.id.allCategoryList);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
        Button submitBtn = (Button) dialog.findViewById(R.id.submitBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Submit and Cancel both only dismiss; there is no separate commit step. Selections made
        // in the list stay in the shared beans either way.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Every dismissal, including back press, refreshes the summary text from the shared list.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateCategoryText();
            }
        });
        listView.setAdapter(new DialogCategoryAdapter(getActivity(), UPLOADRECIPE_EDIT.recipeCategory));
        dialog.show();
    }

    /**
     * Joins the names of selected categories, each followed by ", ". With "Soup" and "Snacks"
     * selected the view shows "Selected Categories" and, on the next line, "Soup, Snacks, ". With
     * none selected it is hidden.
     */
    public void updateCategoryText() {
        categorySelectedTV.setVisibility(View.VISIBLE);
        String selectedCategories = "";
        for (int itr = 0; itr < UPLOADRECIPE_EDIT.recipeCategory.size(); itr++) {
            if (UPLOADRECIPE_EDIT.recipeCategory.get(itr).getIsSelected()) {
                selectedCategories = selectedCategories + UPLOADRECIPE_EDIT.recipeCategory.get(itr).getCategory() + ", ";
            }
        }
        if (selectedCategories.equals("")) {
            categorySelectedTV.setVisibility(View.GONE);
        } else {
            categorySelectedTV.setVisibility(View.VISIBLE);
            categorySelectedTV.setText(Html.fromHtml("Selected Categories" + "<br>" + selectedCategories));
        }
    }

    /**
     * Copies UPLOADRECIPE_EDIT back into the form. It is called after the category merge on a
     * fresh entry, or from onCreateView when returning from step 2. The int fields are shown
     * through string concatenation, and the spinners are positioned by matching the stored text in
     * their adapters.
     */
    public void updateUI() {
        updateCategoryText();
        titleET.setText(UPLOADRECIPE_EDIT.title);
        noOfPersonsET.setText("" + EditRecipe.UPLOADRECIPE_EDIT.serves);
        preparationTimeET.setText("" + UPLOADRECIPE_EDIT.prepTime);
        cookingTimeET.setText("" + UPLOADRECIPE_EDIT.cookTime);
        difficultyLevelSpinr.setSelection(adapterDifficultyLevel.getPosition(UPLOADRECIPE_EDIT.difficultyLevel));
        spicyLevelSpinr.setSelection(adapterSpicyLevel.getPosition(UPLOADRECIPE_EDIT.spicyLevel + ""));
        descriptionET.setText(UPLOADRECIPE_EDIT.shortDesc);
        keywordET.setText(UPLOADRECIPE_EDIT.keywords);
        // Any stored value other than "Y" (case-insensitive) checks the non-veg button.
        if (UPLOADRECIPE_EDIT.isVeg.equalsIgnoreCase("Y")) {
            vegRadioBtn.setChecked(true);
        } else {
            nonVegRadioBtn.setChecked(true);
        }
        // If the stored language matches none of the three, no button is checked and
        // selectedLanguage keeps its current value.
        if (UPLOADRECIPE_EDIT.selectedLanguage.equalsIgnoreCase("English")) {
            englishRadioBtn.setChecked(true);
        } else if (UPLOADRECIPE_EDIT.selectedLanguage.equalsIgnoreCase("Hindi")) {
            hindiRadioBtn.setChecked(true);
        } else if (UPLOADRECIPE_EDIT.selectedLanguage.equalsIgnoreCase("Kannada")) {
            kannadaRadioBtn.setChecked(true);
        }
    }

    /**
     * Posts to params[0] with params[1] as the veg filter. doInBackground records its outcome in
     * result and returns either the server message or null, and onPostExecute branches on result.
     */
    public class GetCategoryAsynctask extends AsyncTask<String, Void, String> {

        protected Constants.ServerResult result;
        Context mContext;
        JSONObject jObject;
        String JsonResponse = null;

        GetCategoryAsynctask(Context context) {
            this.mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, showing the progress overlay that
            // onPostExecute hides again.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Ends early without a request when there is no connection, leaving onPostExecute to
            // show the no-network alert.
            if (!Utils.isConnected(mContext)) {
                this.result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            HashMap<String, String> urlParameters = new HashMap<>();
            urlParameters.put("userName", userName);
            urlParameters.put("accessToken", accessToken);
            urlParameters.put("isVeg", params[1]);

            HTTPPostNewRequest httpPostReq = new HTTPPostNewRequest(params[0], urlParameters);
            String jsonResponse;
            // Sorts failures: a socket timeout becomes TIME_OUT_ERROR and any other exception
            // becomes SERVER_CONNECTION_ERROR. The timeout catch must come first because it is a
            // subclass of Exception.
            try {
                jsonResponse = httpPostReq.ExecPOSTRequest();
            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "EditRecipeFragment1 : timeOutException");
                this.result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "EditRecipeFragment1:  localException " + localException.getMessage());
                this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser JParser = new JsonParser(jsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "EditRecipeFragment1 JsonResponse: " + jsonResponse);
                // Reads the response header for the error code and message. Building the
                // JSONObject throws JSONException on malformed text, which is reported as
                // SERVER_CONNECTION_ERROR.
                JParser.parserResponseHeader();
                jObject = new JSONObject(jsonResponse);
                // Cleared before refilling, so a restarted fetch after onResume does not append a
                // second copy of the categories.
                arrCategory.clear();
                // An error code of 1 means success and fills arrCategory. Any other code becomes
                // PHP_ERROR, and the returned server message is what the alert shows.
                if (JParser.getErrorCode() == 1) {
                    this.result = Constants.ServerResult.SUCCESS;
                    arrCategory.addAll(JParser.parseCategories());
                    return JParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "EditRecipeFragment1: Failed");
                    this.result = Constants.ServerResult.PHP_ERROR;
                    return JParser.getErrorMessage();
                }
            } catch (JSONException je) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "EditRecipeFragment1: Couldn't get any data from the url JSON EXCEPTION" + je.getMessage());
                this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String resultStr) {
            // Hides the progress overlay in every outcome before branching on the stored result.
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS:
                    scrollView.setVisibility(View.VISIBLE);
                    // For each fetched category, it marks the category selected when its id
                    // matches, ignoring case, the id of any category the recipe already has. The
                    // shared list is then replaced with the full fetched list. For example,
                    // fetched ids 1, 2 and 3 with a recipe holding id 2 give 1, 2 (selected) and
                    // 3.
                    if (!backFromUploadFragment2) {
                        for (int categoryIndex = 0; categoryIndex < arrCategory.size(); categoryIndex++) {
                            for (int itr = 0; itr < EditRecipe.UPLOADRECIPE_EDIT.recipeCategory.size(); itr++) {
                                if (arrCategory.get(categoryIndex).getCategoryId().equalsIgnoreCase(
                                        EditRecipe.UPLOADRECIPE_EDIT.recipeCategory.get(itr).getCategoryId())) {
                                    arrCategory.get(categoryIndex).setIsSelected(true);
                                }
                            }
                        }
                        // Cleared before adding, so the shared list ends up holding exactly the
                        // fetched categories, with the recipe's ones marked selected.
                        EditRecipe.UPLOADRECIPE_EDIT.recipeCategory.clear();
                        EditRecipe.UPLOADRECIPE_EDIT.recipeCategory.addAll(arrCategory);
                        // Fills the form only now, because the category summary depends on the
                        // merged list.
                        updateUI();
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    // The cast in each click handler depends on Utils.warningAlertDialog returning
                    // a TextView whose tag is its Dialog.
                    TextView tvalert = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tvalert.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView tvalert2 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tvalert2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // Shows the server's own message. Only when that message equals "Access Token
                    // invalid", ignoring case, does dismissal log the user out and open the home
                    // page.
                    TextView tvalert3 = Utils.warningAlertDialog(mContext, resultStr);
                    ((Dialog) tvalert3.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.homePage(getActivity(), 1);
                            }
                        }
                    });
                    tvalert3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView tvalert4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tvalert4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
            }
        }
    }

}
