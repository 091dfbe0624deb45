package com.im.vao

import com.im.vao.activities.SplashActivity
import com.im.vao.activities.TourActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun splashOpensTheTourWithTheStubsRemoteConfig() {
        val splash = TestSupport.start(SplashActivity::class.java)
        assertEquals(TourActivity::class.java.name, TestSupport.nextStarted(splash)?.component?.className)
    }
}
