/*
 * Fourth and last step of a recipe upload flow: the user picks a gallery image or takes a photo,
 * crops it to a square, sees it previewed, and then sends the shared recipe object with that photo
 * to the server, either for review or as a draft. The photo path runs from uploadImgDialog through
 * takePicture or openGallery, which ask for missing permissions and are retried from
 * onRequestPermissionsResult, into onActivityResult, which lands every image in the static
 * mFileTemp, then performCrop, and finally back into onActivityResult, where the cropped file is
 * shown and isPhotoAdded is set. UploadPhotoInsertTask serializes UploadRecipe.UPLOADRECIPE on a
 * background thread, posts it with mFileTemp, and turns the server reply into navigation or a
 * warning dialog. State shared beyond this class includes mFileTemp, UploadRecipe.UPLOADRECIPE,
 * UploadRecipe.FragmentPos, Constants.TEMP_PHOTO_FILE_NAME and LandingScreen.isStatusChanged.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import eu.janmuller.android.simplecropimage.CropImage;

import hdt.com.hungryaarrecipes.InternalStorageContentProvider;
import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.UploadRecipe;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.HTTPPostNewRequest;
import hdt.com.hungryaarrecipes.utils.JsonParser;
import hdt.com.hungryaarrecipes.utils.MyMarshMallowPermissions;
import hdt.com.hungryaarrecipes.utils.URLS;
import hdt.com.hungryaarrecipes.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import static hdt.com.hungryaarrecipes.utils.Constants.SHOW_LOG;
import static hdt.com.hungryaarrecipes.utils.Constants.TAG;
import static hdt.com.hungryaarrecipes.utils.Constants.TEMP_PHOTO_FILE_NAME;
import static hdt.com.hungryaarrecipes.utils.Utils.isConnected;

public class UploadRecipeFragment4 extends Fragment {
    ImageView uploadImg1;
    TextView chooseFile1TV, saveAndPublishTV, uploadPhotoTV, saveAsDraftTV, cancelTV
            , progressTV;
    String accessToken, userId, userName;
    SharedPreferences sharedpreferences;
    Typeface type, type_bold;
    /**
     * The three request codes are distinct, so onActivityResult can tell whether the camera, the
     * gallery or the crop screen returned.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final int REQUEST_CODE_GALLERY = 0x1;

    /**
     * One file serves as camera output, gallery copy target, crop input and upload attachment. It
     * is static, so it outlives a recreated view, which is why onCreateView only picks a new name
     * when it is null or the view is fresh.
     */
    public static File mFileTemp;
    MyMarshMallowPermissions marshMallowPermission;
    /**
     * Becomes true only when a crop returns a path. It blocks publishing without a photo and is
     * also handed to the upload request, while drafts go out whether it is set or not.
     */
    Boolean isPhotoAdded = false;
    RelativeLayout progressLayout;
    /**
     * Holds the most recently started upload so onDestroyView can cancel it.
     */
    UploadPhotoInsertTask uploadTask;
    String imageFileNametotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_recipe4_image, container,
                false);
        // Records in the host activity that step 4 of the flow is showing.
        UploadRecipe.FragmentPos = 4;
        if (SHOW_LOG)

            Log.e(TAG, "hdt.com.hungryaarrecipes.fragment - UploadRecipeFragment4");
        uploadImg1 = (ImageView) v.findViewById(R.id.uploadImg);
        uploadPhotoTV = (TextView) v.findViewById(R.id.uploadPhotoTV);
        chooseFile1TV = (TextView) v.findViewById(R.id.chooseFile1TV);
        saveAndPublishTV = (TextView) v.findViewById(R.id.saveAndPublishTV);
        saveAsDraftTV = (TextView) v.findViewById(R.id.saveAsDraftTV);
        cancelTV = (TextView) v.findViewById(R.id.cancelTV);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progressLayout);
        progressTV = (TextView) v.findViewById(R.id.progressTV);
        // When nothing is stored, the name falls back to "GUEST" and the user id to an empty
        // string, and these values go straight into the upload.
        sharedpreferences = getActivity().getSharedPreferences("HungrYaarRecipesPrefs", Context.MODE_PRIVATE);
        userName = sharedpreferences.getString("username", "GUEST");
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userId = sharedpreferences.getString("userId", "");

        type = Typeface.createFromAsset(getActivity()
                        .getAssets(),
                "font/" + "Lato-Regular.ttf");

        type_bold = Typeface.createFromAsset(getActivity()
                        .getAssets(),
                "font/" + "Lato-Bold.ttf");

        uploadPhotoTV.setTypeface(type);
        chooseFile1TV.setTypeface(type);
        saveAndPublishTV.setTypeface(type_bold);
        saveAsDraftTV.setTypeface(type_bold);
        cancelTV.setTypeface(type_bold);
        progressTV.setTypeface(type);

        // openGallery and takePicture query this helper before launching any intent and use it to
        // request whatever is missing.
        marshMallowPermission = new MyMarshMallowPermissions(UploadRecipeFragment4.this);

        // Each fresh screen gets a new name of the form "JPEG_" + yyyyMMdd_HHmmss + "_.jpeg"; a
        // recreated view keeps the existing file. This writes the shared Constants field, and two
        // screens created within the same second get the same name.
        if (savedInstanceState == null || mFileTemp == null) {
        TEMP_PHOTO_FILE_NAME = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + ".jpeg";
        // The same mounted-storage check is repeated in takePicture, so the camera is pointed at
        // this file only when it sits on external storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
            imageFileNametotal = mFileTemp.getName();
        } else {
            mFileTemp = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
            imageFileNametotal = mFileTemp.getName();
        }
        }
        // Both branches above already set the name. This line also covers a recreated view, where
        // the block is skipped and the existing static file is kept.
        imageFileNametotal = mFileTemp.getName();


        chooseFile1TV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImgDialog();
            }
        });

        saveAndPublishTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing requires a cropped photo. Without one, only the toast appears and no
                // task starts.
                boolean chk = true;
                if (!isPhotoAdded) {
                    Toast.makeText(getActivity(), "please add the recipe image", Toast.LENGTH_SHORT).show();
                    chk = false;
                }

                if (chk) {
                    uploadTask = new UploadPhotoInsertTask(getActivity());
                    // params[0] is the endpoint and params[1] the status that doInBackground
                    // writes into the recipe before serializing it.
                    uploadTask.execute(URLS.UPLOAD_RECIPE, Constants.RECIPE_STATUS_UNDER_REVIEW);
                }
            }
        });

        saveAsDraftTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Drafts skip the photo check. With no photo, isPhotoAdded is still false when it
                // reaches the request.
                uploadTask = new UploadPhotoInsertTask(getActivity());
                uploadTask.execute(URLS.UPLOAD_RECIPE, Constants.RECIPE_STATUS_SAVED_AS_DRAFTS);


            }
        });

        cancelTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Yes" finishes the whole host activity, which drops every step of the recipe.
                // "Cancel" has a null listener, so it only closes the dialog.
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
                deleteDialog
                        .setMessage("Are you sure you want to discard recipe?");
                deleteDialog.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                getActivity().finish();
                            }
                        });
                deleteDialog.setNegativeButton("Cancel", null);
                deleteDialog.show();
            }
        });


        return v;
    }

    @Override
    public void onResume() {
        // Sets the title each time the step becomes visible, so returning from the camera, gallery
        // or crop screen shows it again.
        super.onResume();
        ((UploadRecipe) getActivity())
                .setToolbarTitle("Upload Recipe (4/4)");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) keeps onPostExecute from running, so no dialog or navigation follows once
        // the view is destroyed.
        if (uploadTask != null)
            uploadTask.cancel(true);

    }

    public void uploadImgDialog() {
        // A title-less chooser. Both options start their flow first and then dismiss the dialog,
        // and the cancel button only dismisses it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_upload_img);


        RelativeLayout cameraLayout = (RelativeLayout) dialog.findViewById(R.id.cameraLayout);
        TextView galleryTV = (TextView) dialog.findViewById(R.id.galleryTV);
        TextView uploadImgTV = (TextView) dialog.findViewById(R.id.uploadImgHeaderTV);
        TextView cameraTV = (TextView) dialog.findViewById(R.id.cameraTV);
        RelativeLayout galleryLayout = (RelativeLayout) dialog.findViewById(R.id.galleryLayout);
        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setTypeface(type_bold);
        galleryTV.setTypeface(type);
        uploadImgTV.setTypeface(type_bold);
        cameraTV.setTypeface(type);
        cameraLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
                dialog.dismiss();
            }
        });


        galleryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                dialog.dismiss();
            }
        });

        cancel_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();
            }
        });

        dialog.show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only RESULT_OK is handled. A cancelled pick, photo or crop leaves the previous preview
        // and isPhotoAdded as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERY && imageReturnedIntent != null) {

                try {
                    // The picked content is copied into mFileTemp so the crop screen always works
                    // on a file path. Try-with-resources closes both streams before the crop
                    // starts, and any failure during the copy shows a toast and skips the crop.
                    try (InputStream inputStream = getActivity().getContentResolver().openInputStream(imageReturnedIntent.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, fileOutputStream);
                    }

                    performCrop();

                } catch (Exception e) {
                    if (SHOW_LOG)
                        Log.e(TAG, "Error while creating temp file", e);
                    Toast.makeText(getActivity(), "Unable to load the selected image", Toast.LENGTH_SHORT).show();
                }


            } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The camera was given mFileTemp (or the internal provider) as EXTRA_OUTPUT, so
                // the image is already in place and the returned intent is not needed.
                performCrop();


            } else if (requestCode == REQUEST_CODE_CROP_IMAGE && imageReturnedIntent != null) {

                // A null path means the crop produced no result, and the early return keeps the
                // old preview and flag.
                String path = imageReturnedIntent.getStringExtra("image-path");


                if (path == null) {

                    return;

                }


                // The preview is decoded from mFileTemp, the same path that performCrop handed to
                // the crop screen.
                Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                uploadImg1.setImageBitmap(bitmap);

                if (SHOW_LOG)
                    Log.d(TAG, "getpath " + mFileTemp.getPath() + " mfiletemp " + mFileTemp);
                isPhotoAdded = true;

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission request codes used by MyMarshMallowPermissions
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                if (SHOW_LOG)
                    Log.e(TAG, "Camera Permission not granted");
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                if (SHOW_LOG)
                    Log.e(TAG, "Gallery Permission not granted");
            }
        } else if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                if (SHOW_LOG)
                    Log.e(TAG, "Camera Permission not granted");
            }
        }
    }

    private void openGallery() {
        // Without permission, this call only requests it. The picker opens later through
        // onRequestPermissionsResult once code 2 is granted.
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
    }

    private void takePicture() {
        // The camera permission is checked first and storage second, and each check asks for at
        // most one missing permission per call.
        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        } else if (!marshMallowPermission.checkPermissionForExternalStorageCamera()) {
            marshMallowPermission.requestPermissionForExternalStorageCamera();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                Uri mImageCaptureUri = null;
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // With mounted storage, the camera writes the full-size image straight into
                    // mFileTemp, which performCrop then reads.
                    mImageCaptureUri = Uri.fromFile(mFileTemp);
                } else {
                    // No external storage: let the camera write through the internal content provider
                    mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                intent.putExtra("return-data", true);
                // If no camera app can handle the intent, ActivityNotFoundException is caught and
                // logged, and nothing else happens.
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                if (SHOW_LOG)
                    Log.d(TAG, "cannot take picture", e);
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. For example, 2500 bytes are written as
     * 1024, 1024 and then 452. Neither stream is flushed or closed here, so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void performCrop() {
        // Asks for a square 1:1 crop scaled to 600 by 600, reading mFileTemp. The result arrives
        // under REQUEST_CODE_CROP_IMAGE with an "image-path" extra.
        Intent cropIntent = new Intent(getActivity(), CropImage.class);
        cropIntent.putExtra("image-path", mFileTemp.getPath());
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 600);
        cropIntent.putExtra("outputY", 600);
        startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
    }

    // AsyncTask
    public class UploadPhotoInsertTask extends
            AsyncTask<String, Void, String> {

        String JsonResponse = "";
        /**
         * Every return path of doInBackground sets this before returning, and onPostExecute
         * switches on it.
         */
        protected Constants.ServerResult result;
        /**
         * Stays empty unless the server reports success. It then holds the id used to open the
         * uploaded recipe.
         */
        String recipeId = "";
        JSONObject jObject;
        String jsonString;
        /**
         * The activity passed at creation is used for the connectivity check and as the context
         * for the warning dialogs.
         */
        Context mContext;



        public UploadPhotoInsertTask(Context mContext) {
            this.mContext = mContext;
        }

        public Constants.ServerResult getResult() {
            return result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress overlay covers the screen from here until onPostExecute hides it first
            // thing.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // With no connection, no request is built and the UI gets NO_NETWORK_CONNECTION.
            if (!isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            }

            // Keeps only the categories whose isSelected flag is true, so the server receives just
            // the user's picks.
            ArrayList tempRecipeCategory = new ArrayList<>();

            for (int i = 0; i < UploadRecipe.UPLOADRECIPE.recipeCategory.size(); i++) {
                if (UploadRecipe.UPLOADRECIPE.recipeCategory.get(i).getIsSelected()) {
                    tempRecipeCategory.add(UploadRecipe.UPLOADRECIPE.recipeCategory.get(i));
                }
            }


            // The filtered set is placed in the shared UPLOADRECIPE only while it is serialized,
            // then the full list is put back. This runs on the background thread.
            ArrayList originalRecipeCategory = new ArrayList<>(UploadRecipe.UPLOADRECIPE.recipeCategory);
            UploadRecipe.UPLOADRECIPE.recipeCategory.clear();

            UploadRecipe.UPLOADRECIPE.recipeCategory.addAll(tempRecipeCategory);

            // The author id comes from preferences and is an empty string for a user who is not
            // logged in.
            UploadRecipe.UPLOADRECIPE.authorId=userId;

            UploadRecipe.UPLOADRECIPE.status=params[1];

            Gson gson = new Gson();
            jsonString = gson.toJson(UploadRecipe.UPLOADRECIPE);
            UploadRecipe.UPLOADRECIPE.recipeCategory.clear();
            UploadRecipe.UPLOADRECIPE.recipeCategory.addAll(originalRecipeCategory);



            if (SHOW_LOG)
                Log.e(TAG, "String json: " + jsonString);


            HTTPPostNewRequest htpp = new HTTPPostNewRequest(params[0]);



            try {
                // Sends the photo file, the recipe JSON, the user name, the access token and
                // isPhotoAdded together. A socket timeout maps to TIME_OUT_ERROR and any other
                // exception to SERVER_CONNECTION_ERROR.
                JsonResponse = htpp.ExecImagePOSTRequestMultipleUpload(mFileTemp,jsonString,userName,accessToken,isPhotoAdded);
            } catch (SocketTimeoutException e) {
                if (SHOW_LOG)
                    Log.e(TAG, "Account UploadPhotoInsertTask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return null;
            } catch (Exception e) {
                if (SHOW_LOG)
                    Log.e(TAG, "Account UploadPhotoInsertTask:  localException "
                            + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;

            }
            JsonParser jParser = new JsonParser(JsonResponse);

            try {
                if (SHOW_LOG)
                    Log.e(TAG, "Account UploadPhotoInsertTask JsonResponse: "
                            + JsonResponse);
                // An error code of 1 means success, and recipeId is then read from the top level
                // of the JSON. A success reply without recipeId throws JSONException and is
                // reported as SERVER_CONNECTION_ERROR.
                jParser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);

                if (jParser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    recipeId=jObject.getString("recipeId");
                } else {
                    if (SHOW_LOG)
                        Log.e(TAG,
                                "Account UploadPhotoInsertTask: Couldn't get any data from the url PHP Error");
                    result = Constants.ServerResult.PHP_ERROR;
                }
                // The server message is returned for both success and PHP error, but onPostExecute
                // uses it only in the PHP_ERROR case.
                return jParser.getErrorMessage();
            } catch (JSONException e) {
                if (SHOW_LOG)
                    Log.e(TAG,
                            "Account UploadPhotoInsertTask Couldn't get any data from the url Json Exception "
                                    + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return null;
            }

        }

        @Override
        protected void onPostExecute(final String resultStr) {

            progressLayout.setVisibility(View.GONE);
            // Each failure case shows a warning dialog. Utils.warningAlertDialog returns a
            // TextView whose tag is its Dialog, which is why the click handlers cast getTag() in
            // order to dismiss.
            switch (getResult()) {

                case SUCCESS:
                    TextView header1 = null;
                    Toast.makeText(getActivity(), "Recipe Uploaded", Toast.LENGTH_LONG).show();
                    // The flag tells the landing screen that the user's recipes have changed. The
                    // host activity is closed and the details of the new recipe are opened using
                    // recipeId.
                    LandingScreen.isStatusChanged = true;
                    getActivity().finish();
                    Activity_Start.recipeDetailsMyUploads(getActivity(), recipeId, true);
                    break;

                case NO_NETWORK_CONNECTION:
                    header1 = Utils.warningAlertDialog(mContext,
                            Constants.NO_NETWORK_CONNECTION);

                    header1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    return;
                case SERVER_CONNECTION_ERROR:
                    header1 = Utils.warningAlertDialog(mContext,
                            Constants.SERVER_CONNECTION_ERROR);

                    header1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    // Shows the server's own message. On dismiss, a message equal to "Access Token
                    // invalid" (ignoring case) logs the user out and sends them to the home page,
                    // and any other message just closes the dialog.
                    header1 = Utils.warningAlertDialog(mContext,resultStr);

                    ((Dialog) header1.getTag())
                            .setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (resultStr.equalsIgnoreCase("Access Token invalid")) {
                                        Utils.logout(getActivity());
                                        Activity_Start.homePage(getActivity(), 1);
                                    }

                                }
                            });

                    header1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((Dialog) v.getTag()).dismiss();

                        }
                    });

                    break;
                case TIME_OUT_ERROR:
                    header1 = Utils.warningAlertDialog(mContext,
                            Constants.TIME_OUT_ERROR);

                    header1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }

}
