/*
 * A Robolectric shadow that overrides Resources.getIdentifier, removes at most one leading '@'
 * from the name, and hands the call to the real Resources code.
 */
package com.weltano.learnportuguesefree.game;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android's getIdentifier reads "@drawable/name" as "drawable/name" (its resource-name parser
 * skips a leading '@'); Robolectric's port of that parser does not and answers 0. The app looks
 * its pictures and words up in the '@' form, so tests of its screens use this shadow.
 */
@Implements(Resources.class)
public class ShadowResourcesAtNames extends ShadowResources {

    /**
     * Robolectric injects the real Resources object that this shadow intercepts.
     */
    @RealObject private Resources resources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // @Direct makes the reflector run the real method instead of re-entering this shadow,
        // which would recurse. Names without '@' pass through unchanged.
        return reflector(ResourcesReflector.class, resources)
                .getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
