/*
 * Pairs a RootConfig with a list of package names in public fields.
 */
package com.og.launcher.utils;

import java.util.List;

public class EditRootBean {

    public RootConfig rootConfig;
    public List<String> packageList;

    public EditRootBean(RootConfig rConfig, List<String> packageList) {
        this.rootConfig = rConfig;
        this.packageList = packageList;
    }
}
