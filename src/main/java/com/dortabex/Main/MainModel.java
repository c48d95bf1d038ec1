/*
 * State for its MainPresenter: a list of load-time strings and a list of routes, both starting
 * empty and reached through package-private fields.
 */
package com.dortabex.Main;

import com.dortabex.api.response.UrlData;

import java.util.ArrayList;
import java.util.List;

/**
 * 載入時間列表與線路列表
 */
public class MainModel {
    MainPresenter mainPresenter;
    List<String> list = new ArrayList<>();
    List<UrlData> routesList = new ArrayList<>();

    public MainModel(MainPresenter presenter) {
        mainPresenter = presenter;
    }
}
