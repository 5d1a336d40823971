/*
 * Maps one journalist record from the server's JSON through Gson. There is no explicit
 * constructor, so Gson fills the fields by name, and @SerializedName maps snake_case keys such as
 * media_house onto camelCase fields. Getters only read them.
 */
package com.bramerex.mathbaria.models;

import com.google.gson.annotations.SerializedName;

public class Journalist {
    private String name;
    private String phone;
    @SerializedName("media_house")
    private String mediaHouse;
    private String designation;
    private String location;
    /** A full image URL. */
    @SerializedName("image_path")
    private String imagePath;

    public String getName() { return name; }
    public String getPhone() { return phone; }
    public String getMediaHouse() { return mediaHouse; }
    public String getDesignation() { return designation; }
    public String getLocation() { return location; }
    public String getImagePath() { return imagePath; }
}
