package com.obrivia.app.features.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obrivia.app.R;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.stitch.StitchImageProcessingActivity;
import com.obrivia.app.models.stitch.BitmapBoundaries;
import com.obrivia.app.models.stitch.StitchFilterObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** MED-2: the stitch camera hands its collage to the editor; a sticker is added and the picture saved. */
@RunWith(RobolectricTestRunner.class)
public class StitchEditTest {

    private File base;

    @Before
    public void setUp() throws Exception {
        Jobs.signIn(Jobs.servers(), "Sia", "sia");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        base = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        File temp = new File(base, "temp");
        temp.mkdirs();
        // what StitchActivity writes before it starts the editor: the collage of two cells
        Bitmap collage = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        collage.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(new File(temp, "temp_stitch.png"));
        collage.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    @Test
    public void stickerIsAddedAndTheStitchSaved() {
        ArrayList<BitmapBoundaries> cells = new ArrayList<>();
        cells.add(new BitmapBoundaries(0, 0, 100, 100));
        cells.add(new BitmapBoundaries(100, 0, 100, 100));
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), StitchImageProcessingActivity.class)
                .putExtra("LAYOUT", new StitchFilterObject(cells, "", "")).putExtra("POSITION", 0)
                .putExtra("FILE_PATH", new File(base, "temp/temp_stitch.png").getAbsolutePath());
        StitchImageProcessingActivity screen = Robolectric.buildActivity(StitchImageProcessingActivity.class, edit)
                .setup().get();
        assertTrue(!screen.isFinishing());

        Jobs.tap(screen.findViewById(R.id.imagebutton_sticker));
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        RecyclerView stickers = sheet.getDialog().findViewById(R.id.recyclerview_sticker);
        // the sticker list comes from the backend and the files are fetched before they show
        Jobs.await(() -> stickers.getAdapter().getItemCount() > 0);
        stickers.measure(0, 0);
        stickers.layout(0, 0, 1000, 3000);
        ViewGroup container = screen.findViewById(R.id.extras_container);
        int before = container.getChildCount();
        Jobs.tap(stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview_sticker));
        assertEquals(before + 1, container.getChildCount());

        Jobs.tap(screen.findViewById(R.id.imagebutton_save));
        File saved = new File(base, "Acme Images");
        // the picture, and its copy for the gallery
        Jobs.await(() -> saved.list() != null && java.util.Arrays.stream(saved.list()).anyMatch(n -> n.startsWith("IMG_STITCH_")));
    }
}
