/*
 * Keeps one video entry as fifteen string fields, set by the constructor and returned by getters,
 * with no parsing or checks. Counts, durations and date-times are all text, so any arithmetic or
 * date comparison has to convert them first.
 */
package com.cyvania.pathfinderacademy.Model;

public class VideoListModel {

    String id;
    String title;
    String description;
    String by;
    String file;
    String fileserver;
    String type;
    String typeText;
    String planactive;
    String duration;
    String noofview;
    String jointimelimit;
    String displaydatetime;
    String startdatetime;
    String enddatetime;

    /**
     * Argument order matters because every parameter is a String. For example, swapping
     * startdatetime and enddatetime at a call site compiles without error and stores each value in
     * the other's field.
     */
    public VideoListModel(String id, String title,String description,String by, String file, String fileserver, String type ,String typeText,String planactive, String duration,
                          String noofview, String jointimelimit, String displaydatetime, String startdatetime, String enddatetime) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.by = by;
        this.file = file;
        this.fileserver = fileserver;
        this.type = type;
        this.typeText = typeText;
        this.planactive = planactive;
        this.duration = duration;
        this.noofview = noofview;
        this.jointimelimit = jointimelimit;
        this.displaydatetime = displaydatetime;
        this.startdatetime = startdatetime;
        this.enddatetime = enddatetime;
    }


    public String getId() {
        return id;
    }


    public String getTitle() {
        return title;
    }


    public String getDescription() {
        return description;
    }


    public String getBy() {
        return by;
    }


    public String getFile() {
        return file;
    }

    /**
     * Reads the fileserver field, even though the getter is named for server type.
     */
    public String getServerType() {
        return fileserver;
    }

    public String getType() {
        return type;
    }

    public String getTypeText() {
        return typeText;
    }



    public String getPlanActive() {
        return planactive;
    }


    public String getDuration() {
        return duration;
    }

    /**
     * The view count is returned as the stored string, not as a number.
     */
    public String getNoofView() {
        return noofview;
    }


    public String getJoinTimeLimit() {
        return jointimelimit;
    }


    public String getDisplayDateTime() {
        return displaydatetime;
    }


    public String getStartDateTime() {
        return startdatetime;
    }

    public String getEndDateTime() {
        return enddatetime;
    }

}
