/*
 * Displays a notification's title, text, optional image and up to two link rows, all taken from
 * the launching intent's extras. onCreate passes the extras to populateFromBundle, which fills the
 * views and hands each complete title and address pair to addActionLink. Tapping a row opens its
 * address in another app. An intent without extras closes the screen. A new intent sent to a
 * running instance finishes it and relaunches the screen with that intent.
 */
package com.solnenix.awfi.base.Activities;

import app.core.ColorRes;
import app.core.IconRes;
import app.core.LayoutRes;
import app.core.ViewIds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final void onLinkClicked(String url, NotificationActivity notificationActivity, View view) {
        Intrinsics.checkNotNullParameter(url, "$url");
        Intrinsics.checkNotNullParameter(notificationActivity, "this$0");
        // The address is opened with a VIEW intent. Any exception, such as
        // ActivityNotFoundException when no app can handle the address, is ignored, so a tap
        // cannot crash the screen.
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            notificationActivity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    // Adds a clickable link row; skipped when the title or address is empty or the address is not a valid URL.
    private final void addActionLink(String title, String url) {
        if (title.length() != 0 && url.length() != 0 && URLUtil.isValidUrl(url)) {
            LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.links);
            // The row is inflated against the container so it gets the container's layout params,
            // but it is not attached yet; addView below attaches it.
            View inflate = getLayoutInflater().inflate(LayoutRes.linkItem, linearLayout, false);
            ((TextView) inflate.findViewById(ViewIds.linkTitle)).setText(title);
            ImageView imageView = (ImageView) inflate.findViewById(ViewIds.linkIcon);
            imageView.setImageResource(IconRes.link);
            imageView.setColorFilter(getResources().getColor(ColorRes.linkIconTint));
            TextView textView = (TextView) inflate.findViewById(ViewIds.linkUrl);
            textView.setText(url);
            textView.setVisibility(View.VISIBLE);
            inflate.setOnClickListener(view -> onLinkClicked(url, this, view));
            // The container is made visible only when a row is actually added.
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.addView(inflate);
        }
    }

    private final void populateFromBundle(Bundle bundle) {
        setTitle(bundle.getString("title", ""));
        ((TextView) findViewById(ViewIds.notificationTitle)).setText(bundle.getString("title", ""));
        ((TextView) findViewById(ViewIds.notificationText)).setText(bundle.getString("text", ""));
        ((LinearLayout) findViewById(ViewIds.links)).removeAllViews();
        String imageUrl = bundle.getString("img");
        // A missing or empty img leaves the image view untouched. Otherwise the view is shown and
        // Glide loads the address into it with a cross-fade.
        if (imageUrl != null && imageUrl.length() > 0) {
            ImageView imageView = (ImageView) findViewById(ViewIds.notificationImage);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        }
        // A link row needs both its title key and its address key to be present. A pair with
        // either key missing is skipped, and the a1 and a2 pairs are checked independently, so at
        // most two rows appear.
        if (!(bundle.getString("a1t") == null || bundle.getString("a1l") == null)) {
            String title = bundle.getString("a1t", "");
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            String url = bundle.getString("a1l", "");
            Intrinsics.checkNotNullExpressionValue(url, "getString(...)");
            addActionLink(title, url);
        }
        if (bundle.getString("a2t") != null && bundle.getString("a2l") != null) {
            String title = bundle.getString("a2t", "");
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            String url = bundle.getString("a2l", "");
            Intrinsics.checkNotNullExpressionValue(url, "getString(...)");
            addActionLink(title, url);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(LayoutRes.activityNotification);
        // With no extras there is nothing to show, so the screen closes. The return keeps
        // populateFromBundle from running on a null bundle.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        Intrinsics.checkNotNull(extras);
        populateFromBundle(extras);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Finishing and restarting with the new intent rebuilds the screen from its extras through
        // onCreate, rather than updating the views in place.
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // The home button closes the screen, but the item still goes to the superclass, which
        // supplies the return value.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
