/*
 * Shows one grid card per category: its name, a "N RECIPES" count, a category image and up to five
 * recipe images, with a "view more" link that opens the category's details. The adapter keeps its
 * own list copied from the constructor argument; changeData replaces its contents wholesale and
 * delete removes one row with a removal animation. The typefaces and the inflater are built once
 * in the constructor and shared by every view holder, which reads them as an inner class. Each
 * image slot falls back to the ic_stub image when its path is null, blank or the text "null".
 */
package hdt.com.hungryaarrecipes.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.bean.CategoriesBean;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.URLS;

import java.util.ArrayList;

public class CategoriesRecyclerAdapter extends RecyclerView.Adapter<CategoriesRecyclerAdapter.MyViewHolder>
{
    private final Activity context;
    /**
     * The constructor and changeData copy the caller's elements into this list, so later changes
     * to the caller's list do not reach the adapter. The element objects themselves are shared.
     */
    ArrayList<CategoriesBean> arrCategories = new ArrayList<>();
    Typeface type_bold, type;
    String userName, accessToken;
    LayoutInflater inflater;

    /**
     * The fonts are loaded here, before any MyViewHolder exists, because the holder constructor
     * applies type and type_bold to its text views.
     */
    public CategoriesRecyclerAdapter(Activity context, ArrayList<CategoriesBean> arrCategories, String userName, String accessToken)
    {
        this.context = context;
        this.arrCategories.addAll(arrCategories);
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        this.userName = userName;
        this.accessToken = accessToken;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * position must lie in 0 to size-1, or ArrayList.remove throws. notifyItemRemoved lets
     * RecyclerView animate just this row and shift the later ones without rebinding them.
     */
    public void delete(int position) {  //removes the row
        arrCategories.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Clears and refills the same list object rather than assigning the argument, so the adapter
     * never holds the caller's list. notifyDataSetChanged then rebinds all visible rows.
     */
    public void changeData(ArrayList<CategoriesBean> arrCategories)
    {
        this.arrCategories.clear();
        this.arrCategories.addAll(arrCategories);
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View convertView = inflater.inflate(R.layout.categories_griditem, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(convertView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        holder.recipeNameTV.setText(arrCategories.get(position).getCategory());
        // The count is concatenated as it is, so 12 shows as "12 RECIPES".
        holder.noOfRecipeTV.setText(arrCategories.get(position).getNoOfRecipes() + " RECIPES");
        // A path counts as present only if it is non-null, not blank after trimming and not the
        // text "null" in any case. The category image then loads from IMAGE_BASE_URL plus the
        // stored path unchanged, with ic_stub shown while loading and on error.
        if (arrCategories.get(position).getImagePath() != null && !arrCategories.get(position).getImagePath().trim().equals("") && !arrCategories.get(position).getImagePath().equalsIgnoreCase("null"))
        {
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + arrCategories.get(position).getImagePath())
                    .placeholder(R.mipmap.ic_stub)
                    .error(R.mipmap.ic_stub)
                    .into(holder.categoryImg);

        }
        else
        {
            // The stub is set explicitly because holders are recycled; without it the row would
            // keep the image of the category previously bound to this holder.
            holder.categoryImg.setImageResource(R.mipmap.ic_stub);
        }

        holder.viewMoreTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the details of the category at this row's current adapter position.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) return;
                Activity_Start.categoryDetails(context, arrCategories.get(current).getCategoryId(), arrCategories.get(current).getCategory());
            }
        });

        // getRecipeImages() is indexed from 0 to 4 below, so each category must carry at least
        // five entries, or List.get throws during binding. Entry 0 feeds mainImg with the full
        // stored path.
        if (arrCategories.get(position).getRecipeImages().get(0)!= null && !arrCategories.get(position).getRecipeImages().get(0).trim().equals("") && !arrCategories.get(position).getRecipeImages().get(0).equalsIgnoreCase("null"))
        {
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + arrCategories.get(position).getRecipeImages().get(0))
                    .placeholder(R.mipmap.ic_stub)
                    .error(R.mipmap.ic_stub)
                    .into(holder.mainImg);
        }
        else
        {
            holder.mainImg.setImageResource(R.mipmap.ic_stub);
        }

