package com.chad.library;

import static org.junit.Assert.assertEquals;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example of the alpha-in item animation. */
@RunWith(RobolectricTestRunner.class)
public class AlphaInAnimationTest {

    @Test
    public void fadesTheItemInFromItsStartAlpha() {
        View item = new View(RuntimeEnvironment.getApplication());
        Animator[] animators = new com.chad.library.a.a.b.a(0.25f).a(item);
        assertEquals(1, animators.length);
        ObjectAnimator fade = (ObjectAnimator) animators[0];
        assertEquals("alpha", fade.getPropertyName());
        assertEquals(300, fade.getDuration());
        fade.start();
        fade.end();
        assertEquals(1f, item.getAlpha(), 0f);
        fade.setCurrentFraction(0f);
        assertEquals(0.25f, item.getAlpha(), 0f);
    }
}
