/*
 * Fills a detail view's sticker container with one row for each non-null sticker of a load,
 * optionally preceded by a location updates row. handleStickers decides whether the container is
 * shown, clears it and builds the rows. It loads each sticker icon asynchronously with Picasso and
 * tints it once the image arrives. handleLocationUpdate adds the fixed tracking row, using the
 * container and inflater passed to it.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Sticker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class StickerHandler {
  private static final String LOG_TAG = StickerHandler.class.getCanonicalName();

  /**
   * @param load        The load whose stickers are shown
   * @param detailView  The view that this call is being made from.
   * @param twoPane     Whether to also add the location updates sticker
   */
  public static void handleStickers(Activity activity, Load load, View detailView, boolean twoPane) {
    ViewGroup stickerContainer = (ViewGroup) detailView.findViewById(R.id.sticker_container);

    // The container is shown when the load has at least one sticker or location updates active.
    // With no stickers, updates active and twoPane false, it becomes visible with no rows.
    if ((load != null && load.getStickers() != null && load.getStickers().size() > 0) || (load !=
        null && load.isLocationUpdatesActive())) {
      final LayoutInflater inflater = LayoutInflater.from(activity);
      final float density = detailView.getResources().getDisplayMetrics().density;
      final int densityDpi = detailView.getResources().getDisplayMetrics().densityDpi;
      stickerContainer.setVisibility(View.VISIBLE);
      // Clearing first lets the same view be refilled on later calls without duplicated rows.
      stickerContainer.removeAllViews();
      if(twoPane) {
        handleLocationUpdate(activity, stickerContainer, inflater, load);
      }

      if(load.getStickers() != null){
        for (final Sticker sticker : load.getStickers()) {
          if (sticker == null) {
            continue;
          }

          // The row is inflated against the container only for its layout parameters and is not
          // attached, so it is added by hand after setup.
          ViewGroup stickerView = (ViewGroup) inflater.inflate(R.layout.list_item_sticker,
              stickerContainer, false);
          ((TextView) stickerView.findViewById(R.id.sticker_label)).setText(sticker.getLabel());
          final ImageView img = (ImageView) stickerView.findViewById(R.id.sticker_image);
          String url = null;
          if (sticker.getIcon() != null) {
            // The icon variant is picked by the screen's densityDpi; if the sticker has no icon
            // the url stays null.
            url = sticker.getIcon().forDensity(densityDpi);
          }
          final Resources res = activity.getResources();
          Picasso.with(activity)
              .load(url)
              .placeholder(R.drawable.ic_help_outline)
              .error(R.drawable.ic_help_outline)
              .into(img, new Callback() {
                @Override
                public void onSuccess() {
                  // The tint is applied only after a successful load; Color.parseColor throws
                  // IllegalArgumentException for a string it cannot parse, and a missing color
                  // falls back to black.
                  if (sticker.getColor() != null) {
                    img.setColorFilter(Color.parseColor(sticker.getColor()));
                  } else {
                    img.setColorFilter(res.getColor(R.color.black));
                  }
                }

                @Override
                public void onError() {
                  Log.i(LOG_TAG, "Error loading sticker image for: " + sticker.getLabel());
                }
              });
          stickerContainer.addView(stickerView);
        }
      }
    } else {
      stickerContainer.setVisibility(View.GONE);
    }
  }

  private static void handleLocationUpdate(Activity activity, ViewGroup stickerContainer,
                                           LayoutInflater inflater, Load load) {
    Log.d(LOG_TAG, "handleLocationUpdate()");
    // Both flags must be true, so a load with updates active but not enabled gets no row even in
    // two-pane mode.
    if (load.isLocationUpdatesActive() && load.isLocationUpdatesEnabled()) {
      ViewGroup stickerView = (ViewGroup) inflater.inflate(R.layout.list_item_sticker, stickerContainer, false);
      ((TextView) stickerView.findViewById(R.id.sticker_label)).setText("Location Updates");
      final ImageView img = (ImageView) stickerView.findViewById(R.id.sticker_image);
      img.setImageResource(R.drawable.ic_tracking);
      img.setColorFilter(activity.getResources().getColor(R.color.blue));
      stickerContainer.addView(stickerView);
    }
  }
}
