// Stand-in for Picasso: Picasso.get().load(url)...into(target) handed on to Glide.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class Picasso {
    public enum LoadedFrom { MEMORY, DISK, NETWORK }

    private static final Picasso INSTANCE = new Picasso();

    public static Picasso get() {
        return INSTANCE;
    }

    public RequestCreator load(String url) {
        return new RequestCreator(url);
    }

    public static class RequestCreator {
        private final String url;
        private int placeholder, error;

        RequestCreator(String url) {
            this.url = url;
        }

        public RequestCreator placeholder(int res) {
            placeholder = res;
            return this;
        }

        public RequestCreator error(int res) {
            error = res;
            return this;
        }

        public void into(Target target) {
            Context app;
            try {
                // Picasso needs no context; the running application is the one Glide is given.
                app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            RequestBuilder<Bitmap> request = Glide.with(app).asBitmap().load(url);
            if (placeholder != 0) request = request.placeholder(placeholder);
            if (error != 0) request = request.error(error);
            request.into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    target.onPrepareLoad(placeholder);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Always reports NETWORK, even for a bitmap Glide served from its cache,
                    // whereas Picasso reports where the bitmap actually came from.
                    target.onBitmapLoaded(resource, LoadedFrom.NETWORK);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    target.onBitmapFailed(new Exception("Failed to load " + url), errorDrawable);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }
    }
}
