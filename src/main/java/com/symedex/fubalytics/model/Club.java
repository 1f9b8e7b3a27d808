/*
 * Holds a club's name and logo path. It is Serializable so MainActivity can put it into an Intent
 * extra for the recording screen.
 */
package com.symedex.fubalytics.model;

import java.io.Serializable;

public class Club implements Serializable {
    private String name;
    private String logo_path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }
}
