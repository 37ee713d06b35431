/*
 * Runs the first step of a recipe upload wizard. It collects the title, servings, times,
 * difficulty, spice level, veg choice, language, keywords and categories, validates them, writes
 * them into the shared static UploadRecipe.UPLOADRECIPE and asks the host activity to show the
 * second step. On a first visit the inner task fetches categories into arrCategory in the
 * background, and copies them into the shared category list only on success. When the user comes
 * back from step two, the fetch is skipped and the existing selections are shown again. onPause
 * cancels an unfinished fetch and onResume starts a fresh one if that happened.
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

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.UploadRecipe;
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

public class UploadRecipeFragment1 extends Fragment {

    /**
     * progressLayout is shown while the category request runs. nextLayout is the tap target that
     * validates the form and moves to step two.
     */
    RelativeLayout progressLayout, nextLayout;
    TextView progressTV, titleTV, servesTV, noOfPersonsTV, preparationTimeTV, preparationTimMinTV,
            cookingTimeTV, cookingTimMinTV, difficultyLevelTV, difficultyAllLevelsTV, categoryTV, nextTV, spicyAllLevelsTV,
            spicyLevelTV, descriptionTV, categorySelectedTV, languageTV, otherDetailsTV, keywordTV;

    EditText titleET, noOfPersonsET, preparationTimeET, cookingTimeET, descriptionET, keywordET;

    Button selectCategoryBtn;
    Spinner difficultyLevelSpinr, spicyLevelSpinr;
    RadioButton vegRadioBtn, nonVegRadioBtn, engRadioBtn, hinRadioBtn, kanRadioBtn;
    Typeface type, type_bold;
    /**
     * These defaults are what gets stored if the user never checks a radio button. The listeners
     * below only overwrite them when a matching id is checked.
     */
    String isVegSelected = "Y", selectedLanguage = "ENGLISH";
    /**
     * isVegStr is the diet filter sent with the category request, derived once in onCreateView
     * from the stored preferences.
     */
    String userName, accessToken, platform, isVegStr;
    Boolean isVeg, isNonVeg;
    SharedPreferences sharedpreferences;

    /**
     * recipeCategory here is never filled; the list actually read and shown is
     * UploadRecipe.UPLOADRECIPE.recipeCategory.
     */
    ArrayList<CategoriesBean> recipeCategory = new ArrayList<>();
    /**
     * Staging list that the background task fills. It is copied into the shared recipe only from
     * onPostExecute on the main thread.
     */
    ArrayList<CategoriesBean> arrCategory = new ArrayList<>();

    RadioGroup vegNonVegRadioGroup, languageRadioGroup;
    LayoutInflater inflaterObj;
    ScrollView scrollView;
    /**
     * Kept so that onPause can cancel the request and onResume can tell whether it was cancelled
     * and must be rerun.
     */
    GetCategoryAsynctask getCategoryTask;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.create_recipe1_title, container, false);
        // Records on the host activity's static field that step one is the fragment now showing.
        UploadRecipe.FragmentPos = 1;
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - UploadRecipeFragment1");
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        progressTV = (TextView) view.findViewById(R.id.progressTV);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        titleTV = (TextView) view.findViewById(R.id.titleTV);
        titleET = (EditText) view.findViewById(R.id.titleET);
        servesTV = (TextView) view.findViewById(R.id.servesTV);
        noOfPersonsTV = (TextView) view.findViewById(R.id.noOfPersonsTV);
        noOfPersonsET = (EditText) view.findViewById(R.id.noOfPersonsET);
        preparationTimeTV = (TextView) view.findViewById(R.id.preparationTimeTV);
        preparationTimMinTV = (TextView) view.findViewById(R.id.preparationTimMinTV);
        preparationTimeET = (EditText) view.findViewById(R.id.preparationTimeET);
        cookingTimeTV = (TextView) view.findViewById(R.id.cookingTimeTV);
        cookingTimeET = (EditText) view.findViewById(R.id.cookingTimeET);
        cookingTimMinTV = (TextView) view.findViewById(R.id.cookingTimMinTV);
        difficultyLevelTV = (TextView) view.findViewById(R.id.difficultyLevelTV);
        difficultyAllLevelsTV = (TextView) view.findViewById(R.id.difficultyAllLevelsTV);
        difficultyLevelSpinr = (Spinner) view.findViewById(R.id.difficultyLevelSpinr);
        spicyLevelTV = (TextView) view.findViewById(R.id.spicyLevelTV);
        categorySelectedTV = (TextView) view.findViewById(R.id.categorySelectedTV);
        languageTV = (TextView) view.findViewById(R.id.languageTV);
        spicyAllLevelsTV = (TextView) view.findViewById(R.id.spicyAllLevelsTV);
        spicyLevelSpinr = (Spinner) view.findViewById(R.id.spicyLevelSpinr);
        otherDetailsTV = (TextView) view.findViewById(R.id.otherDetailsTV);
        vegRadioBtn = (RadioButton) view.findViewById(R.id.vegRadioBtn);
        nonVegRadioBtn = (RadioButton) view.findViewById(R.id.nonVegRadioBtn);

        engRadioBtn = (RadioButton) view.findViewById(R.id.engRadioBtn);
        hinRadioBtn = (RadioButton) view.findViewById(R.id.hinRadioBtn);
        kanRadioBtn = (RadioButton) view.findViewById(R.id.kanRadioBtn);

        vegNonVegRadioGroup = (RadioGroup) view.findViewById(R.id.vegNonVegRadioGroup);
        languageRadioGroup = (RadioGroup) view.findViewById(R.id.languageRadioGroup);
        selectCategoryBtn = (Button) view.findViewById(R.id.selectCategoryBtn);
        categoryTV = (TextView) view.findViewById(R.id.categoryTV);
        nextTV = (TextView) view.findViewById(R.id.nextTV);
        nextLayout = (RelativeLayout) view.findViewById(R.id.nextLayout);
        descriptionTV = (TextView) view.findViewById(R.id.descriptionTV);
        descriptionET = (EditText) view.findViewById(R.id.descriptionET);
        keywordTV = (TextView) view.findViewById(R.id.keywordTV);
        keywordET = (EditText) view.findViewById(R.id.keywordET);
        sharedpreferences = (this.getActivity()).getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        // When nothing is stored, these fall back to a guest token and the name "GUEST", so the
        // category request always has values to send.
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
        engRadioBtn.setTypeface(type);
        hinRadioBtn.setTypeface(type);
        kanRadioBtn.setTypeface(type);
        descriptionTV.setTypeface(type_bold);
        descriptionET.setTypeface(type);
        categorySelectedTV.setTypeface(type);
        languageTV.setTypeface(type_bold);
        categoryTV.setTypeface(type_bold);
        otherDetailsTV.setTypeface(type_bold);
        nextTV.setTypeface(type);
        keywordTV.setTypeface(type_bold);
        keywordET.setTypeface(type);
        inflaterObj = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The form stays hidden until categories are available, either fetched by the task's
        // SUCCESS branch or already held when returning from step two.
        scrollView.setVisibility(View.GONE);
        // Maps the two stored flags to the request value. Neither or both set gives "Both"; for
        // example isVeg=true with isNonVeg=false gives "Y", and isVeg=false with isNonVeg=true
        // gives "N".
        if (!isVeg && !isNonVeg) {
            isVegStr = "Both";
        } else if (isVeg && isNonVeg) {
            isVegStr = "Both";
        } else if (isVeg) {
            isVegStr = "Y";
        } else {
            isVegStr = "N";
        }
        // On return from step two the shared category list already holds the fetched entries and
        // their selections. Fetching again would append them a second time, so the summary is just
        // redrawn and the form shown.
        if (UploadRecipe.backFromUploadFragment2) {
            updateCategoryText();
            scrollView.setVisibility(View.VISIBLE);
        } else {
            /*
            call category web
             */
            getCategoryTask = new GetCategoryAsynctask(getActivity());
            // Parameter order matters: doInBackground reads params[0] as the URL, then user name,
            // access token and diet filter.
            getCategoryTask.execute(URLS.GET_CATEGORIES_URL, userName, accessToken, isVegStr);
        }
        // Keeps isVegSelected in step with the veg/non-veg radio group; it is copied into the
        // shared recipe only when Next passes validation.
        vegNonVegRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.vegRadioBtn) {
                    isVegSelected = "Y";
                }
                if (checkedId == R.id.nonVegRadioBtn) {
                    isVegSelected = "N";
                }
            }
        });
        // Each checked language id sets selectedLanguage to its name. An id matching none of the
        // three leaves the previous value.
        languageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.engRadioBtn) {
                    selectedLanguage = "English";
                }
                if (checkedId == R.id.hinRadioBtn) {
                    selectedLanguage = "Hindi";
                }
                if (checkedId == R.id.kanRadioBtn) {
                    selectedLanguage = "Kannada";
                }
            }
        });


        // Both overrides cast the row view to TextView to apply the regular font, so
        // spinner_layout_upload_recipe must have a TextView as its root. The drop-down rows get
        // the same font even though they use the platform layout.
        ArrayAdapter<String> difficultyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout_upload_recipe, Constants.DIFFICULTY_LEVEL) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(type);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(type);
                return v;
            }
        };
        difficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        difficultyLevelSpinr.setAdapter(difficultyAdapter);
        // Selection 0 makes the first entry of each level array the value sent if the user changes
        // nothing.
        difficultyLevelSpinr.setSelection(0);

        ArrayAdapter<String> spicyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout_upload_recipe, Constants.SPICY_LEVEL) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(type);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(type);
                return v;
            }
        };
        spicyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spicyLevelSpinr.setAdapter(spicyAdapter);
        spicyLevelSpinr.setSelection(0);

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleET.getText().toString();
                int serves, prepTime, cookTime;
                // The spinners always have a selected item after setSelection(0), so
                // getSelectedItem is not null here. Every entry of Constants.SPICY_LEVEL must
                // parse as an int or this line throws.
                String difficultyLevel = difficultyLevelSpinr.getSelectedItem().toString();
                int spicyLevel = Integer.parseInt(spicyLevelSpinr.getSelectedItem().toString());
                String keywords = keywordET.getText().toString();
                // Every check runs even after one fails, so all empty fields show their error at
                // once along with the category toast. Only emptiness is checked, not the numeric
                // range.
                boolean isAllSuccess = true;
                if (title.length() == 0) {
                    titleET.setError("Please enter title");
                    isAllSuccess = false;
                }
                if (noOfPersonsET.getText().toString().length() == 0) {
                    noOfPersonsET.setError("Please enter no of servings");
                    isAllSuccess = false;
                }
                if (preparationTimeET.getText().toString().length() == 0) {
                    preparationTimeET.setError("Please enter preparation time");
                    isAllSuccess = false;
                }
                if (cookingTimeET.getText().toString().length() == 0) {
                    cookingTimeET.setError("Please enter cooking time");
                    isAllSuccess = false;
                }
                // This blocks Next until categories have loaded and at least one is marked
                // selected. An empty list counts as nothing selected.
                if (!isCategorySelected()) {
                    Toast.makeText(getActivity(), "Please select at least one category", Toast.LENGTH_SHORT).show();
                    isAllSuccess = false;
                }
                // Only on full success are the values parsed and written into the shared recipe
                // object that later steps read. After that the host activity swaps in the
                // description fragment.
                if (isAllSuccess) {
                    // An empty description is stored as an empty string, so shortDesc is never
                    // left unset after this step.
                    UploadRecipe.UPLOADRECIPE.shortDesc = descriptionET.getText().toString().length() == 0 ? "" : descriptionET.getText().toString();
                    serves = Integer.parseInt(noOfPersonsET.getText().toString());
                    prepTime = Integer.parseInt(preparationTimeET.getText().toString());
                    cookTime = Integer.parseInt(cookingTimeET.getText().toString());
                    UploadRecipe.UPLOADRECIPE.title = "";
                    UploadRecipe.UPLOADRECIPE.title = title;
                    UploadRecipe.UPLOADRECIPE.serves = 0;
                    UploadRecipe.UPLOADRECIPE.serves = serves;
                    UploadRecipe.UPLOADRECIPE.prepTime = 0;
                    UploadRecipe.UPLOADRECIPE.prepTime = prepTime;
                    UploadRecipe.UPLOADRECIPE.cookTime = 0;
                    UploadRecipe.UPLOADRECIPE.cookTime = cookTime;
                    UploadRecipe.UPLOADRECIPE.difficultyLevel = "";
                    UploadRecipe.UPLOADRECIPE.difficultyLevel = difficultyLevel;
                    UploadRecipe.UPLOADRECIPE.spicyLevel = 0;
                    UploadRecipe.UPLOADRECIPE.spicyLevel = spicyLevel;
                    UploadRecipe.UPLOADRECIPE.isVeg = "";
                    UploadRecipe.UPLOADRECIPE.isVeg = isVegSelected;
                    UploadRecipe.UPLOADRECIPE.selectedLanguage = "";
                    UploadRecipe.UPLOADRECIPE.selectedLanguage = selectedLanguage;
                    UploadRecipe.UPLOADRECIPE.keywords = "";
                    UploadRecipe.UPLOADRECIPE.keywords = keywords;
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "isVeg: " + isVegSelected);
                        Log.e(Constants.TAG, "difficultyLevel: " + difficultyLevel);
                        Log.e(Constants.TAG, "spicyLevel: " + spicyLevel);
                        Log.e(Constants.TAG, "selectedLanguage: " + selectedLanguage);
                        Log.e(Constants.TAG, "keywords: " + keywords);
                    }
                    ((UploadRecipe) getActivity()).changeTo2DescriptionFragment();
                }
            }
        });


        selectCategoryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCategoryDialog();
            }
        });


        return view;
    }


    /**
     * Scans the shared category list and stops at the first entry whose selected flag is set. It
     * returns false for an empty list, for example before the fetch has finished.
     */
    public boolean isCategorySelected() {
        boolean isCategorySelected = false;
        for (int i = 0; i < UploadRecipe.UPLOADRECIPE.recipeCategory.size(); i++) {
            if (UploadRecipe.UPLOADRECIPE.recipeCategory.get(i).getIsSelected()) {
                isCategorySelected = true;
                break;
            }
        }
        return isCategorySelected;
    }

    /**
     * Shows the shared category list in a dialog. The Cancel and Submit handlers both only dismiss
     * it, so the dismiss listener runs the same refresh either way. Nothing here restores earlier
     * selections when Cancel is pressed.
     */
    public void showCategoryDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.list_custom_dialog);
        dialog.setTitle(Html.fromHtml("<font color='#000000'>All Category</font>"));
        ListView categoryList = (ListView) dialog.findViewById(R.id.allCategoryList);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
        Button submitBtn = (Button) dialog.findViewById(R.id.submitBtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();


            }
        });

        // The listener also fires on a back press or an outside tap, not just the two buttons, so
        // the summary text always matches the list after the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateCategoryText();
            }
        });
        // The adapter gets the shared list itself, and updateCategoryText later reads each entry's
        // selected flag from that same list.
        categoryList.setAdapter(new DialogCategoryAdapter(getActivity(), UploadRecipe.UPLOADRECIPE.recipeCategory));
        dialog.show();

    }


    /**
     * Sets the step title each time the fragment resumes.
     */
    public void onResume() {
        super.onResume();
        ((UploadRecipe) getActivity()).setToolbarTitle("Upload Recipe (1/4)");
        // A task that onPause cancelled never reaches onPostExecute, so the form would stay
        // hidden. A new instance is built because an AsyncTask can only be executed once.
        if (getCategoryTask != null && getCategoryTask.isCancelled()) {
            getCategoryTask = new GetCategoryAsynctask(getActivity());
            getCategoryTask.execute(URLS.GET_CATEGORIES_URL, userName, accessToken, isVegStr);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels with interrupt only while the task is pending or running. A finished task is
        // left alone, so onResume does not fetch again.
        if (getCategoryTask != null && getCategoryTask.getStatus() != AsyncTask.Status.FINISHED) {
            getCategoryTask.cancel(true);
        }
    }

    /**
     * Rebuilds the summary from the shared list in list order, with each selected name followed by
     * ", ". For example, with "Soup" and "Dessert" selected, the text is the heading, a line
     * break, then "Soup, Dessert, ". If nothing is selected the label is hidden.
     */
    public void updateCategoryText() {
        categorySelectedTV.setVisibility(View.VISIBLE);
        String category = "";
        for (int j = 0; j < UploadRecipe.UPLOADRECIPE.recipeCategory.size(); j++) {
            if (UploadRecipe.UPLOADRECIPE.recipeCategory.get(j).getIsSelected()) {
                category += UploadRecipe.UPLOADRECIPE.recipeCategory.get(j).getCategory() + ", ";
            }
        }
        if (category.equals("")) {
            categorySelectedTV.setVisibility(View.GONE);
        } else {
            categorySelectedTV.setVisibility(View.VISIBLE);
            categorySelectedTV.setText(Html.fromHtml("Selected Categories<br>" + category));
        }
    }

    /*
     This asynctask is used to get categories from server...
     getCategory web call
      */

    public class GetCategoryAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Raw response body from the POST. It stays null when the request throws, and those paths
         * return before parsing.
         */
        String JsonResponse = null;
        Context mContext;
        JSONObject jObject;
        /**
         * Every return path of doInBackground sets this before returning, and onPostExecute
         * switches on it to choose the reaction.
         */
        protected Constants.ServerResult result;

        /*
        method to get result of asynctask
         */
        public Constants.ServerResult getResult() {
            return this.result;
        }

        GetCategoryAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        /*
        method to do initial loading steps before asynctask execution
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the progress overlay covers the form
            // while categories load.
            progressLayout.setVisibility(View.VISIBLE);
        }

        /*
        method to send request and parse JSON response
         */
        @Override
        protected String doInBackground(String... params) {
            // With no connection the request is never built and onPostExecute shows the no-network
            // alert.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }
            // Request fields are built from the execute arguments: index 1 user name, 2 access
            // token, 3 diet filter.
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("userName", params[1]);
            dataMap.put("accessToken", params[2]);
            dataMap.put("isVeg", params[3]);
            HTTPPostNewRequest request = new HTTPPostNewRequest(params[0], dataMap);
            try {
                JsonResponse = request.ExecPOSTRequest();
            } catch (SocketTimeoutException localTimeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UploadRecipeFragment1 : " + "timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UploadRecipeFragment1" + ":  localException " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
            JsonParser jsonParser = new JsonParser(JsonResponse);
            try {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UploadRecipeFragment1" + " JsonResponse: " + JsonResponse);
                jsonParser.parserResponseHeader();
                // Building a JSONObject from the body makes a response that is not a JSON object
                // land in the JSONException branch, which is treated as a connection error.
                jObject = new JSONObject(JsonResponse);
                // Cleared before filling so that a rerun after cancellation does not stack a
                // second copy of the categories in the staging list.
                arrCategory.clear();
                // An error code of 1 from the response header is the only success case. Any other
                // code takes the server-message path with PHP_ERROR.
                if (jsonParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    arrCategory.addAll(jsonParser.parseCategories());
                    // The server message is returned on success too, but the SUCCESS branch of
                    // onPostExecute does not read it.
                    return jsonParser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "UploadRecipeFragment1" + ": Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();
                }
            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "UploadRecipeFragment1" + ": Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }
        }

        /*
        method to take action on basis of response from doBackgroundTask
         */
        @Override
        protected void onPostExecute(final String resultStr) {
            // Hides the overlay first for every outcome. Only SUCCESS then reveals the form, so
            // after a timeout the screen stays empty behind the alert.
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case TIME_OUT_ERROR:
                    // Utils.warningAlertDialog returns a TextView whose tag holds its Dialog,
                    // which is why each click handler reads the dialog from view.getTag().
                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                // For connection and parse failures, dismissing the alert also finishes the host
                // activity and leaves the upload flow.
                case SERVER_CONNECTION_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Dialog dialog = (Dialog) view.getTag();
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                    break;
                case NO_NETWORK_CONNECTION:
                    Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Dialog dialog = (Dialog) view.getTag();
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                    break;
                // Shows the server's own message. The dismiss listener checks the text rather than
                // the button, so any way of closing the alert triggers it.
                case PHP_ERROR:
                    TextView alertTV = Utils.warningAlertDialog(mContext, resultStr);
                    Dialog alertDialog = (Dialog) alertTV.getTag();
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Matching is case-insensitive on the exact message; on a match the
                            // user is logged out and sent to the home page with argument 1.
                            if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(UploadRecipeFragment1.this.getActivity());
                                Activity_Start.homePage(UploadRecipeFragment1.this.getActivity(), 1);
                            }
                        }
                    });
                    alertTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                // Copies the staged categories into the shared recipe only on a first visit. If
                // the flag is set, the shared list already holds them, and adding again would
                // duplicate every entry.
                case SUCCESS:
                    scrollView.setVisibility(View.VISIBLE);
                    if (!UploadRecipe.backFromUploadFragment2) {
                        UploadRecipe.UPLOADRECIPE.recipeCategory.addAll(arrCategory);
                        categorySelectedTV.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
