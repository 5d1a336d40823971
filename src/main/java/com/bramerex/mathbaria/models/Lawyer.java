/*
 * Gson target for one lawyer record. Fields fill from JSON keys of the same name, with image_urls
 * mapped onto imageUrls, and are read through getters. A key missing from the JSON leaves its
 * field null, or 0 for id.
 */
package com.bramerex.mathbaria.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lawyer {
    private int id;
    private String name;
    private String phone;
    private String experience;
    private String address;
    private String description;
    @SerializedName("image_urls")
    private List<String> imageUrls;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
    public String getExperience() { return experience; }
    public String getAddress() { return address; }
    public String getDescription() { return description; }
    public List<String> getImageUrls() { return imageUrls; }
}
