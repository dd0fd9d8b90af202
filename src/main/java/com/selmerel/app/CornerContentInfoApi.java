/*
 * Static one-line wrappers that forward to WindowInsets.getRoundedCorner and to
 * ContentInfo.Builder's constructor and setters, taking the target object as the first argument.
 * They do no version checks, so callers must already be on API 31+, where RoundedCorner and
 * ContentInfo exist.
 */
package com.selmerel.app;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

// Shims for APIs newer than the minimum SDK, kept out of the call sites.
public abstract class CornerContentInfoApi {
    public static /* synthetic */ RoundedCorner getTopLeftCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(0);
    }

    public static /* synthetic */ RoundedCorner getTopRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(1);
    }

    /**
     * Returns the new builder. The three setters below mutate it in place and return nothing, so
     * callers keep this reference to call build.
     */
    public static /* synthetic */ ContentInfo.Builder createContentInfoBuilder(ClipData clipData, int i) {
        return new ContentInfo.Builder(clipData, i);
    }

    public static /* synthetic */ void setExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static /* synthetic */ void setFlags(ContentInfo.Builder builder, int i) {
        builder.setFlags(i);
    }

    public static /* synthetic */ void setLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }
}
