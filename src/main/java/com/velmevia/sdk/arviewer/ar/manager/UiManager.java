/*
 * Manages overlay views on an AR fragment's frame layout and captures the AR scene as a bitmap.
 * The constructor pulls the inner ArFragment and its root view out of a UBArFragment. The guide
 * methods add views into that frame and swap the plane discovery controller's instruction view,
 * hiding the controller before the swap and showing it after. Guide views are hidden by setting
 * them GONE rather than removed, so repeated calls add further children.
 */
package com.velmevia.sdk.arviewer.ar.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.ux.ArFragment;
import com.velmevia.sdk.arviewer.R;
import com.velmevia.sdk.arviewer.ar.UBArFragment;
import com.velmevia.sdk.arviewer.ar.UBArViewer;
import com.velmevia.sdk.arviewer.ui.view.GuideImageView;
import com.velmevia.sdk.arviewer.util.Utils;

import java.util.Objects;

public class UiManager {
    private Context context;

    private ArFragment arFragment;
    private View rootView;
    private UBArViewer.UBArViewerListener listener;

    public UiManager(Context context, UBArFragment arFragment, UBArViewer.UBArViewerListener listener) {
        this.context = context;
        this.arFragment = arFragment.getArFragment();
        // rootView is read once here, so the fragment's view must already exist;
        // hideGuideImageView and setGuideText use this captured view, while changeGuideImage and
        // setPlaneDiscoverGuide read arFragment.getView() again on each call.
        this.rootView = this.arFragment.getView();
        this.listener = listener;
    }

    public AppCompatActivity getActivity() {
        // Throws ClassCastException unless the context passed to the constructor is an
        // AppCompatActivity.
        return (AppCompatActivity)context;
    }

    public void changeGuideImage(Drawable guideImage){
        // A null drawable leaves the current instruction view unchanged.
        if(guideImage==null) return;

        GuideImageView imgView= new GuideImageView(context);
        imgView.setImageDrawable(guideImage);
        imgView.setBackgroundColor(Color.TRANSPARENT);
        imgView.setScaleType(ImageView.ScaleType.CENTER);
        imgView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ((FrameLayout.LayoutParams)imgView.getLayoutParams()).gravity = Gravity.CENTER;

        // The controller is hidden first so the old instruction view disappears before the new one
        // is set and shown.
        arFragment.getPlaneDiscoveryController().hide();
        ((FrameLayout) Objects.requireNonNull(arFragment.getView())).addView(imgView);

        arFragment.getPlaneDiscoveryController().setInstructionView(imgView);
        arFragment.getPlaneDiscoveryController().show();
    }

    public void hideGuideImageView(){
        FrameLayout frameLayout = (FrameLayout) rootView;
        int count = frameLayout.getChildCount();
        // Only GuideImageView children are affected, so text guides added by setGuideText stay
        // visible.
        for(int i=0; i<count;i++){
            View child = frameLayout.getChildAt(i);
            if(child instanceof  GuideImageView){
                if(child.getAnimation()!=null){
                    child.getAnimation().cancel();
                }
                child.setVisibility(View.GONE);
            }
        }
    }

    public void setGuideText(String msg){
        TextView textView= new TextView(context);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(Utils.dpToPixels(context, 10));
        textView.setBackgroundColor(context.getColor(R.color.guideTextBg));
        // Tapping the text hides it, but the view stays in the layout, and each call adds another
        // full-screen TextView on top.
        textView.setOnClickListener(v -> hideView(textView, v));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        ((FrameLayout)rootView).addView(textView, params);
    }

    public void setPlaneDiscoverGuide(boolean isShow){
        if(isShow){
            arFragment.getPlaneDiscoveryController().hide();
            // Inflated with a null parent, then added to the fragment's frame before becoming the
            // instruction view.
            View instructionView = LayoutInflater.from(context).inflate(R.layout.module_guide_floor_detection, null);
            ImageView ivGif = instructionView.findViewById(R.id.iv_gif);
            ivGif.setImageResource(R.drawable.img_guide_floor_detection);
            ((FrameLayout) Objects.requireNonNull(arFragment.getView())).addView(instructionView);

            arFragment.getPlaneDiscoveryController().setInstructionView(instructionView);
            arFragment.getPlaneDiscoveryController().show();
        } else {
            // Clearing the instruction view leaves views added earlier by the true branch as
            // children of the frame.
            arFragment.getPlaneDiscoveryController().hide();
            arFragment.getPlaneDiscoveryController().setInstructionView(null);
        }
    }

    public Bitmap takeScreenshot(){
        ArSceneView view = arFragment.getArSceneView();

        // The bitmap matches the scene view's current size; Bitmap.createBitmap throws if the view
        // has not been laid out and its width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        HandlerThread handlerThread = new HandlerThread("PixelCopier");
        handlerThread.start();

        // PixelCopy.request is asynchronous: this method waits for the callback to end the thread,
        // so the bitmap is returned once the copy has finished.
        PixelCopy.request(view, bitmap, copyResult -> quitThread(handlerThread, copyResult), new Handler(handlerThread.getLooper()));
        try {
            handlerThread.join();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the bitmap is returned at once, possibly
            // before the copy has filled it.
            Thread.currentThread().interrupt();
        }
        return bitmap;
    }

    private static void quitThread(HandlerThread thread, int copyResult) {
        // Quitting the looper ends the HandlerThread, which is what lets join in takeScreenshot
        // return; the copy result is not read.
        thread.quitSafely();
    }
    private static void hideView(TextView textView, View clickedView) {
        textView.setVisibility(View.GONE);
    }
}
