/*
 * Holds the data for one video's details: update and status strings, a message, a count of related
 * videos, and two lists, one of main-video entries and one of related entries. The two nested bean
 * types carry the same seven fields but are separate types, so data moves between them only by
 * copying field by field. Getters return the stored lists themselves, so a caller that changes a
 * returned list changes this model. Unlike VideoModel, success here is a String rather than a
 * boolean.
 */
package com.dralano.vid.status.models;

import java.util.List;

public class VideoDetailModel {

    private String App_Update;
    private String success;
    private String message;
    /**
     * Kept as its own int, so it can differ from the size of related; nothing here derives one
     * from the other.
     */
    private int totalRelatedVideos;
    /**
     * Typed as a list; nothing here guarantees it is non-null or holds exactly one entry.
     */
    private List<MainVideoBean> main_video;
    private List<RelatedBean> related;

    public String getApp_Update() {
        return App_Update;
    }

    public void setApp_Update(String App_Update) {
        this.App_Update = App_Update;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTotalRelatedVideos() {
        return totalRelatedVideos;
    }

    /**
     * Stores the argument into totalRelatedVideos even though the parameter is spelled
     * differently.
     */
    public void setTotalRelatedVideos(int total_related_videos) {
        this.totalRelatedVideos = total_related_videos;
    }

    public List<MainVideoBean> getMain_video() {
        return main_video;
    }

    public void setMain_video(List<MainVideoBean> main_video) {
        this.main_video = main_video;
    }

    public List<RelatedBean> getRelated() {
        return related;
    }

    public void setRelated(List<RelatedBean> related) {
        this.related = related;
    }

    /**
     * Main video entry with the same fields as RelatedBean; the two lists cannot be assigned to
     * each other because the types differ.
     */
    public static class MainVideoBean {

        private String VideoID;
        private String Title;
        private String ThumbImage;
        private String VideoPath;
        /**
         * Held as an int, so values above Integer.MAX_VALUE cannot be represented.
         */
        private int File_Size;
        private String Tags;
        /**
         * Likes is a String, so it must be parsed before any arithmetic on it.
         */
        private String Likes;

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
    }

    /**
     * Related-video entry; unlike VideoModel.DataBean it does not implement Serializable, so it
     * cannot go into an Intent as a Serializable extra as it is.
     */
    public static class RelatedBean {

        private String VideoID;
        private String Title;
        private String ThumbImage;
        private String VideoPath;
        private int File_Size;
        private String Tags;
        private String Likes;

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
    }
}
