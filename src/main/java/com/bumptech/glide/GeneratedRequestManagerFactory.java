/*
 * Supplies Glide's RequestManagerRetriever with request managers: each build call passes the Glide
 * instance, lifecycle, tree node and context unchanged to a new ImageRequestManager, so every
 * manager made through this factory is of that subclass.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.dornevia.falcon.ImageRequestManager;

/**
 * Generated-code counterpart: every request manager Glide creates is an ImageRequestManager.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    @NonNull
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new ImageRequestManager(glide, lifecycle, treeNode, context);
    }
}
