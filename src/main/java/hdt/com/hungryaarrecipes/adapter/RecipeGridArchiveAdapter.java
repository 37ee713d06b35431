/*
 * Binds a list of recipe beans to RecyclerView cards, and draws the last list entry as a footer
 * that shows a pagination spinner while loadingFlag is set. The hosting screen feeds pages through
 * changeData, which swaps the old footer placeholder for the new items plus a fresh empty
 * placeholder. It also pushes login, credential, favourite and loading state in through the small
 * setter methods. onBindViewHolder fills each card, loads images with Picasso and attaches click
 * handlers that read the row index from view tags. Tapping the favourite area starts
 * MakeFavoriteAsynctask, which posts to the server off the main thread, updates the shared bean
 * and the row's views, shows any error dialog and rebinds the list.
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.BeanRecipes;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.Large_ImagePopup;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter class to bind data to RecyclerView
 */

public class RecipeGridArchiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * List held by the adapter; the constructor copies the caller's entries into it, and
     * onBindViewHolder treats whatever sits at the last index as the footer row rather than a
     * recipe.
     */
    ArrayList<BeanRecipes> arrLatest = new ArrayList<>();

    private final Activity context;
    /**
     * The regular and bold fonts are read from assets once here; the regular face is applied to
     * every card's text views, and both are handed to the login dialog.
     */
    Typeface type,type_bold;
    LayoutInflater inflater;
    String userName,accessToken,platform;
    /**
     * isLoggedInFlag decides whether a favourite tap sends a request or shows the login dialog;
     * loadingFlag decides whether the footer row's spinner is visible when that row is bound.
     */
    boolean isLoggedInFlag,loadingFlag;

    /**
     * Time of the last accepted tap on a title or card, in elapsedRealtime milliseconds, shared by
     * both listeners so one debounce window covers them together.
     */
    private long mLastClickTime=0;


    /**
     * View type codes; getItemViewType returns POST_TYPE for every position.
     */
    private int POST_TYPE = 1;
    private int AD_TYPE=2;

    /**
     * Keeps the activity for Picasso, dialogs, popups and screen launches, and starts with
     * loadingFlag true so a footer bound before any status change shows its spinner.
     */
    public RecipeGridArchiveAdapter(Activity context, ArrayList<BeanRecipes> latest,String userName,String accessToken,boolean isLoggedInFlag, String platform) {


        this.context = context;
        this.arrLatest.addAll(latest);
        type=Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold=Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");

        this.userName=userName;
        this.accessToken=accessToken;
        this.isLoggedInFlag=isLoggedInFlag;
        this.platform=platform;

        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag=true;

    }

    /**
     * Appends a page of results. Example: with [A, B, footer] and a page [C, D], the old footer is
     * removed, giving [A, B], then C and D are added and a new empty bean is appended, giving [A,
     * B, C, D, footer]. On an empty list nothing is removed first.
     */
    public void changeData(ArrayList<BeanRecipes> latest)
    {
        if(arrLatest.size()>0)
            arrLatest.remove(arrLatest.size()-1);

        arrLatest.addAll(latest);

        // The empty bean is never filled; it only occupies the last index so onBindViewHolder
        // draws the spinner row there.
        BeanRecipes recipes=new BeanRecipes();
        arrLatest.add(recipes);
        notifyDataSetChanged();

    }

    /**
     * Only stores the flag; the footer's spinner changes the next time that row is bound, for
     * example after changeData or another notifyDataSetChanged.
     */
    public void changeLoadingStatus(Boolean loadingFlag)
    {
        this.loadingFlag=loadingFlag;
    }

    public void changeLoginflag(boolean flag)
    {
        this.isLoggedInFlag=flag;
    }

    /**
     * Adjusts the bean at position without any server call: isFav 1 adds one to the favourite
     * count, and any other value subtracts one. The count text is set to the plain number, so 7
     * becomes 8 and "8". The whole list is then rebound.
     */
    public void changeFavStatus(int position,int isFav)
    {
        arrLatest.get(position).setIsFav(isFav);


        if(isFav==1)
        {
            int count=arrLatest.get(position).getNoOfFavorites()+1;
            arrLatest.get(position).setNoOfFavorites(count);
            arrLatest.get(position).setFavCountStr("" + count);
        }
        else
        {
            int count=arrLatest.get(position).getNoOfFavorites()-1;
            arrLatest.get(position).setNoOfFavorites(count);
            arrLatest.get(position).setFavCountStr("" + count);
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the values sent with later favourite requests; tasks already started keep the
     * values they were given.
     */
    public void updateCredentials(String userName,String accessToken)
    {
        this.userName=userName;
        this.accessToken=accessToken;
    }


    /**
     * Removing a row shifts every later index down by one; position must lie between 0 and size
     * minus 1, or ArrayList.remove throws.
     */
    public void delete(int position) { //removes the row
        arrLatest.remove(position);
        notifyItemRemoved(position);
        // The rows after it are bound again, so their position tags follow.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is not consulted: every row, footer included, is inflated from the same layout,
        // and the footer hides its card at bind time.
        View itemView = inflater.inflate(R.layout.latest_list_item, parent, false);

        return new MyViewHolder(itemView);

    }

    /**
     * Holds a card's views, looked up once per inflated row; the pagination spinner lives in the
     * same layout as the card, so one holder serves both recipe rows and the footer.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CardView recipeListCV;
        ImageView foodImg,authorImg,favImg;
        TextView foodNameTV,authorName,favTV,viewCountTV;
        ProgressBar paginationProgress,latest_favProgressBar;
        LinearLayout favLayout;


        public MyViewHolder(View view) {
            super(view);

            recipeListCV = (CardView)view.findViewById(R.id.recipeListCV);
            foodImg=(ImageView)view.findViewById(R.id.foodImg);
            authorImg=(ImageView)view.findViewById(R.id.authorImg);
            foodNameTV=(TextView)view.findViewById(R.id.foodNameTV);
            foodNameTV.setTypeface(type);
            favTV =(TextView)view.findViewById(R.id.latest_NoOfFavTV);
            favTV.setTypeface(type);
            authorName=(TextView)view.findViewById(R.id.authorNameTV);
            authorName.setTypeface(type);
            viewCountTV = (TextView)view.findViewById(R.id.viewCountTV);
            viewCountTV.setTypeface(type);
            favImg=(ImageView)view.findViewById(R.id.latest_favImg);
            paginationProgress = (ProgressBar) view.findViewById(R.id.progressent);
            favLayout=(LinearLayout)view.findViewById(R.id.latest_favLayout);
            latest_favProgressBar=(ProgressBar)view.findViewById(R.id.latest_favProgressBar) ;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Every holder takes this branch, because getItemViewType returns POST_TYPE for each
        // position.
        if(holder.getItemViewType() != AD_TYPE) {
            final MyViewHolder recipeHolder = (MyViewHolder) holder;
            // The last index is the footer: the card is hidden, and the spinner shows only while
            // loadingFlag is true.
            if(position==arrLatest.size()-1)
            {
                recipeHolder.recipeListCV.setVisibility(View.GONE);
                if(loadingFlag)
                    recipeHolder.paginationProgress.setVisibility(View.VISIBLE);
                else
                    recipeHolder.paginationProgress.setVisibility(View.GONE);
            }
            else
            {
                // A recycled view may have been the footer before, so the card is shown and the
                // spinner hidden explicitly.
                recipeHolder.recipeListCV.setVisibility(View.VISIBLE);
                recipeHolder.paginationProgress.setVisibility(View.GONE);
                recipeHolder.foodNameTV.setText(arrLatest.get(position).getHeading());
                recipeHolder.favTV.setText(""+arrLatest.get(position).getFavCountStr());
                recipeHolder.viewCountTV.setText("" + arrLatest.get(position).getViewsStr());

                recipeHolder.authorName.setText(arrLatest.get(position).getAuthorName());
                // The enabled state comes from the bean, which the favourite tap clears and
                // onPostExecute sets again, so a rebind in between keeps the area disabled while a
                // request runs.
                if(arrLatest.get(position).getIsEnabledStatus())
                    recipeHolder.favLayout.setEnabled(true);
                else
                    recipeHolder.favLayout.setEnabled(false);

                if(arrLatest.get(position).getIsFav()==1)
                    recipeHolder.favImg.setImageResource(R.mipmap.list_item_like_s);
                else
                    recipeHolder.favImg.setImageResource(R.mipmap.list_item_like);


                // A null path, an empty path or the literal text "null" in any case shows the stub
                // image without a network load.
                if((arrLatest.get(position).getImagePath()!=null)&&(!arrLatest.get(position).getImagePath().equalsIgnoreCase("null")) && (!arrLatest.get(position).getImagePath().equals(""))) {


                    // Only the segment after the first slash is used. Example: "folder/dish.jpg"
                    // splits into two parts and loads IMAGE_BASE_URL +
                    // GRID_RECIPE_IMAGE_MEDIUM_BASE_URL + "dish.jpg". A path with no slash gives
                    // one part and falls back to the stub, and segments after a second slash are
                    // dropped.
                    String[] urlPath = (arrLatest.get(position).getImagePath()).split("/");

                    if(urlPath.length>1) {
                        Picasso
                                .with(context)
                                .load(URLS.IMAGE_BASE_URL + URLS.GRID_RECIPE_IMAGE_MEDIUM_BASE_URL + urlPath[1])
                                .placeholder(R.mipmap.ic_stub)
                                .error(R.mipmap.ic_stub)
                                .into(recipeHolder.foodImg);
                    }
                    else
                    {
                        recipeHolder.foodImg.setImageResource(R.mipmap.ic_stub);
                    }
                }
                else
                {
                    recipeHolder.foodImg.setImageResource(R.mipmap.ic_stub);
                }

                // Same rule for the author picture, with the small profile prefix and default_pic
                // in place of the stub.
                if((arrLatest.get(position).getAuthorProfilePic()!=null) && (!arrLatest.get(position).getAuthorProfilePic().equals("")) && (!arrLatest.get(position).getAuthorProfilePic().equalsIgnoreCase("null"))) {
                    String[] urlPath = (arrLatest.get(position).getAuthorProfilePic()).split("/");
                    if(urlPath.length>1) {

                        Picasso
                                .with(context)
                                .load(URLS.IMAGE_BASE_URL + URLS.PROFILE_IMAGE_SMALL_BASE_URL + urlPath[1])
                                .placeholder(R.mipmap.ic_stub)
                                .error(R.mipmap.ic_stub)
                                .into(recipeHolder.authorImg);

                    }
                    else
                    {
                        recipeHolder.authorImg.setImageResource(R.mipmap.default_pic);
                    }
                }
                else
                {
                    recipeHolder.authorImg.setImageResource(R.mipmap.default_pic);
                }


                // Each listener reads the row index from the view's tag at click time, and the tag
                // is reset on every bind, so a recycled view acts on the row it currently shows.
                recipeHolder.favLayout.setTag(position);
                recipeHolder.favLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();

                        if (isLoggedInFlag) {

                            // Both the view and the bean are disabled, so a second tap, even after
                            // a rebind, cannot start another request before the first one
                            // finishes.
                            recipeHolder.favLayout.setEnabled(false);
                            arrLatest.get(pos).setIsEnabledStatus(false);
                            // isFav 0 sends the make request and any other value sends the undo
                            // request; doInBackground reads the four arguments as URL, user name,
                            // token and action.
                            if (arrLatest.get(pos).getIsFav() == 0) {
                                new RecipeGridArchiveAdapter.MakeFavoriteAsynctask(context, pos, recipeHolder.favImg, recipeHolder.favTV, recipeHolder.latest_favProgressBar).execute(URLS.MAKE_FAVOURITE_URL, userName, accessToken, "make");
                            } else {

                                new RecipeGridArchiveAdapter.MakeFavoriteAsynctask(context, pos, recipeHolder.favImg, recipeHolder.favTV, recipeHolder.latest_favProgressBar).execute(URLS.UNDO_FAVOURITE_URL, userName, accessToken, "undo");
                            }
                        }
                        else
                        {
                            // Logged-out users get the login prompt instead of a request.
                            Utils.loginAlertDialog(context,110692,type,type_bold);
                        }
                    }
                });

                recipeHolder.authorImg.setTag(position);
                recipeHolder.authorImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        // A missing author picture uses the same null, empty or "null" test as
                        // binding and shows a toast.
                        if((arrLatest.get(pos).getAuthorProfilePic()==null) || (arrLatest.get(pos).getAuthorProfilePic().equalsIgnoreCase("null")) || (arrLatest.get(pos).getAuthorProfilePic().equals("")) )
                        {
                            Toast.makeText(context, Constants.NO_IMAGE,Toast.LENGTH_SHORT).show();
                        }

                        else {

                            // The stored path is passed unchanged, without the base URL prefixes
                            // used for the thumbnail.
                            openImgPopUp(arrLatest.get(pos).getAuthorProfilePic());

                        }
                    }
                });
                recipeHolder.authorName.setTag(position);
                recipeHolder.authorName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int pos = (int) v.getTag();

                        Activity_Start.authorDetails(context, arrLatest.get(pos).getAuthorId(), arrLatest.get(pos).getAuthorName(),"",0);
                    }
                });

                recipeHolder.foodNameTV.setTag(position);
                // A long press on the title copies a link built from the recipe heading and id.
                recipeHolder.foodNameTV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = (int) v.getTag();
                        Utils.copyRecipeLink(context,arrLatest.get(pos).getHeading(),arrLatest.get(pos).getRecipeId());
                        // Returning true consumes the long press, so the title's click listener
                        // does not also open the recipe.
                        return true;
                    }
                });
                recipeHolder.foodNameTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int pos = (int) v.getTag();
                        // mis-clicking prevention
                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime){
                            return;
                        }
                        // Taps within Constants.clickWaitingTime of the last accepted one are
                        // dropped; the timestamp is recorded only for accepted taps, so a burst of
                        // taps opens the recipe once.
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // The tapped index is published through Constants before the recipe screen
                        // opens.
                        Constants.SELECTED_ADAPTER_POS=pos;
                        Activity_Start.recipe(context, arrLatest.get(pos).getRecipeId(),arrLatest.get(pos).getHeading(),0);
                    }
                });

                recipeHolder.recipeListCV.setTag(position);
                // The whole card opens the recipe the same way as the title and shares its
                // debounce timestamp.
                recipeHolder.recipeListCV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int pos = (int) v.getTag();
                        // mis-clicking prevention
                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        Constants.SELECTED_ADAPTER_POS=pos;
                        Activity_Start.recipe(context, arrLatest.get(pos).getRecipeId(),arrLatest.get(pos).getHeading(),0);
                    }
                });
            }

        }
    }

    /**
     * Sends a make or undo favourite request for one row and shows the outcome. onPreExecute shows
     * the row's small spinner, doInBackground posts the request and records a ServerResult, and
     * onPostExecute reads that result to update the row's views or show a dialog, then re-enables
     * the row and rebinds the list.
     */
    public class MakeFavoriteAsynctask extends AsyncTask<String,Void,String> {

        /**
         * Set on every return path of doInBackground and read by onPostExecute to choose its
         * branch.
         */
        protected Constants.ServerResult result;
        String JsonResponse=null;
        JSONObject jObject;
        Context mContext;
        int position;
        BeanRecipes recipe;
        ImageView favImg;
        TextView favTV;
        ProgressBar latest_favProgressBar;



        MakeFavoriteAsynctask(Context  mContext, int position, ImageView favImg, TextView favTV, ProgressBar latest_favProgressBar)
        {
            this.mContext=mContext;
            this.position=position;
            // The bean is captured now, so the server result is written to this object even if
            // rows are later added or removed and position no longer points to it.
            this.recipe = arrLatest.get(position);
            this.favImg=favImg;
            this.favTV=favTV;
            this.latest_favProgressBar=latest_favProgressBar;
        }

        public Constants.ServerResult getResult() {
            return this.result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            latest_favProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... Strings) {

            // Without a connection no request is made; the null return leaves the message empty
            // and the no-network dialog is shown.
            if(!Utils.isConnected(mContext))
            {
                result= Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // The recipe id comes from the captured bean and the platform from the adapter field,
            // not from the execute arguments.
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("userName",Strings[1]);

            postDataParams.put("accessToken",Strings[2]);
            postDataParams.put("recipeId",recipe.getRecipeId());
            postDataParams.put("platform",platform);

            HTTPPostNewRequest httpPostRequest = new HTTPPostNewRequest(Strings[0],postDataParams);

            try
            {
                JsonResponse = httpPostRequest.ExecPOSTRequest();
            }
            catch (SocketTimeoutException e)
            {
                // A timeout is caught before the general handler, so it maps to TIME_OUT_ERROR
                // rather than SERVER_CONNECTION_ERROR.
                if(Constants.SHOW_LOG)
                    Log.e(Constants.TAG,"RecipeGridRecyclerAdapter MakeFavourite : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            }
            catch (Exception localException)
            {
                // Any other failure of the request counts as a server connection error.
                if(Constants.SHOW_LOG)
                    Log.e(Constants.TAG,"RecipeGridRecyclerAdapter MakeFavorite:  localException"+localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

            JsonParser jsonParser = new JsonParser(JsonResponse);

            try
            {
                if(Constants.SHOW_LOG)
                    Log.e(Constants.TAG,"RecipeGridRecyclerAdapter MakeFavorite JsonResponse: "+JsonResponse);
                // The response header supplies the error code and message; if the body is not
                // valid JSON, the JSONException handler below maps it to a server connection
                // error.
                jsonParser.parserResponseHeader();
                jObject=new JSONObject(JsonResponse);


                // Error code 1 means the server accepted the change; any other code is reported as
                // PHP_ERROR with the server's message.
                if(jsonParser.getErrorCode()==1)
                {
                    result= Constants.ServerResult.SUCCESS;

                    // The local bean follows the action that was sent, not a count from the
                    // server. Example: make with 4 favourites sets isFav 1 and count 5, and the
                    // display text comes from JsonParser.parsefavCount(5).
                    if(Strings[3].equals("make"))
                    {
                        recipe.setIsFav(1);

                        int count=recipe.getNoOfFavorites()+1;
                        recipe.setNoOfFavorites(count);
                        recipe.setFavCountStr(JsonParser.parsefavCount(count));
                    }
                    else
                    {
                        recipe.setIsFav(0);

                        int count=recipe.getNoOfFavorites()-1;
                        recipe.setNoOfFavorites(count);
                        recipe.setFavCountStr(JsonParser.parsefavCount(count));
                    }

                    // The server message is returned on success too, but the SUCCESS branch does
                    // not display it.
                    return jsonParser.getErrorMessage();

                }
                else
                {
                    if(Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "RecipeGridRecyclerAdapter MakeFavorite: Failed");
                    result= Constants.ServerResult.PHP_ERROR;
                    return jsonParser.getErrorMessage();

                }

            }
            catch (JSONException e)
            {
                if(Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "RecipeGridRecyclerAdapter MakeFavorite: Couldn't get any data from the url JSON EXCEPTION"+e.getMessage());
                result= Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        /**
         * Runs on the main thread and updates the views that belonged to the tapped row when the
         * task was created.
         */
        @Override
        protected void onPostExecute(final String resultStr) {

            latest_favProgressBar.setVisibility(View.GONE);
            // Re-enabled for every outcome, so a failed request leaves the row tappable again
            // after the rebind below.
            recipe.setIsEnabledStatus(true);

            switch (this.getResult()) {

                case SUCCESS:

                    // The heart image and count are set from the bean that doInBackground updated.
                    if(recipe.getIsFav()==0)
                        favImg.setImageResource(R.mipmap.list_item_like);
                    else
                        favImg.setImageResource(R.mipmap.list_item_like_s);

                    favTV.setText (""+recipe.getFavCountStr());
                    break;
                case NO_NETWORK_CONNECTION:
                    // warningAlertDialog returns a text view whose tag holds its dialog; tapping
                    // the text dismisses that dialog.
                    TextView tvInfo=Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);

                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alert= (Dialog) v.getTag();
                            alert.dismiss();

                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alert= (Dialog) v.getTag();
                            alert.dismiss();
                        }
                    });

                    break;

                case PHP_ERROR:

                    // The server's message is shown unchanged. Dismissing the dialog logs the user
                    // out and returns to the home page only when the message equals "Access Token
                    // invalid", ignoring case.
                    TextView alert=Utils.warningAlertDialog(mContext, resultStr);

                    ((Dialog) alert.getTag()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (resultStr.equalsIgnoreCase("Access Token invalid")) {

                                    Utils.logout((Activity) mContext);
                                    Activity_Start.homePage((Activity) mContext, 1);

                                }
                            }
                        });

                    alert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alert= (Dialog) v.getTag();
                            alert.dismiss();
                        }
                    });

                    break;

                case TIME_OUT_ERROR:

                    Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog alert= (Dialog) v.getTag();
                            alert.dismiss();
                        }
                    });
                    break;
            }

            // Rebinds every row so the favourite area picks up the re-enabled bean state.
            notifyDataSetChanged();

        }
    }


    /**
     * Every position, footer included, reports POST_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        return POST_TYPE;
    }

    /**
     * Passes the image path to Large_ImagePopup under the "imageURL" key and shows it through the
     * activity's fragment manager without a tag.
     */
    public void openImgPopUp(String ImageUrl)
    {

        Bundle args = new Bundle();
        args.putString("imageURL",ImageUrl);

        Large_ImagePopup ImagePopup= new Large_ImagePopup();
        ImagePopup.setArguments(args);
        ImagePopup.show(context.getFragmentManager(), null);

    }

    /**
     * Counts the footer placeholder too, so once changeData has run this is one more than the
     * number of recipes shown.
     */
    @Override
    public int getItemCount() {
        return arrLatest.size();
    }

}
