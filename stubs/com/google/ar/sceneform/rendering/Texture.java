// Stand-in for Sceneform's Texture (com.google.ar.sceneform.rendering), which is not served: an
// image read from its source (a URI or a resource) with its sampler and usage. A source that is
// missing or is not an image fails to build; nothing is uploaded or drawn.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.util.concurrent.CompletableFuture;

public class Texture {
    public enum Usage { COLOR, NORMAL, DATA }

    private final String source;
    private final int width;
    private final int height;
    private final Sampler sampler;
    private final Usage usage;

    private Texture(String source, int width, int height, Sampler sampler, Usage usage) {
        this.source = source;
        this.width = width;
        this.height = height;
        this.sampler = sampler;
        this.usage = usage;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The URI or resource the image was read from. */
    public String getSource() {
        return source;
    }

    public static class Builder {
        private SourceLoader.Opener opener;
        private String source;
        private Sampler sampler = Sampler.builder().build();
        private Usage usage = Usage.COLOR;

        public Builder setSource(Context context, Uri uri) {
            opener = SourceLoader.of(context, uri);
            source = uri.toString();
            return this;
        }

        public Builder setSource(Context context, int resourceId) {
            opener = SourceLoader.of(context, resourceId);
            source = "resource:" + resourceId;
            return this;
        }

        public Builder setSampler(Sampler sampler) {
            this.sampler = sampler;
            return this;
        }

        public Builder setUsage(Usage usage) {
            this.usage = usage;
            return this;
        }

        /**
         * With no source set, the opener is null, so the load fails its future on the loader
         * thread instead of reading anything.
         */
        public CompletableFuture<Texture> build() {
            String source = this.source;
            Sampler sampler = this.sampler;
            Usage usage = this.usage;
            return SourceLoader.load(opener, bytes -> {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                // Only the image header is decoded: no pixels are kept, and width and height have
                // no getter, unlike Sceneform's texture, which loads the image for drawing;
                // BitmapFactory leaves outWidth at -1 when it cannot decode, which makes the check
                // below fail.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                if (bytes.length == 0 || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    throw new IllegalArgumentException("Not an image: " + source);
                }
                return new Texture(source, bounds.outWidth, bounds.outHeight, sampler, usage);
            });
        }
    }

    public static class Sampler {
        public enum MinFilter { NEAREST, LINEAR, LINEAR_MIPMAP_LINEAR }

        public enum MagFilter { NEAREST, LINEAR }

        public enum WrapMode { CLAMP_TO_EDGE, REPEAT, MIRRORED_REPEAT }

        private final MinFilter minFilter;
        private final MagFilter magFilter;
        private final WrapMode wrapModeR;
        private final WrapMode wrapModeS;
        private final WrapMode wrapModeT;

        private Sampler(Builder builder) {
            minFilter = builder.minFilter;
            magFilter = builder.magFilter;
            wrapModeR = builder.wrapModeR;
            wrapModeS = builder.wrapModeS;
            wrapModeT = builder.wrapModeT;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private MinFilter minFilter = MinFilter.LINEAR_MIPMAP_LINEAR;
            private MagFilter magFilter = MagFilter.LINEAR;
            private WrapMode wrapModeR = WrapMode.CLAMP_TO_EDGE;
            private WrapMode wrapModeS = WrapMode.CLAMP_TO_EDGE;
            private WrapMode wrapModeT = WrapMode.CLAMP_TO_EDGE;

            public Builder setMinFilter(MinFilter minFilter) {
                this.minFilter = minFilter;
                return this;
            }

            public Builder setMagFilter(MagFilter magFilter) {
                this.magFilter = magFilter;
                return this;
            }

            public Builder setWrapModeR(WrapMode mode) {
                wrapModeR = mode;
                return this;
            }

            public Builder setWrapModeS(WrapMode mode) {
                wrapModeS = mode;
                return this;
            }

            public Builder setWrapModeT(WrapMode mode) {
                wrapModeT = mode;
                return this;
            }

            public Sampler build() {
                return new Sampler(this);
            }
        }
    }
}
