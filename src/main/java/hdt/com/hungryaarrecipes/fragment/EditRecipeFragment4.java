/*
 * Lets the user replace a recipe's image and then send the edited recipe to the server as
 * published or as a draft. A new image goes through a fixed pipeline: it is written to the temp
 * file mFileTemp (copied from the gallery or written by the camera), cropped to a square, shown as
 * a preview, and marked by setting the shared isPhotoAdded flag. Publishing needs either that flag
 * or an image already on the server, while drafts skip the check. UploadPhotoInsertTask turns the
 * shared UPLOADRECIPE_EDIT object into JSON with Gson and posts it, with the file when one was
 * added, off the main thread. On success it closes the host activity; otherwise it shows a warning
 * dialog.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import hdt.com.hungryaarrecipes.EditRecipe;
import hdt.com.hungryaarrecipes.InternalStorageContentProvider;
import hdt.com.hungryaarrecipes.LandingScreen;
import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;
import hdt.com.hungryaarrecipes.utils.Constants.ServerResult;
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

import static android.app.Activity.RESULT_OK;
import static hdt.com.hungryaarrecipes.EditRecipe.UPLOADRECIPE_EDIT;
import static hdt.com.hungryaarrecipes.EditRecipe.isPhotoAdded;
import static hdt.com.hungryaarrecipes.utils.Constants.RECIPE_STATUS_SAVED_AS_DRAFTS;
import static hdt.com.hungryaarrecipes.utils.Constants.RECIPE_STATUS_UNDER_REVIEW;
import static hdt.com.hungryaarrecipes.utils.Constants.SHOW_LOG;
import static hdt.com.hungryaarrecipes.utils.Constants.TAG;
import static hdt.com.hungryaarrecipes.utils.Constants.TEMP_PHOTO_FILE_NAME;
import static hdt.com.hungryaarrecipes.utils.URLS.IMAGE_BASE_URL;

public class EditRecipeFragment4 extends Fragment{

	ImageView uploadImg1;
	TextView uploadPhotoTV,chooseFile1TV,saveAndPublishTV,saveAsDraftTV,cancelTV,progressTV;
	RelativeLayout progressLayout;

	/**
	 * Temp image file that every step reads or writes: the gallery copy, camera output, crop
	 * input, preview decode and upload. It is static, so all instances share it, and onCreateView
	 * reassigns it each time the view is built.
	 */
	public static File mFileTemp;
	/**
	 * These request codes let onActivityResult tell apart results from the gallery picker, the
	 * camera and the crop screen.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	Typeface type,type_bold;
	SharedPreferences sharedpreferences;
	String userName,accessToken,recipeId,userId;
	UploadPhotoInsertTask uploadTask;
	String imageFileNametotal;
	/**
	 * True when the recipe already has a server image, which lets it be published without picking
	 * a new photo.
	 */
	boolean isPhotoAlreadyPresent = false;
	/**
	 * Captured before the upload task overwrites UPLOADRECIPE_EDIT.status with the status being
	 * sent.
	 */
	String originalStatus = "";
	boolean isFromRecipeDetailsMyUploads;
	
	MyMarshMallowPermissions marshMallowPermission;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.edit_recipe4_image,
				container, false);		

		recipeId=getArguments().getString("recipeId");
		isFromRecipeDetailsMyUploads=getArguments().getBoolean("isFromRecipeDetailsMyUploads");

		// Stores the current step in a static on the host activity.
		EditRecipe.FragmentPos = 4;
		if(SHOW_LOG)
		Log.e(TAG, "hdt.com.hungryaarrecipes.fragment - EditRecipeFragment4");

		uploadImg1 = (ImageView) view.findViewById(R.id.uploadImg);

		uploadPhotoTV = (TextView) view.findViewById(R.id.uploadPhotoTV);
		chooseFile1TV = (TextView) view.findViewById(R.id.chooseFile1TV);
		saveAndPublishTV = (TextView) view.findViewById(R.id.saveAndPublishTV);
		saveAsDraftTV = (TextView) view.findViewById(R.id.saveAsDraftTV);
		cancelTV = (TextView) view.findViewById(R.id.cancelTV);

		progressLayout=(RelativeLayout)view.findViewById(R.id.progressLayout);
		progressTV=(TextView) view.findViewById(R.id.progressTV);

		sharedpreferences = getActivity().getSharedPreferences(
				"HungrYaarRecipesPrefs", getActivity().MODE_PRIVATE);		
		userName = sharedpreferences.getString("username", "GUEST");
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userId = sharedpreferences.getString("userId", "");

		type = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity()
				.getAssets(), "font/Lato-Bold.ttf");

		uploadPhotoTV.setTypeface(type);
		chooseFile1TV.setTypeface(type);
		saveAndPublishTV.setTypeface(type_bold);
		saveAsDraftTV.setTypeface(type_bold);
		cancelTV.setTypeface(type_bold);
		progressTV.setTypeface(type);

		marshMallowPermission = new MyMarshMallowPermissions(EditRecipeFragment4.this);

		// An empty smallImagePath means the recipe has no server image yet.
		if(UPLOADRECIPE_EDIT.smallImagePath.equals(""))
			isPhotoAlreadyPresent = false;
		else
			isPhotoAlreadyPresent = true;

		originalStatus = UPLOADRECIPE_EDIT.status;

		// The draft button appears only for recipes that are still drafts. Publishing always sends
		// the under-review status.
		if(originalStatus.equalsIgnoreCase(RECIPE_STATUS_SAVED_AS_DRAFTS))
			saveAsDraftTV.setVisibility(View.VISIBLE);
		else
			saveAsDraftTV.setVisibility(View.GONE);

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The name is shared through Constants and follows the pattern JPEG_yyyyMMdd_HHmmss_.jpeg,
		// with an underscore before the extension. Because of the per-second timestamp, each view
		// creation gets a new file name.
		TEMP_PHOTO_FILE_NAME = "JPEG_" + timeStamp + "_" + ".jpeg";

		// The temp file goes in external storage when it is mounted, otherwise in the app's
		// private files directory. takePicture makes the same check to choose how the camera
		// writes its output.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))			
		{		
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
			imageFileNametotal = mFileTemp.getName();
		}
		else
		{
			mFileTemp = new File(getActivity().getFilesDir(),
					TEMP_PHOTO_FILE_NAME);
			imageFileNametotal = mFileTemp.getName();		
		}

		//Display Photo From Server
		Picasso.with(getActivity()).load(IMAGE_BASE_URL + UPLOADRECIPE_EDIT.smallImagePath).placeholder(R.mipmap.ic_stub)
		.error(R.mipmap.ic_stub).into(uploadImg1);

		chooseFile1TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uploadImgDialog();
			}
		});

		saveAndPublishTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String photoUploadWarn = "Please upload the recipe image to publish this recipe";

				boolean isPassedPhoto = false;

				// isPhotoAdded only becomes true after a crop completes in onActivityResult. A
				// pick or capture that is cancelled halfway does not count.
				if(isPhotoAdded == true || isPhotoAlreadyPresent)
					isPassedPhoto = true;
				else{
					Toast.makeText(getActivity(), photoUploadWarn, Toast.LENGTH_LONG).show();
					isPassedPhoto = false;
				}

				if(isPassedPhoto)
				{
					// The task receives the flag's value at click time, so the request knows
					// whether to attach mFileTemp.
					uploadTask = new UploadPhotoInsertTask(getActivity(), isPhotoAdded);
					uploadTask.execute(URLS.EDIT_RECIPE, RECIPE_STATUS_UNDER_REVIEW);	
				}

			}
		});

		saveAsDraftTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadTask = new UploadPhotoInsertTask(getActivity(), isPhotoAdded);
				uploadTask.execute(URLS.EDIT_RECIPE, RECIPE_STATUS_SAVED_AS_DRAFTS);	
			}
		});

		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setMessage("Are you sure you want to discard the changes?");

				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Finishing the activity leaves without sending anything. The
								// "Cancel" button has a null listener, so it only closes the
								// dialog.
								getActivity().finish();
							}
						});

				builder.setNegativeButton("Cancel", null);

				builder.show();			
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((EditRecipe)getActivity()).setToolbarTitle("Edit Recipe (4/4)");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancelling the task stops onPostExecute from running, so no dialogs appear and finish()
		// is not called once the view is destroyed.
		if(uploadTask != null) 
			uploadTask.cancel(true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick, capture or crop returns here. The previous preview and isPhotoAdded
		// stay as they were.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) 
		{												
		case REQUEST_CODE_GALLERY:
			if (data != null) 
			{
				try {
					// The picked content is copied into mFileTemp because the crop screen is given
					// a file path, not a content Uri. Try-with-resources closes both streams
					// before the crop starts.
					try (InputStream inputStream = getActivity()
							.getContentResolver().openInputStream(data.getData());
						 FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
						copyStream(inputStream, fileOutputStream);
					}

					performCrop();
				} catch (Exception e) {
					if (SHOW_LOG)
						Log.e(TAG, "Error while creating temp file", e);
					Toast.makeText(getActivity(), "Unable to load the selected image", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case REQUEST_CODE_TAKE_PICTURE:
			// The camera was told to write straight to mFileTemp through EXTRA_OUTPUT, so the
			// returned intent is not needed here.
			performCrop();
			break;
		case REQUEST_CODE_CROP_IMAGE:		
			if(data != null)
			{
				String path = data.getStringExtra("image-path");
				// With no path in the result, the preview is not updated and the photo is not
				// marked as added.
				if (path == null) {

					return;
				}
				// This decodes mFileTemp instead of the returned path, which relies on the crop
				// screen saving its output over the file it was given.
				Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
				uploadImg1.setImageBitmap(bitmap);
				if (SHOW_LOG)
					Log.d(TAG, "getpath " + mFileTemp.getPath()
							+ " mfiletemp " + mFileTemp);
				isPhotoAdded = true;
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each case label must match the request code used when that permission was requested. On
		// a grant, the original action runs again, so the user does not have to tap it a second
		// time.
		switch (requestCode)
		{
			// camera permission
			case 3:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					takePicture();
				}
				else
				{
					if (SHOW_LOG)
						Log.e(TAG, "Camera Permission not granted");

				}

				break;
			}

			// gallery (external storage) permission
			case 2:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					openGallery();
				}
				else
				{
					if (SHOW_LOG)
						Log.e(TAG, "Gallery Permission not granted");

				}

				break;
			}

			// external storage permission for the camera
			case 4:
			{
				// takePicture asks for camera permission first and storage permission second. A
				// storage grant here re-enters takePicture, which now passes both checks and opens
				// the camera.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					takePicture();
				}
				else
				{
					if (SHOW_LOG)
						Log.e(TAG, "Camera Permission not granted");

				}

				break;
			}

		}
	}

	public void uploadImgDialog() {

		// A custom dialog without a title, offering camera, gallery or cancel. Each choice
		// dismisses the dialog after starting its action.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_upload_img);	

		RelativeLayout cameraLayout = (RelativeLayout) dialog
				.findViewById(R.id.cameraLayout);

		TextView mTextView = (TextView) dialog
				.findViewById(R.id.galleryTV);
		mTextView.setTypeface(type);

		TextView mTextView1 = (TextView) dialog
				.findViewById(R.id.uploadImgHeaderTV);
		mTextView1.setTypeface(type_bold);

		TextView mTextView2 = (TextView) dialog
				.findViewById(R.id.cameraTV);
		mTextView2.setTypeface(type);
		

		RelativeLayout galleryLayout = (RelativeLayout) dialog
				.findViewById(R.id.galleryLayout);
		Button cancel_button = (Button) dialog
				.findViewById(R.id.cancel_button);
		cancel_button.setTypeface(type_bold);

		cameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();

				dialog.dismiss();

			}
		});

		galleryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
													
					openGallery();				
				
				dialog.dismiss();

			}
		});

		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	private void openGallery()
	{
		// Without storage permission, this only sends the request. onRequestPermissionsResult
		// opens the gallery once it is granted.
		if(!marshMallowPermission.checkPermissionForExternalStorage())
		{
			marshMallowPermission.requestPermissionForExternalStorage();
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_PICK);				
			intent.setType("image/*");
			startActivityForResult(
					intent,
					REQUEST_CODE_GALLERY);
		}
	}

	private void takePicture()
	{
		if (!marshMallowPermission.checkPermissionForCamera()) {
			marshMallowPermission.requestPermissionForCamera();
		}
		else
		{
			// Checks camera permission and then storage permission. Each missing one sends a
			// request and returns, and the permission callback calls this method again.
			if(!marshMallowPermission.checkPermissionForExternalStorageCamera())
			{
				marshMallowPermission.requestPermissionForExternalStorageCamera();
			}
			else
			{
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					Uri mImageCaptureUri = null;
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						// With external storage mounted, the camera writes directly to the file
						// URI of mFileTemp.
						mImageCaptureUri = Uri.fromFile(mFileTemp);
					} else {
						// no external storage: let the camera write through the app's content provider
						mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
					}
					intent.putExtra(
							android.provider.MediaStore.EXTRA_OUTPUT,
							mImageCaptureUri);
					intent.putExtra("return-data", true);
					startActivityForResult(intent,
							REQUEST_CODE_TAKE_PICTURE);
				} catch (ActivityNotFoundException e) {
					if (SHOW_LOG)
						Log.d(TAG, "cannot take picture", e);
				}
			}
		}

	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1. For example, a 2500-byte image
	 * is copied as 1024, 1024 and 452 bytes. It does not close either stream, so the caller must
	 * close them.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Asks the crop screen for a 1:1 crop of mFileTemp, scaled to 600 by 600 pixels. The result
	 * comes back under REQUEST_CODE_CROP_IMAGE.
	 */
	private void performCrop() {
		Intent cropIntent = new Intent(getActivity(), CropImage.class);
		cropIntent.putExtra("image-path", mFileTemp.getPath());
		cropIntent.putExtra("scale", true);

		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);

		cropIntent.putExtra("outputX", 600);
		cropIntent.putExtra("outputY", 600);
		startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
	}


	/*
	 * Update Recipe Insert Task
	 */

	public class UploadPhotoInsertTask extends AsyncTask<String, Void, String> {

		/**
		 * Set on every return path of doInBackground, so onPostExecute can switch on it.
		 */
		protected ServerResult result;
		Context mContext;
		String JsonResponse = "";
		/**
		 * The value of isPhotoAdded when the task was created. It decides whether the request
		 * includes the file.
		 */
		Boolean isPhotoAddedAsync;
		JSONObject jObject;
		String jsonString;

		public UploadPhotoInsertTask(Context context, Boolean isPhotoAddedAsync) {
			this.mContext = context;
			this.isPhotoAddedAsync = isPhotoAddedAsync;
		}

		public ServerResult getResult() {
			return this.result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress overlay stays visible until onPostExecute hides it.
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... str) {

			if (!Utils.isConnected(mContext)) {
				result = ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}

			// Keeps only the selected categories, then replaces the shared list in place. Any
			// later run therefore sees only those categories.
			ArrayList recipeCategoryItem = new ArrayList<>();
			for(int i=0;i< UPLOADRECIPE_EDIT.recipeCategory.size();i++){
				if(UPLOADRECIPE_EDIT.recipeCategory.get(i).getIsSelected())
					recipeCategoryItem.add(UPLOADRECIPE_EDIT.recipeCategory.get(i));
			}

			UPLOADRECIPE_EDIT.recipeCategory.clear();
			UPLOADRECIPE_EDIT.recipeCategory.addAll(recipeCategoryItem);

			UPLOADRECIPE_EDIT.authorId = userId;
			UPLOADRECIPE_EDIT.status = str[1];

			// The author id and status are set on the shared object before it is turned into JSON,
			// so the server receives both.
			jsonString = new Gson().toJson(UPLOADRECIPE_EDIT);

			if (SHOW_LOG)
				Log.e(TAG, "String json: " + jsonString);

			HTTPPostNewRequest request = new HTTPPostNewRequest(str[0]);
			try {
				JsonResponse = request.ExecImagePOSTRequestMultipleEdit(mFileTemp, jsonString, userName, accessToken,
						isPhotoAddedAsync, recipeId);
			} catch (SocketTimeoutException timeOutException) {
				if (SHOW_LOG)
					Log.e(TAG, "Account UploadPhotoInsertTask : timeOutException");
				result = ServerResult.TIME_OUT_ERROR;
				return null;
			} catch (Exception localException) {
				if (SHOW_LOG)
					Log.e(TAG, "Account UploadPhotoInsertTask:  localException "
							+ localException.getMessage());
				result = ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

			JsonParser JsonParser = new JsonParser(JsonResponse);
			try {
				if (SHOW_LOG)
					Log.e(TAG, "Account UploadPhotoInsertTask JsonResponse: "
							+ JsonResponse);
				JsonParser.parserResponseHeader();
				// A response body that is not valid JSON throws JSONException here and is reported
				// as SERVER_CONNECTION_ERROR.
				jObject = new JSONObject(JsonResponse);

				// An error code of 1 means success. Either way, the server's message is passed to
				// onPostExecute as errorMsg.
				if (JsonParser.getErrorCode() == 1) {
					result = ServerResult.SUCCESS;
					return JsonParser.getErrorMessage();
				} else {
					if (SHOW_LOG)
						Log.e(TAG,
								"Account UploadPhotoInsertTask: Couldn't get any data from the url PHP Error");
					result = ServerResult.PHP_ERROR;
					return JsonParser.getErrorMessage();
				}

			} catch (JSONException localJSONException) {
				if (SHOW_LOG)
					Log.e(TAG,
							"Account UploadPhotoInsertTask Couldn't get any data from the url Json Exception "
									+ localJSONException.getMessage());
				result = ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}
		}

		@Override
		protected void onPostExecute(String errorMsg) {

			// The overlay is hidden for every outcome before the result is handled.
			progressLayout.setVisibility(View.GONE);

			switch (getResult()) {
				case SUCCESS: {
					Toast.makeText(getActivity(), "Recipe Uploaded", Toast.LENGTH_LONG).show();

					if(isFromRecipeDetailsMyUploads) {
						// This flips the flag rather than setting it to true, and it marks the
						// landing screen's status as changed.
						RecipesItemDetailsMyUploads.isRecipeEdited = !RecipesItemDetailsMyUploads.isRecipeEdited;
						LandingScreen.isStatusChanged = true;
					}
					getActivity().finish();
					break;
				}
				case NO_NETWORK_CONNECTION: {
					// Casting the tag to Dialog requires the view returned by warningAlertDialog
					// to carry its dialog as its tag.
					Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
								}
							});
					break;
				}
				case SERVER_CONNECTION_ERROR: {
					Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
								}
							});
					break;
				}
				case PHP_ERROR: {
					// An "Access Token invalid" message, compared case-insensitively, logs the
					// user out and opens the home page. The warning dialog is still shown
					// afterwards.
					if(errorMsg.equalsIgnoreCase("Access Token invalid")){
						Utils.logout(getActivity());
						Activity_Start.homePage(getActivity(), 1);
					}
					Utils.warningAlertDialog(mContext, errorMsg)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
								}
							});
					break;
				}

				case TIME_OUT_ERROR: {
					Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
								}
							});
					break;
				}
				default:
					break;
			}
		}

	}
}
