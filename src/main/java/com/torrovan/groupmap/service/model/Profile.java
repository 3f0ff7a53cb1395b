/*
 * User profile fields, all strings, including a gender id and birthday.
 */
package com.torrovan.groupmap.service.model;

public class Profile {
    public String fname;
    public String lname;
    public String mobile;
    public String genderId;
    public String birthday;
    public String email;
    public String picture;
    public String location;
    public String displayName;

}
