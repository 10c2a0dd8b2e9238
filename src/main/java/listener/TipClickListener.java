/*
 * Opens the detail screen for one tip when its view is tapped, passing the tip's title, category
 * and body as intent extras and launching from the owning activity.
 */
package listener;

import android.content.Intent;
import android.view.View;

import com.weltario.camera.activity.KnowledgeDetailActivity;
import com.weltario.camera.activity.PhotoKnowledgeActivity;

/** Opens the detail page of the tapped tip. */
public final class TipClickListener implements View.OnClickListener {
    public final PhotoKnowledgeActivity activity;
    public final PhotoKnowledgeActivity.TipEntry entry;

    public TipClickListener(PhotoKnowledgeActivity activity, PhotoKnowledgeActivity.TipEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, KnowledgeDetailActivity.class);
        intent.putExtra("title", entry.title);
        intent.putExtra("category", entry.category);
        // The body travels under the key "content", not "body", so the receiving screen has to
        // read that key.
        intent.putExtra("content", entry.body);
        activity.startActivity(intent);
    }
}
