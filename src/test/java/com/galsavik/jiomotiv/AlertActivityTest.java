/*
 * Starts AlertActivity through Robolectric's full setup and checks that its React delegate runs
 * the JS component "Alert".
 */
package com.galsavik.jiomotiv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AlertActivity (declared in the manifest) starts React component "Alert". */
@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    @Test
    public void startsReactComponentAlert() {
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class).setup().get();
        assertEquals("Alert", activity.getReactActivityDelegate().getJSModuleName());
    }
}
