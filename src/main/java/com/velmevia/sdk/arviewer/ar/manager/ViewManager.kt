/*
 * Holds views in a shared parent ViewGroup. addView clears earlier views, then fades the new one
 * in. Views can also be removed by class name. getInstance returns one process-wide instance.
 * setTarget must run before adding or removing views, because the parent is a lateinit companion
 * field.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.velmevia.sdk.arviewer.R

class ViewManager private constructor(private var context : Context){

    /**
     * Tracks the views added through addView, and getViewSize reports its size.
     */
    private var views : ArrayList<View> = ArrayList<View>()

    fun setTarget(parentView : ViewGroup) : ViewManager{
        mParentView = parentView
        return this
    }

    fun setOnRemoveAllViewListener(action: () -> Unit){

    }

    fun setOnAddViewListener(action: () -> Unit) {

    }


    @JvmOverloads
    fun addView(view: View, duration: Long = 300){
        // Clearing first leaves only the new view in both the parent and views.
        removeAllView()
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.layoutParams = params
        views.add(view)
        mParentView.addView(view, params)

        // Alpha goes from 0 to 1 over duration milliseconds, which is 300 by default.
        val animation = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
            .apply {
                this.duration = duration
            }
        animation.start()
    }

    fun getViewSize() : Int{
        return views.size
    }

    fun removeAllView(){
        if(views.size == 0){
            return
        }
        for (view in views){

            mParentView.removeView(view)
        }
        views.clear()
    }
    fun removeView(className: String){
        // the listener removes the last matched view once its fade-out ends
        var targetView : View? = null
        for (view in views) {
            // The match uses the exact runtime class name, which is fully qualified, not the
            // simple name.
            if(className == view::class.java.name
            ) {
                targetView = view
                mParentView.removeView(view)
                val animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_type_anim)
                animation.setAnimationListener(object : Animation.AnimationListener{
                    override fun onAnimationStart(p0: Animation?) {
                    }

                    override fun onAnimationEnd(p0: Animation?) {
                        mParentView.removeView(targetView)
                        // views is pruned only here, once the fade-out ends, so getViewSize still
                        // counts the view until then.
                        views.remove(targetView)
                    }

                    override fun onAnimationRepeat(p0: Animation?) {
                    }

                })
                view.startAnimation(animation)
            }
        }
    }

    companion object {

        private lateinit var mParentView : ViewGroup

        private var instance : ViewManager? = null

        fun getInstance(context : Context) : ViewManager{
            // Only the first context passed is kept, and later calls ignore their argument.
            instance = instance ?: ViewManager(context)
            return instance as ViewManager
        }
    }
}
