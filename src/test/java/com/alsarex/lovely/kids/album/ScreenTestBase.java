package com.alsarex.lovely.kids.album;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the screen tests: clears the static state that outlives a test before each test, and
 * closes the screens it started with TestData.start after it.
 */
public abstract class ScreenTestBase {
    @Before
    public void freshStatics() throws Exception {
        TestData.freshStatics();
    }

    @After
    public void closeScreens() {
        TestData.closeAll();
    }
}
