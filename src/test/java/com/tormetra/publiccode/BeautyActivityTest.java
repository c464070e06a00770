/*
 * Opens BeautyActivity under Robolectric and checks what it hands to Glide: four banner image URLs
 * and a grid of ten pictures fetched from /pic/getpiclistbytypeid with pictypeid 1. imageUrl reads
 * the model of the Glide request kept in a view tag, so the assertions compare load URLs and need
 * no decoded images.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.activity.beauty.BeautyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest extends StubServerTest {

    @Test
    public void showsTheBannersAndTheGalleryGrid() throws Exception {
        BeautyActivity activity = Robolectric.buildActivity(BeautyActivity.class).setup().get();
        int[] banners = {R.id.beauty_image1, R.id.beauty_image2, R.id.beauty_image3, R.id.beauty_image4};
        // Banner i expects img(i+1).png; for example, R.id.beauty_image3 at i = 2 expects
        // img3.png.
        for (int i = 0; i < 4; i++) {
            assertEquals("http://static.cdn.example/images/girlpic/img" + (i + 1) + ".png",
                    imageUrl(activity.findViewById(banners[i])));
        }

        RecyclerView grid = activity.findViewById(R.id.recycler_beauty);
        // Polls until an adapter is attached, because the picture list arrives from the server
        // asynchronously.
        CoreTestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals("1", server.requests("/pic/getpiclistbytypeid").get(0).param("pictypeid"));
        assertEquals(10, grid.getAdapter().getItemCount());
        // A measure and layout pass is needed before findViewHolderForAdapterPosition returns
        // holders for on-screen rows. Without it, position 1 would have no holder and reading
        // itemView would throw a NullPointerException.
        CoreTestSupport.layout(activity.getWindow().getDecorView(), 480, 800);
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("图片 2", cell.getContentDescription().toString());
        assertEquals("http://static.cdn.example/pic/1/2.jpg", imageUrl(cell));
    }

    /** The URL of the image load that Glide keeps on the view. */
    private static Object imageUrl(View view) throws Exception {
        // The tag holds Glide's request for the view. Its private "model" field is the object that
        // was passed to load, which the assertions compare with the expected URL string.
        // Reflection is needed because the field is not public.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
