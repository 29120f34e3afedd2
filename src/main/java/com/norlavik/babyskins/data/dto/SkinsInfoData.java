package com.norlavik.babyskins.data.dto;

/** A skin's figures and author as the skin server gives them. */
public class SkinsInfoData {
    public String likes;
    public String downloads;
    public String views;
    public String author;
}
