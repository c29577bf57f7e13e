/*
 * Read-only holder for one head entry's id, name and image string, set only through the
 * constructor and read through getters.
 */
package com.cyvania.pathfinderacademy.Model;

/**
 * Head entry, shown with the category row layout.
 */
public class HeadListModel {

    String id;
    String name;
    String img;

    public HeadListModel(String id, String name, String img) {
        this.id = id;
        this.name = name;
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
