/*
 * Builds an osmdroid icon overlay over the given items. Its listener opens an AlertDialog with the
 * tapped item's title and snippet and leaves long presses unhandled.
 */
package nl.quarilia.android.giethoornapp;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/** The markers on the map; a tap on one shows its title and description. */
public class GiethoornItemizedOverlays extends ItemizedIconOverlay<OverlayItem> {

	public GiethoornItemizedOverlays(final Context context, ArrayList<OverlayItem> items) {
		super(context, items, new OnItemGestureListener<OverlayItem>() {
			@Override
			public boolean onItemSingleTapUp(int index, OverlayItem item) {
				new AlertDialog.Builder(context).setTitle(item.getTitle())
						.setMessage(item.getSnippet()).show();
				// Returning true marks the tap as consumed, which MapTest checks through
				// onSingleTapUp.
				return true;
			}

			@Override
			public boolean onItemLongPress(int index, OverlayItem item) {
				// Returning false leaves long presses to the rest of the map.
				return false;
			}
		});
	}
}
