package io.belnetia.jni;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JNIHelperTest {

    @Test
    public void initRunsOnTheHostWithoutTheNativeLibrary() {
        JNIHelper.init(RuntimeEnvironment.getApplication());
    }
}
