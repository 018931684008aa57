/*
 * Robolectric tests of the share feature. ShareAppAdapter must show each ShareItem's name and icon
 * resource in the item_share_dialog_child row. The app's FileProvider under AUTHORITY must hand
 * out content URIs for a file in cache/share and read it back. It must also refuse a file outside
 * its configured paths.
 */
package com.lorsarix.mpc.mpc_app.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalsatix.hicoincloud.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Must match the authority the app's manifest declares for its FileProvider, or getUriForFile
     * finds no provider metadata.
     */
    private static final String AUTHORITY = "com.dalsatix.hicoincloud.android.fileprovider";

    @Test
    public void shareListShowsEachAppNameAndIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The RecyclerView with a layout manager serves as parent for inflating the row layout in
        // createViewHolder.
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        ShareAppAdapter adapter = new ShareAppAdapter(R.layout.item_share_dialog_child, Arrays.asList(
                new ShareItem("Telegram", R.mipmap.ic_share_telegram), new ShareItem("Twitter", R.mipmap.ic_share_twitter)));
        recycler.setAdapter(adapter);
        assertEquals(2, adapter.getItemCount());
        for (int i = 0; i < 2; i++) {
            // Holders are created and bound by hand, so each position is checked whether or not a
            // layout pass would show it.
            BaseViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            assertEquals(adapter.getData().get(i).getAppName(),
                    ((TextView) holder.itemView.findViewById(R.id.tv_app_name)).getText().toString());
            // Robolectric's drawable shadow records the resource id the bitmap was decoded from,
            // so the check compares resource ids, not pixels.
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) holder.itemView.findViewById(R.id.img_app_icon)).getDrawable();
            assertEquals(adapter.getData().get(i).getAppIcon(), shadowOf(icon).getCreatedFromResId());
        }
    }

    @Test
    public void shareFileProviderServesConfiguredPathsOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "share/receipt.txt");
        // A fresh test app has no cache/share directory, so it is created before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "receipt".getBytes());
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        assertEquals("content", uri.getScheme());
        assertEquals(AUTHORITY, uri.getAuthority());
        // Reading through the content resolver proves the URI maps back to the same file with the
        // same bytes.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertNotNull(in);
            assertArrayEquals("receipt".getBytes(), in.readAllBytes());
        }
        // createTempFile writes under java.io.tmpdir, outside the provider's roots, so
        // getUriForFile throws IllegalArgumentException.
        File outside = File.createTempFile("outside", ".txt");
        assertThrows(IllegalArgumentException.class, () -> FileProvider.getUriForFile(context, AUTHORITY, outside));
    }
}
