/*
 * Shows a swipeable, zoomable gallery of images passed in the launching intent as a list of
 * strings, each either an http URL or a local file path. onCreate picks a starting index, either
 * where the WEB_VIEW_URL extra sits in the list or from the "current position" extra. It then
 * drops local paths whose file is missing or empty and remaps that index onto the shorter list.
 * The inner adapter builds one page per remaining entry, loads it through Glide and offers a share
 * button for local files, while a page-change listener keeps the "n/total" text in step with the
 * pager.
 */
package com.obrivia.app.features.food;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.key.StringSignature;
import com.obrivia.app.mqtt.MqttConnectionManagerService;

import java.io.File;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import timber.log.Timber;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends AppCompatActivity
{

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.indicator)
    CircleIndicator circleIndicator;

    @BindView(R.id.textview_indicator)
    TextView textViewIndicator;

    /**
     * Raw list from the IMAGE_URLS extra; it is not filtered, and its size is the total shown in
     * the indicator text.
     */
    ArrayList<String> imageUrls;

    /**
     * Reassigned by each instantiateItem call for a local path, so it refers to whichever local
     * page the adapter built last, not to the page on screen.
     */
    private File mFile;

    private int position;

    private String fileUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        ButterKnife.bind(this);
        // Runs on every creation of this activity; if the service is already running, Android
        // delivers another start command to it rather than creating a second instance.
        startService(new Intent(this, MqttConnectionManagerService.class));
        Intent intent = getIntent();

        imageUrls = intent.getStringArrayListExtra("IMAGE_URLS");

        // When WEB_VIEW_URL is present it decides the start page and the "current position" extra
        // is ignored; if it cannot be matched, an error dialog is shown and the first entry is
        // used.
        if (intent.getStringExtra("WEB_VIEW_URL") != null)
        {
            fileUrl = intent.getStringExtra("WEB_VIEW_URL");
            if (fileUrl != null)
            {
                if (imageUrls.contains(fileUrl))
                {
                    File file = new File(fileUrl);
                    // Remote URLs are accepted unchecked, while a local path must name an
                    // existing, non-empty file; this is the same test the filtering loop below
                    // applies, so an accepted entry is kept in the pager.
                    if (fileUrl.startsWith("http"))
                        position = imageUrls.indexOf(fileUrl);
                    else {
                        if (file.exists() && file.length() > 0)
                            position = imageUrls.indexOf(fileUrl);
                        else
                        {
                            showMessage(getString(R.string.file_doesnot_exist_err_msg));
                            position = 0;
                        }
                    }
                } else
                {
                    showMessage(getString(R.string.file_doesnot_exist_err_msg));
                    position = 0;
                }
            } else {
                showMessage(getString(R.string.file_doesnot_exist_err_msg));
                position = 0;
            }
        } else {
            // Without WEB_VIEW_URL the caller passes the index directly; if that extra is absent
            // too, the field's current value 0 is kept.
            position = intent.getIntExtra("current position", position);
        }
        ArrayList<String> paths = new ArrayList<>();
        int startPage = 0;
        int index = 0;
        // Walks the entries once, keeping http URLs as given and local files as absolute paths,
        // and skipping local files that are missing or empty.
        for (String imageUrl : imageUrls) {
            // Counts how many entries were kept before the chosen one, which is its index in
            // paths. Example: entries [missing file, http URL, existing file] with position 2:
            // when index reaches 2, paths holds one item, so startPage is 1. A position past the
            // end leaves startPage at 0.
            if (index++ == position)
                startPage = paths.size();
            if (imageUrl != null && imageUrl.startsWith("http")) {
                paths.add(imageUrl);
            }
            else
            {
                File file = new File(imageUrl);
                if (file.exists() && file.length() > 0)
                    paths.add(file.getAbsolutePath());
            }
        }

        position = startPage;
        ImagesPagerAdapter adapter = new ImagesPagerAdapter(paths);
        viewPager.setAdapter(adapter);
        // position now indexes the filtered paths list.
        viewPager.setCurrentItem(position);
        // Shows a one-based page number over the size of imageUrls; position 1 in a three-entry
        // list gives "2/3".
        textViewIndicator.setText("" + (position + 1) + "/" + imageUrls.size());
        circleIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                textViewIndicator.setText("" + (viewPager.getCurrentItem() + 1) + "/" + imageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows a modal alert with a single OK button that only dismisses it; the activity stays open,
     * so the gallery remains usable after the error.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(ViewPagerActivity.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Its imageUrls field shadows the activity's field of the same name, so inside this class that
     * name means the filtered paths list passed in.
     */
    private class ImagesPagerAdapter extends PagerAdapter
    {
        ArrayList<String> imageUrls;
        int defaultIndex = 1;

        ImagesPagerAdapter(ArrayList<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        /**
         * Inflates layout_image_adapter, makes its PhotoView zoomable, and wires the share button
         * to the entry at index. It then attaches the layout to the container and returns it as
         * the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int index)
        {

            Timber.d(">>>> position");
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View viewLayout = inflater.inflate(R.layout.layout_image_adapter, container, false);
            PhotoView viewImage = viewLayout.findViewById(R.id.photoview);
            ImageButton shareButton = viewLayout.findViewById(R.id.share_button);
            viewImage.setZoomable(true);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing acts only on local paths; for URLs the button is hidden below, and a
                    // file deleted after the page was built produces the error dialog instead.
                    if (imageUrls.get(index)!=null && !imageUrls.get(index).startsWith("http"))
                    {
                        File file = new File(imageUrls.get(index));
                        if (file.exists())
                        {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");
                            Uri contentUri;
                            // The authority "com.myfileprovider." plus the package name must match
                            // a provider declared for this app, or getUriForFile throws; the
                            // read-grant flag lets the receiving app open the content URI.
                            contentUri = FileProvider.getUriForFile(ViewPagerActivity.this,"com.myfileprovider."+ getPackageName(),file);
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            share.putExtra(Intent.EXTRA_STREAM, contentUri);
                            startActivity(Intent.createChooser(share, "Share using Flochat"));
                        }
                        else
                        {
                            showMessage(getString(R.string.file_doesnot_exist_err_msg));
                        }
                    }
                }
            });

            if (imageUrls.get(index)!=null && imageUrls.get(index).startsWith("http")) {
                shareButton.setVisibility(View.GONE);
                viewImage.setOnLongClickListener(null);
                Glide.with(container.getContext())
                        .load(imageUrls.get(index))
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                        .into(viewImage);
            } else {
                mFile = new File(imageUrls.get(index));
                // A file that is missing or empty at this point leaves the PhotoView blank rather
                // than loading anything.
                if (!mFile.exists() || mFile.length() <= 0)
                    ;
                else {
                    // The last-modified time is passed as the Glide signature, which is part of
                    // the cache key, so a file rewritten at the same path is reloaded instead of
                    // being served from cache.
                    Glide.with(container.getContext())
                            .load(imageUrls.get(index))
                            .apply(new RequestOptions().placeholder(R.drawable.placeholder)
                            .signature(new StringSignature(mFile.lastModified())))
                            .into(viewImage);
                }
            }

            container.addView(viewLayout);
            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
