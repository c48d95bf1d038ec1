package com.dortabex;

import com.dortabex.Util.SharePreferenceUtils;
import com.dortabex.webview.bridge.AppBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppBridgeTest {

    @Test
    public void invokeCallsTheModuleMethodWithItsData() {
        SharePreferenceUtils.put("token", "abc");
        assertEquals("abc", new AppBridge().invoke("{\"service\":\"CacheModule\",\"method\":\"get\",\"data\":{\"key\":\"token\"}}"));
    }

    @Test
    public void unknownServiceOrMethodCanNotInvoke() {
        AppBridge bridge = new AppBridge();
        assertEquals("Can not invoke JSBridge Nope.get", bridge.invoke("{\"service\":\"Nope\",\"method\":\"get\",\"data\":{}}"));
        assertEquals("Can not invoke JSBridge UiModule.nope", bridge.invoke("{\"service\":\"UiModule\",\"method\":\"nope\",\"data\":{}}"));
    }
}
