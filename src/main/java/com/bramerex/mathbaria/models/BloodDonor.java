/*
 * Holds one blood donor as set by the constructor and read through getters; there are no setters.
 */
package com.bramerex.mathbaria.models;

import java.io.Serializable;

/**
 * Serializable because DonorDetailsActivity receives the whole donor as an intent extra.
 */
public class BloodDonor implements Serializable {
    private int id;
    private String name;
    private String phone;
    private String bloodGroup;
    private String location;
    /**
     * id and status are stored but have no getters, so they are carried only when the whole object
     * is serialized.
     */
    private String status;
    /**
     * Kept exactly as given; the code that loads the image decides how to resolve it.
     */
    private String imagePath;

    public BloodDonor(int id, String name, String phone, String bloodGroup, String location,
                      String status, String imagePath) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.bloodGroup = bloodGroup;
        this.location = location;
        this.status = status;
        this.imagePath = imagePath;
    }

    public String getName() { return name; }
    public String getPhone() { return phone; }
    public String getBloodGroup() { return bloodGroup; }
    public String getLocation() { return location; }
    public String getImagePath() { return imagePath; }
}
