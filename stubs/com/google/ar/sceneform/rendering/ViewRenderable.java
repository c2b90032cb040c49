// Stand-in for Sceneform's ViewRenderable (com.google.ar.sceneform.rendering), which is not
// served: an Android view shown in the scene. The view is inflated into a container of its own and
// laid out at its own size; its sizer gives its size in metres, which with the alignment makes its
// collision box.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;

import java.util.concurrent.CompletableFuture;

public class ViewRenderable extends Renderable {
    public enum HorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum VerticalAlignment { BOTTOM, CENTER, TOP }

    private final View view;
    private final ViewSizer sizer;
    private final HorizontalAlignment horizontalAlignment;
    private final VerticalAlignment verticalAlignment;

    private ViewRenderable(View view, ViewSizer sizer, HorizontalAlignment horizontal, VerticalAlignment vertical) {
        this.view = view;
        this.sizer = sizer;
        horizontalAlignment = horizontal;
        verticalAlignment = vertical;
        submeshNames.add("view");
        materials.add(new Material());
        Vector3 size = sizer.getSize(view);
        // The view's anchor point is the middle of its bottom edge unless aligned otherwise.
        float x = horizontalAlignment == HorizontalAlignment.LEFT ? size.x / 2f
                : horizontalAlignment == HorizontalAlignment.RIGHT ? -size.x / 2f : 0f;
        float y = verticalAlignment == VerticalAlignment.BOTTOM ? size.y / 2f
                : verticalAlignment == VerticalAlignment.TOP ? -size.y / 2f : 0f;
        setCollisionShape(new Box(size, new Vector3(x, y, 0f)));
    }

    public static Builder builder() {
        return new Builder();
    }

    public View getView() {
        return view;
    }

    /** A copy shows the same view. */
    public ViewRenderable makeCopy() {
        ViewRenderable copy = new ViewRenderable(view, sizer, horizontalAlignment, verticalAlignment);
        copy.submeshNames.clear();
        copy.materials.clear();
        copyInto(copy);
        return copy;
    }

    public static class Builder {
        private Context context;
        private int layoutResId;
        private View view;
        private ViewSizer sizer = new DpToMetersViewSizer(250);
        private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
        private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;

        public Builder setView(Context context, int layoutResId) {
            this.context = context;
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setView(Context context, View view) {
            this.context = context;
            this.view = view;
            return this;
        }

        public Builder setSizer(ViewSizer sizer) {
            this.sizer = sizer;
            return this;
        }

        public Builder setHorizontalAlignment(HorizontalAlignment alignment) {
            horizontalAlignment = alignment;
            return this;
        }

        public Builder setVerticalAlignment(VerticalAlignment alignment) {
            verticalAlignment = alignment;
            return this;
        }

        public CompletableFuture<ViewRenderable> build() {
            try {
                // Like a view shown on a surface, the view lives in a container of its own, which
                // gives it its layout params.
                FrameLayout host = new FrameLayout(context);
                View shown = view != null ? view : LayoutInflater.from(context).inflate(layoutResId, host, false);
                if (shown.getParent() == null) host.addView(shown);
                ViewGroup.LayoutParams params = shown.getLayoutParams();
                shown.measure(spec(params.width), spec(params.height));
                shown.layout(0, 0, shown.getMeasuredWidth(), shown.getMeasuredHeight());
                return CompletableFuture.completedFuture(
                        new ViewRenderable(shown, sizer, horizontalAlignment, verticalAlignment));
            } catch (RuntimeException e) {
                CompletableFuture<ViewRenderable> failed = new CompletableFuture<>();
                failed.completeExceptionally(e);
                return failed;
            }
        }

        private static int spec(int size) {
            return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
    }
}