        if (arrCategories.get(position).getRecipeImages().get(1)!= null && !arrCategories.get(position).getRecipeImages().get(1).trim().equals("") && !arrCategories.get(position).getRecipeImages().get(1).equalsIgnoreCase("null"))
        {
         // The thumbnail slots use only the second segment of the stored path. For example,
         // "recipes/abc.jpg" splits into ["recipes", "abc.jpg"] and loads IMAGE_BASE_URL +
         // RECIPE_IMAGE_SMALL_BASE_URL + "abc.jpg". "a/b/c.jpg" would use "b", and a path with no
         // slash gives one segment and falls back to the stub.
         String[] sample = arrCategories.get(position).getRecipeImages().get(1).split("/");
            if(sample.length>1)
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.RECIPE_IMAGE_SMALL_BASE_URL +sample[1])
                    .placeholder(R.mipmap.ic_stub)
                    .error(R.mipmap.ic_stub)
                    .into(holder.rightImg1);
            else
                holder.rightImg1.setImageResource(R.mipmap.ic_stub);

        }
        else
        {
            holder.rightImg1.setImageResource(R.mipmap.ic_stub);
        }

        if (arrCategories.get(position).getRecipeImages().get(1)!= null && !arrCategories.get(position).getRecipeImages().get(1).trim().equals("") && !arrCategories.get(position).getRecipeImages().get(1).equalsIgnoreCase("null"))
        {
            String[] sample = arrCategories.get(position).getRecipeImages().get(1).split("/");
            if(sample.length>1)
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.RECIPE_IMAGE_SMALL_BASE_URL +sample[1])
                    .placeholder(R.mipmap.ic_stub)
                    .error(R.mipmap.ic_stub)
                    .into(holder.rightImg1);
            else
                holder.rightImg1.setImageResource(R.mipmap.ic_stub);
        }
        else
        {
            holder.rightImg1.setImageResource(R.mipmap.ic_stub);
        }

        // Entry 2 goes to leftImg1, entry 3 to rightImg2 and entry 4 to leftImg2, each with the
        // same present-path test and second-segment rule as entry 1.
        if (arrCategories.get(position).getRecipeImages().get(2)!= null && !arrCategories.get(position).getRecipeImages().get(2).trim().equals("") && !arrCategories.get(position).getRecipeImages().get(2).equalsIgnoreCase("null"))
        {
            String[] sample = arrCategories.get(position).getRecipeImages().get(2).split("/");
            if(sample.length>1)
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.RECIPE_IMAGE_SMALL_BASE_URL +sample[1])
                    .placeholder(R.mipmap.ic_stub)
                    .error(R.mipmap.ic_stub)
                    .into(holder.leftImg1);
            else
                holder.leftImg1.setImageResource(R.mipmap.ic_stub);
        }
        else
        {
            holder.leftImg1.setImageResource(R.mipmap.ic_stub);
        }

        if (arrCategories.get(position).getRecipeImages().get(3)!= null && !arrCategories.get(position).getRecipeImages().get(3).trim().equals("") && !arrCategories.get(position).getRecipeImages().get(3).equalsIgnoreCase("null"))
        {
            String[] sample = arrCategories.get(position).getRecipeImages().get(3).split("/");
            if(sample.length>1)
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.RECIPE_IMAGE_SMALL_BASE_URL +sample[1])
                    .placeholder(R.mipmap.ic_stub)
                    .error(R.mipmap.ic_stub)
                    .into(holder.rightImg2);
            else
                holder.rightImg2.setImageResource(R.mipmap.ic_stub);
        }
        else
        {
            holder.rightImg2.setImageResource(R.mipmap.ic_stub);
        }

        if (arrCategories.get(position).getRecipeImages().get(4)!= null && !arrCategories.get(position).getRecipeImages().get(4).trim().equals("") && !arrCategories.get(position).getRecipeImages().get(4).equalsIgnoreCase("null"))
        {
            String[] sample = arrCategories.get(position).getRecipeImages().get(4).split("/");
            if(sample.length>1)
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.RECIPE_IMAGE_SMALL_BASE_URL +sample[1])
                    .placeholder(R.mipmap.ic_stub)
                    .error(R.mipmap.ic_stub)
                    .into(holder.leftImg2);
            else
                holder.leftImg2.setImageResource(R.mipmap.ic_stub);

        }
        else
        {
            holder.leftImg2.setImageResource(R.mipmap.ic_stub);
        }

    }

    @Override
    public int getItemCount()
    {
        return arrCategories.size();
    }

    /**
     * This is a non-static inner class so it can read the adapter's typefaces. The view lookups
     * happen once per inflated row, and onBindViewHolder only sets content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView recipeNameTV, noOfRecipeTV, viewMoreTV;
        ImageView categoryImg, leftImg1, leftImg2, rightImg1, rightImg2, mainImg;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            recipeNameTV = (TextView)itemView.findViewById(R.id.recipeName);
            recipeNameTV.setTypeface(type_bold);
            noOfRecipeTV = (TextView)itemView.findViewById(R.id.numberOfrecipe);
            noOfRecipeTV.setTypeface(type);
            viewMoreTV = (TextView)itemView.findViewById(R.id.viewMoreTV);
            viewMoreTV.setTypeface(type);
            categoryImg = (ImageView)itemView.findViewById(R.id.categoryImg);
            leftImg1 = (ImageView)itemView.findViewById(R.id.leftImg1);
            leftImg2 = (ImageView)itemView.findViewById(R.id.leftImg2);
            rightImg1 = (ImageView)itemView.findViewById(R.id.rightImg1);
            rightImg2 = (ImageView)itemView.findViewById(R.id.rightImg2);
            mainImg = (ImageView)itemView.findViewById(R.id.mainImg);
        }
    }

}
