/*
 * Carries one category's text fields and two counts, filled in by the constructor and read back
 * through getters, with nothing computed or checked.
 */
package com.cyvania.pathfinderacademy.Model;

public class CategoryListModel {

    String id;
    String name;
    String sub_heading;
    String intro;
    String description;
    String img;
    /**
     * The two counts are the only int fields, so unlike the strings they cannot be null; whatever
     * the caller passes, including zero or a negative number, is kept as is.
     */
    int no_of_category;
    int no_of_video;


    public CategoryListModel(String id, String name, String sub_heading, String intro, String description, String img, int no_of_category, int no_of_video) {
        this.id = id;
        this.name = name;
        this.sub_heading = sub_heading;
        this.intro = intro;
        this.description = description;
        this.img = img;
        this.no_of_category = no_of_category;
        this.no_of_video = no_of_video;

    }


    public String getId() {
        return id;
    }


    public String getName() {
        return name;
    }


    public String getSubHeading() {
        return sub_heading;
    }


    public String getIntro() {
        return intro;
    }


    public String getDescription() {
        return description;
    }


    public String getImg() {
        return img;
    }
    public int getNoOfCategory() {
        return no_of_category;
    }


    public int getNoOfVideo() {
        return no_of_video;
    }

}
