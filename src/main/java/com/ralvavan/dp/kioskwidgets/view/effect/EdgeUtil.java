/*
 * Recolours the overscroll glow of scrolling views by reaching into private platform and
 * RecyclerView members through reflection. On Lollipop and later, a RecyclerView's four glow
 * objects are created by invoking its private ensure methods, and then the EdgeEffect inside each
 * one is recoloured. A ScrollView or AbsListView instead gets new top and bottom EdgeEffects,
 * already coloured, written into its private fields. On earlier versions the system
 * overscroll_glow drawable is looked up and tinted, and the view argument is not used. Reflection
 * failures are printed and swallowed, which can leave the glow unchanged or only partly
 * recoloured.
 */
package com.ralvavan.dp.kioskwidgets.view.effect;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class EdgeUtil {

    /**
     * edgeColor is a colour int; views other than RecyclerView, ScrollView and AbsListView are
     * left unchanged on Lollipop and later.
     */
    public static void changeEdgeEffect(Context context, View view, int edgeColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (view instanceof RecyclerView) {
                try {
                    // Invoked first so that the glow fields read below hold objects before they
                    // are dereferenced.
                    String[] ensureMethodNameArray = {"ensureTopGlow", "ensureBottomGlow", "ensureLeftGlow", "ensureRightGlow"};
                    for (String methodName : ensureMethodNameArray) {
                        Method mEnsureMethod = RecyclerView.class.getDeclaredMethod(methodName);
                        mEnsureMethod.setAccessible(true);
                        mEnsureMethod.invoke(view);
                    }

                    String[] glowFieldNameArray = {"mTopGlow", "mBottomGlow", "mRightGlow", "mLeftGlow"};
                    for (String glowFieldName : glowFieldNameArray) {
                        Field field = RecyclerView.class.getDeclaredField(glowFieldName);
                        field.setAccessible(true);
                        Object edgeEffectEdge = field.get(view);
                        // Each glow field holds a wrapper object, and the platform EdgeEffect is
                        // read from the wrapper's own mEdgeEffect field.
                        Field edgeEffectField = edgeEffectEdge.getClass().getDeclaredField("mEdgeEffect");
                        edgeEffectField.setAccessible(true);
                        EdgeEffect edgeEffect = (EdgeEffect) edgeEffectField.get(edgeEffectEdge);
                        setEdgeEffectColor(edgeEffect, edgeColor);
                    }

                } catch (Exception e) {
                    // A failure partway through keeps the glows already recoloured and leaves the
                    // rest as they were.
                    e.printStackTrace();
                }
            } else if (view instanceof ScrollView) {
                setEdgeEffectColor(context, view, edgeColor, ScrollView.class);
            } else if (view instanceof AbsListView) {
                setEdgeEffectColor(context, view, edgeColor, AbsListView.class);
            }

        } else {
            // The drawable id is looked up by name in the android package at run time.
            int glowDrawableId = context.getResources().getIdentifier("overscroll_glow", "drawable", "android");
            Drawable edge = context.getResources().getDrawable(glowDrawableId);
            edge.setColorFilter(edgeColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Replaces the view's top and bottom glows instead of recolouring them; aClass must be the
     * class that declares the fields, because getDeclaredField does not find inherited fields.
     */
    private static void setEdgeEffectColor(Context context, View view, int edgeColor, Class<?> aClass) {
        EdgeEffect edgeTop = new EdgeEffect(context);
        edgeTop.setColor(edgeColor);
        EdgeEffect edgeBottom = new EdgeEffect(context);
        edgeBottom.setColor(edgeColor);
        try {
            Field edgeTopField = aClass.getDeclaredField("mEdgeGlowTop");
            edgeTopField.setAccessible(true);
            // If the bottom field lookup then fails, the top glow stays replaced and the bottom
            // glow is unchanged.
            edgeTopField.set(view, edgeTop);
            Field edgeBottomField = aClass.getDeclaredField("mEdgeGlowBottom");
            edgeBottomField.setAccessible(true);
            edgeBottomField.set(view, edgeBottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recolours an existing EdgeEffect through its public setColor on Lollipop and later;
     * otherwise it tints the private edge and glow drawables it holds.
     */
    private static void setEdgeEffectColor(EdgeEffect edgeEffect, int edgeColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                edgeEffect.setColor(edgeColor);
            } else {
                String[] edgeEffectFieldNameArray = {"mEdge", "mGlow"};
                for (String edgeEffectFieldName : edgeEffectFieldNameArray) {
                    Field field = EdgeEffect.class.getDeclaredField(edgeEffectFieldName);
                    field.setAccessible(true);
                    Drawable edgeDrawable = (Drawable) field.get(edgeEffect);
                    edgeDrawable.setColorFilter(edgeColor, PorterDuff.Mode.SRC_ATOP);
                    edgeDrawable.setCallback(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
