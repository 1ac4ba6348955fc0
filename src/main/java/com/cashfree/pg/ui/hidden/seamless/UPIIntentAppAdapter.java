/*
 * Shows UPI apps as RecyclerView rows with a name, an icon and a radio image for the selected app,
 * and reports taps through OnAppSelected. submit replaces the list and the selected id and rebinds
 * every row. A tap changes nothing here until the caller submits again. Icons are decoded from
 * base64 once per app id, downsampled toward iconSizePx and cached.
 */
package com.cashfree.pg.ui.hidden.seamless;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.utils.CFUPIApp;
import com.cashfree.pg.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class UPIIntentAppAdapter extends RecyclerView.Adapter<UPIIntentAppAdapter.AppViewHolder> {

    private static final String TAG = "UPIIntentAppAdapter";

    private final int textColor;
    private final int iconSizePx;
    private final OnAppSelected listener;
    /**
     * Maps app id to its decoded icon, with null recording an absent or failed icon so it is not
     * decoded again. It is never cleared, so entries survive across submits.
     */
    private final Map<String, Bitmap> icons = new HashMap<>();

    private List<CFUPIApp> apps = new ArrayList<>();
    private String selectedAppId;

    UPIIntentAppAdapter(int textColor, int iconSizePx, OnAppSelected listener) {
        this.textColor = textColor;
        this.iconSizePx = iconSizePx;
        this.listener = listener;
    }

    void submit(List<CFUPIApp> newApps, CFUPIApp selectedApp) {
        // Copies the list so that later changes to the caller's list do not affect bound rows.
        apps = new ArrayList<>(newApps);
        selectedAppId = selectedApp == null ? null : selectedApp.getAppId();
        notifyDataSetChanged();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cf_item_upi_intent_app,
                parent, false);
        return new AppViewHolder(row);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        CFUPIApp app = apps.get(position);
        // Matches the selection by app id, not by object, so a fresh app object with the same id
        // stays selected.
        boolean selected = Objects.equals(app.getAppId(), selectedAppId);
        holder.name.setText(app.getDisplayName());
        holder.name.setTextColor(textColor);
        holder.icon.setImageBitmap(icon(app));
        holder.radio.setImageResource(selected
                ? R.drawable.cf_ic_upi_intent_radio_checked
                : R.drawable.cf_ic_upi_intent_radio_unchecked);
        holder.row.setSelected(selected);
        holder.row.setContentDescription(app.getDisplayName());
        // Sets the listener again on each bind, so a recycled row reports the app it currently
        // shows.
        holder.row.setOnClickListener(unused -> listener.onSelected(app));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    Bitmap icon(CFUPIApp app) {
        // Uses containsKey so that a cached null returns at once instead of decoding again.
        if (icons.containsKey(app.getAppId())) return icons.get(app.getAppId());
        String encodedIcon = app.getBase64Icon();
        Bitmap bitmap = null;
        if (encodedIcon != null && !encodedIcon.isEmpty()) {
            try {
                byte[] bytes = Base64.decode(encodedIcon, Base64.NO_WRAP);
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // The first decode reads only the dimensions; the second decodes pixels with the
                // sample size computed from them.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                bounds.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, iconSizePx);
                bounds.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            } catch (IllegalArgumentException | OutOfMemoryError error) {
                CFLoggerService.getInstance().e(TAG, "Icon not shown for " + app.getAppId() + ": " + error);
            }
        }
        icons.put(app.getAppId(), bitmap);
        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps both sides at or above targetPx. Example:
     * 400x300 with a target of 48 gives 4 (100x75), since 8 would make the height 37. Any
     * non-positive argument gives 1.
     */
    static int sampleSize(int width, int height, int targetPx) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0 || targetPx <= 0) return sampleSize;
        while (width / (sampleSize * 2) >= targetPx && height / (sampleSize * 2) >= targetPx) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    interface OnAppSelected {
        void onSelected(CFUPIApp app);
    }

    static final class AppViewHolder extends RecyclerView.ViewHolder {
        final View row;
        final AppCompatImageView radio;
        final AppCompatImageView icon;
        final AppCompatTextView name;

        /**
         * Looks up the radio, icon and name views once per row from the cf_item_upi_intent_app
         * layout.
         */
        AppViewHolder(View row) {
            super(row);
            this.row = row;
            radio = row.findViewById(R.id.cf_upi_app_radio);
            icon = row.findViewById(R.id.cf_upi_app_icon);
            name = row.findViewById(R.id.cf_upi_app_name);
        }
    }
}
