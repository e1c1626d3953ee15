/*
 * Holds one page of a video list, as parsed by PopularFragment with Gson: status fields, a total
 * count, and a list of DataBean entries. Gson matches JSON keys to these field names as written,
 * so renaming a field changes the key it reads. The outer class and DataBean both implement
 * Serializable, so a single entry can travel in an Intent extra and the whole model can be
 * serialized together with its list.
 */
package com.dralano.vid.status.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class VideoModel implements Serializable {

    private String App_Update;
    private boolean success;
    private String message;
    /**
     * The total arrives as a String and must be parsed before it is used as a number.
     */
    private String total_videos;
    @Expose
    private List<DataBean> data;

    public String getApp_Update() {
        return App_Update;
    }

    public void setApp_Update(String App_Update) {
        this.App_Update = App_Update;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTotal_videos() {
        return total_videos;
    }

    public void setTotal_videos(String total_videos) {
        this.total_videos = total_videos;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private String VideoID;
        private String Title;
        private String ThumbImage;
        private String VideoPath;
        private int File_Size;
        private String Tags;
        private String Likes;
        /**
         * Package-private and false by default when the JSON has no fav key; setFav changes it
         * after parsing.
         */
        @Expose
        boolean fav;

        public String getVideoID() {
            return VideoID;
        }

        public void setVideoID(String VideoID) {
            this.VideoID = VideoID;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getThumbImage() {
            return ThumbImage;
        }

        public void setThumbImage(String ThumbImage) {
            this.ThumbImage = ThumbImage;
        }

        public String getVideoPath() {
            return VideoPath;
        }

        public void setVideoPath(String VideoPath) {
            this.VideoPath = VideoPath;
        }

        public int getFile_Size() {
            return File_Size;
        }

        public void setFile_Size(int File_Size) {
            this.File_Size = File_Size;
        }

        public String getTags() {
            return Tags;
        }

        public void setTags(String Tags) {
            this.Tags = Tags;
        }

        public String getLikes() {
            return Likes;
        }

        public void setLikes(String Likes) {
            this.Likes = Likes;
        }

        public boolean isFav() {
            return fav;
        }

        public void setFav(boolean fav) {
            this.fav = fav;
        }
    }
}
