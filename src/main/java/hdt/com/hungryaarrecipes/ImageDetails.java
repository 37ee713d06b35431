/*
 * Shows a single recipe image full screen in a TouchImageView, using the relative path passed in
 * the intent.
 */
package hdt.com.hungryaarrecipes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.utils.TouchImageView;
import hdt.com.hungryaarrecipes.utils.URLS;

public class ImageDetails extends AppCompatActivity {


    TouchImageView recipeImageView;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_details);

        imagePath = getIntent().getExtras().getString("imagePath");
        recipeImageView = (TouchImageView) findViewById(R.id.imageView);
        // The path is appended to the image base URL, and the stub drawable is shown while loading
        // and if loading fails.
        Picasso.with(this).load(URLS.IMAGE_BASE_URL + imagePath)
                .placeholder(R.mipmap.ic_stub)
                .error(R.mipmap.ic_stub).into(recipeImageView);

    }
}
