package io.belnetia.jni;


import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JNIHelperTest {

    @Test
    public void initRunsOnTheHostWithoutTheNativeLibrary() {
        JNIHelper.init(RuntimeEnvironment.getApplication());
    }
}
