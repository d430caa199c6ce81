package com.games.sdk.activity;

import com.games.sdk.SdkPlatformInterface;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.vo.UserInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's platform interface in the login tests: keeps the accounts reloadGame was given and
 * the connectCallback results ("platform result entry").
 */
class ReloadedGames {
    final List<UserInfo> users = new ArrayList<>();
    final List<String> connects = new ArrayList<>();

    /**
     * Registers as the game, which has no account yet: SdkUtils keeps the uid it last delivered
     * across tests, and the stand-in server gives the same uids in every test.
     */
    ReloadedGames install() throws Exception {
        Field delivered = SdkUtils.class.getDeclaredField("deliveredUid");
        delivered.setAccessible(true);
        delivered.set(null, null);
        GlobalState.platformInterface = (SdkPlatformInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SdkPlatformInterface.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("reloadGame".equals(method.getName())) {
                            users.add((UserInfo) args[0]);
                        } else if ("connectCallback".equals(method.getName())) {
                            connects.add(args[0] + " " + args[1] + " " + args[2]);
                        }
                        return null;
                    }
                });
        return this;
    }
}
