/*
 * Binds a list of Category objects to RecyclerView cards, each showing a name, a background image
 * and an icon loaded through the shared ImageLoader singleton. The constructor loads two
 * typefaces, reads the user profile from UserController once and builds two display option sets:
 * rounded with placeholders for backgrounds, bare for icons. onBindViewHolder passes each category
 * to its holder's bind. bind decides whether a premium category is locked for the current user and
 * stores the category and lock flag for the click listener. Callers register that listener and may
 * swap the user with setUser.
 */
package com.bririlor.inshake.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    private Context mContext;
    private List<Category> mList;
    private Typeface fontAwesome;
    private Typeface fontRobotoMedium;
    private LayoutInflater mLayoutInflater;
    private OnCategoryItemClickListener mOnCategoryClickListener;
    private UserController mUserController;
    private User mUser;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions options2;

    public CategoriesAdapter(Context context, List<Category> lists){
        mContext = context;
        mList = lists;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fontAwesome = Typeface.createFromAsset(context.getAssets(), "fontawesome_webfont.ttf");
        fontRobotoMedium = Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf");

        if (mUserController == null){
            mUserController = new UserController();
        }

        // The profile is read once here; later role changes reach the adapter only through
        // setUser.
        mUser = mUserController.getUserProfile();

        // Used below for the corner radius, which casts density to int before multiplying: density
        // 2.75 gives 2 * 8 = 16 px, density 1.5 gives 8 px.
        float density = context.getResources().getDisplayMetrics().density;

        imageLoader = ImageLoader.getInstance();
        // Background options: fondo2 stands in while loading, on failure and for an empty URI.
        // Images are cached in memory and on disk, decoded as RGB_565 (half the bytes per pixel of
        // ARGB_8888) and drawn with rounded corners.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.fondo2)
                .showImageOnFail(R.drawable.fondo2)
                .showImageOnLoading(R.drawable.fondo2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer((int) density * 8))
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();
        // Icon options: no placeholder at any stage and memory cache only, so after the reset a
        // missing or failed icon leaves the view empty.
        options2 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .showImageOnLoading(null)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // item views itself.
        View view = mLayoutInflater.inflate(R.layout.model_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }



    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCategory, tvLockIcon;
        private ImageView ivIcon, ivBackground;
        private FrameLayout flLocked;
        private RelativeLayout rlCategiry;
        private Category mCategory;
        /**
         * Lock state of the category last bound to this holder; decideShowOrHide recomputes it on
         * each bind and the click listener reports it.
         */
        private boolean locked = false;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            tvCategory = (TextView) itemView.findViewById(R.id.textView_category);
            tvLockIcon = (TextView) itemView.findViewById(R.id.textView_icon);
            flLocked = (FrameLayout) itemView.findViewById(R.id.framelayout_locked);
            rlCategiry = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_category);
            ivIcon = (ImageView) itemView.findViewById(R.id.imageView_icon);
            ivBackground = (ImageView) itemView.findViewById(R.id.imageView_background);

            tvLockIcon.setTypeface(fontAwesome);
            tvCategory.setTypeface(fontRobotoMedium);

            // Set once per holder, the listener reads mCategory and locked at click time, so it
            // reports whatever the latest bind stored; with no listener registered a tap does
            // nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnCategoryClickListener != null){
                        mOnCategoryClickListener.onCatgoryItemClick(mCategory, locked);
                    }
                }
            });

        }

        /**
         * A category is locked only when it is premium and the user is missing or has the role
         * "user" in any case, so role "ADMIN" unlocks a premium card while role "User" or no
         * profile locks it. Each branch sets locked, both icon views, the lock frame and the
         * background, so a recycled holder keeps nothing from its previous card.
         */
        private void decideShowOrHide(Category category){

            if (category.getPremium()){
                if(mUser!=null && !mUser.getRole().equalsIgnoreCase("user")){
                    locked=false;
                    ivIcon.setVisibility(View.VISIBLE);
                    flLocked.setVisibility(View.GONE);
                    tvLockIcon.setVisibility(View.GONE);
                    rlCategiry.setBackgroundResource(R.drawable.category_background);
                } else {
                    rlCategiry.setBackgroundResource(R.drawable.category_background);
                    flLocked.setVisibility(View.VISIBLE);
                    ivIcon.setVisibility(View.GONE);
                    tvLockIcon.setVisibility(View.VISIBLE);
                    locked = true;
                }
            } else {
                locked=false;
                ivIcon.setVisibility(View.VISIBLE);
                flLocked.setVisibility(View.GONE);
                tvLockIcon.setVisibility(View.GONE);
                rlCategiry.setBackgroundResource(R.drawable.category_background);
            }
        }

        /**
         * Every category gets the lock check; only categories with an icon key get images. Both
         * keys go through Constants lookups, and a null result skips that image load.
         */
        public void bind(Category category){
            mCategory = category;
            tvCategory.setText(category.getName());
            if(category.getIcon()!=null) {
                decideShowOrHide(category);
                String icon = category.getIcon();
                String pathIconUri = Constants.getListImagesWhite(icon);
                String iconUri = Constants.getIconPathByKeyWhite(icon);
                if(pathIconUri!=null) {
                    imageLoader.displayImage(pathIconUri, ivBackground, options);
                }
                if(iconUri!=null) {
                    imageLoader.displayImage(iconUri, ivIcon, options2);
                }
            } else {
                // A card without an icon key gets a plain background color and no images, also
                // when its holder showed another category before.
                decideShowOrHide(category);
                imageLoader.displayImage(null, ivBackground, options2);
                imageLoader.displayImage(null, ivIcon, options2);
                // Runs after decideShowOrHide so this color replaces the drawable background that
                // call just set.
                rlCategiry.setBackgroundColor(mContext.getResources().getColor(R.color.category_background));
            }
        }


    }

    public void setOnCategoryClickListener(OnCategoryItemClickListener ccl){
        mOnCategoryClickListener = ccl;
    }

    public interface OnCategoryItemClickListener{
        void onCatgoryItemClick(Category category, Boolean locked);
    }

    /**
     * Only rows bound after this call see the new user; cards already on screen keep their lock
     * state until they are rebound.
     */
    public void setUser(User user){
        mUser = user;
    }
}
